package com.km.shapes.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.shapes.collage.ui.Layer;

import java.util.ArrayList;

/**
 * Dialog listing shapes; tapping one closes it and hands the tapped index back with the arguments
 * it was given.
 */
public class ShapeDialogFragment extends DialogFragment {

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */

	public interface ShapeDialogListener {
		public void onShapeDialogDoneClick(final String path,
				final int reqCode, final int res, int position);
	}

	// Use this instance of the interface to deliver action events
	ShapeDialogListener mListener;

	// Override the Fragment.onAttach() method to instantiate the
	// listener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the listener so we can send events to the
			// host
			mListener = (ShapeDialogListener) activity;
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
			res = bundle.getInt("res");
			reqCode = bundle.getInt("reqCode");
			// Without a bundle, res and reqCode stay 0 and path stays null, and those values are
			// passed on unchanged.
			path = bundle.getString("path");
		}
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout

		View view = inflater.inflate(R.layout.layout_dialog_shape, null);
		final ListView list = (ListView) view
				.findViewById(R.id.listViewPosition);

		MyAdapter adapter = new MyAdapter(getActivity(), mShapes);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is dismissed before the callback, so the host can open another dialog
				// from the callback.
				dialogue.dismiss();
				// The index follows mShapes order, 0 to 4 from Square to Heart.
				mListener.onShapeDialogDoneClick(path, reqCode, res, position);
			}
		});

		dialogue.setView(view);
		return dialogue;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
	}

	public class MyAdapter extends ArrayAdapter<String> {

		View rowView = null;

		public MyAdapter(Context context, String[] resource) {
			super(context, R.layout.row_list_layout, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				// The holder is attached as the tag only to rows inflated here, so recycled rows
				// always carry one.
				convertView = inflater.inflate(R.layout.custom_row_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(getItem(position));
			// icons is indexed by list position, so it must stay parallel to mShapes and at least
			// as long.
			holder.icon.setImageDrawable(getResources().getDrawable(
					icons[position]));
			return convertView;

		}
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

	private int res;
	Drawable icon;
	private int reqCode;
	private String path;
	ViewHolder holder;
	private int selectedItem;

	/**
	 * Order must match mShapes entry for entry.
	 */
	int icons[] = { R.drawable.ic_square, R.drawable.ic_circle,
			R.drawable.ic_traingle, R.drawable.ic_star, R.drawable.ic_heart };
	private ArrayList<Layer> mLayers = null;
	private String[] mShapes = { "Square", "Circle", "Triangle", "Star",
			"Heart" };
}
