package com.km.shapes.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.km.shapes.collage.ui.Layer;

import java.util.ArrayList;

/**
 * Dialog listing layers, letting the user pick one and move it up or down in mLayers before
 * reporting old and new positions.
 */
public class LayerDialogFragment extends DialogFragment {
	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface LayerDialogListener {
		public void onLayerDialogDoneClick(int position, int newposition,
				boolean isRearrange);
	}

	private boolean isRearrange;

	// Use this instance of the interface to deliver action events
	LayerDialogListener mListener;

	// Override the Fragment.onAttach() method to instantiate the
	// listener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the listener so we can send events to the
			// host
			mListener = (LayerDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final StyleAlertDialog dialogue = new StyleAlertDialog(getActivity(),
				R.style.DialogTheme);
		Bundle bundle = getArguments();
		if (bundle != null) {
			count = bundle.getInt("imagecount");
			position = bundle.getInt("position");
			// mChangePosition tracks where the picked layer currently sits while moving;
			// newposition is what gets reported.
			mChangePosition = position;
			newposition = position;
			mLayers = (ArrayList<Layer>) bundle.getSerializable("layers");
		}
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout

		View view = inflater.inflate(R.layout.layout_dialog_layer, null);
		final ListView list = (ListView) view.findViewById(R.id.listViewPosition);
		list.setItemChecked(position, true);
		// Labels run in reverse, e.g. count 3 gives "Layer 3", "Layer 2", "Layer 1". Rows show
		// text from mLayers, though, which must hold at least count entries.
		String items[] = new String[count];
		int j = 0;
		for (int i = count - 1; i >= 0; i--) {

			items[j] = "Layer " + (i + 1);
			j++;

		}
		final MyAdapter adapter = new MyAdapter(getActivity(), items);
		list.setAdapter(adapter);
		adapter.setSelectedItem(position);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row makes it the layer that up and down will move. A move of the
				// row picked before is reported first, since Done reports only one move.
				if (isRearrange) {
					mListener.onLayerDialogDoneClick(LayerDialogFragment.this.position,
							newposition, true);
					isRearrange = false;
				}
				list.setItemChecked(position, true);
				adapter.selectLayer(position);
			}
		});

		final Button buttonUp = (Button) view.findViewById(R.id.buttonUp);
		final Button buttonDown = (Button) view.findViewById(R.id.buttonDown);
		buttonUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayerDialogFragment.this.isRearrange = true;
				adapter.moveUp();
				adapter.notifyDataSetChanged();
			}
		});
		buttonDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayerDialogFragment.this.isRearrange = true;
				adapter.moveDown();
				adapter.notifyDataSetChanged();
			}
		});
		final Button btnDoneText = (Button) view.findViewById(R.id.buttonDone);
		btnDoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onLayerDialogDoneClick(position, newposition,
						isRearrange);
				dialogue.dismiss();
				// Cleared after reporting so a later Done without any move reports no rearrange.
				LayerDialogFragment.this.isRearrange = false;
			}
		});

		dialogue.setView(view);
		return dialogue;
	}

	/**
	 * 
	 * Define Custom Style alert dialog to change background of it.
	 * 
	 * 
	 */
	private class StyleAlertDialog extends AlertDialog {

		protected StyleAlertDialog(Context context, int theme) {
			super(context, theme);
		}
	}

	public class MyAdapter extends ArrayAdapter<String> {

		private int selectedItem;
		View rowView = null;

		public MyAdapter(Context context, String[] values) {
			super(context, R.layout.row_list_layout, values);

		}

		public void selectLayer(int pos) {
			position = pos;
			mChangePosition = pos;
			newposition = pos;
			selectedItem = pos;
			notifyDataSetChanged();
		}

		/**
		 * Moves the picked layer one slot toward index 0. For example, from 2 the layer is removed
		 * and reinserted at 1, and newposition becomes 1. At 0 nothing changes.
		 */
		public void moveUp() {
			{
				// Read before the bound check, so mChangePosition must already be a valid index.
				Layer layer = mLayers.get(mChangePosition);
				if (mChangePosition > 0) {
					mLayers.remove(mChangePosition);
					mChangePosition = mChangePosition - 1;
					newposition = mChangePosition;
					selectedItem = newposition;
					mLayers.add(mChangePosition, layer);
				}
			}
		}

		public void moveDown() {
			{
				Layer layer = mLayers.get(mChangePosition);
				// Upper bound is count - 1, so mLayers must hold count entries for the move to
				// stay in range.
				if (mChangePosition < count - 1) {
					mLayers.remove(mChangePosition);
					mChangePosition = mChangePosition + 1;
					newposition = mChangePosition;
					selectedItem = newposition;
					mLayers.add(mChangePosition, layer);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater
						.inflate(R.layout.row_list_layout, null);
			} else {

				rowView = convertView;
			}

			TextView title = (TextView) rowView.findViewById(R.id.textViewItem);
			Layer layer = mLayers.get(position);
			title.setText(layer.getText());
			ImageView icon = (ImageView) rowView
					.findViewById(R.id.imageViewIcon);
			icon.setImageBitmap(layer.getThumb());

			// The row layout's root must be a LinearLayout and the parent must be a ListView for
			// these casts.
			LinearLayout activeItem = (LinearLayout) rowView;
			if (position == selectedItem) {

				activeItem.setBackgroundResource(R.drawable.bg_list_selected);
				// Keeps the selected row at its current top offset after the list is refreshed.
				int top = (activeItem == null) ? 0 : activeItem.getTop();
				((ListView) parent).setSelectionFromTop(position, top);

			} else {
				activeItem.setBackgroundResource(R.drawable.bg_list_normal);
			}

			return rowView;
		}

		public void setSelectedItem(int pos) {
			selectedItem = pos;
		}
	};

	private int count = 1;
	private int position = 0;
	private int mChangePosition;
	private int newposition;
	private ArrayList<Layer> mLayers = null;
}
