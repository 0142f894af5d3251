package com.km.shapes.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Dialog that pages through a fixed set of background drawables and reports the one on screen when
 * Done is tapped.
 */
public class BackgroundDialogFragment extends DialogFragment {
	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */

	public interface BackgroundChooserDialogListener {
		/**
		 * Receives a drawable resource id taken from the backgrounds array, not a page index.
		 */
		public void onDialogDoneClick(int background);
	}

	private int[] backgrounds = { R.drawable.bkgd1, R.drawable.bkgd2,
			R.drawable.bkgd3, R.drawable.bkgd4, R.drawable.bkgd5,
			R.drawable.bkgd6, R.drawable.bkgd7 };
	/**
	 * Starts at the first background to match page 0, so Done without swiping returns bkgd1.
	 */
	private int mBackgroundSelected = R.drawable.bkgd1;
	private ViewPager mPager;

	// Use this instance of the interface to deliver action events
	BackgroundChooserDialogListener mListener;

	// Override the Fragment.onAttach() method to instantiate the
	// listener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the listener so we can send events to the
			// host
			mListener = (BackgroundChooserDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement BackgroundChooserDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final StyleAlertDialog dialogue = new StyleAlertDialog(getActivity(),
				R.style.DialogTheme);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.layout_dialog_background, null);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		// The pager and onPageSelected index the same array, so every selected page position is a
		// valid index into backgrounds.
		AdapterPager adapter = new AdapterPager(getActivity(), backgrounds);
		mPager.setAdapter(adapter);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		final Button btnDoneText = (Button) view
				.findViewById(R.id.buttonBackgroundDone);
		btnDoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDialogDoneClick(mBackgroundSelected);
				dialogue.dismiss();
			}
		});
		// ViewPager keeps one listener set this way and this replaces any earlier one, so the
		// indicator is moved by hand in onPageSelected.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Keeps the choice in step with the visible page; only the last selected page
				// before Done counts.
				mBackgroundSelected = backgrounds[pos];
				mIndicator.setCurrentItem(pos);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		dialogue.setView(view);
		return dialogue;
	}

	/**
	 * Shows each drawable as a full-size ImageView stretched with FIT_XY.
	 */
	public class AdapterPager extends PagerAdapter {

		private int dataList[];
		private Activity mContext;

		public AdapterPager(Activity act, int[] backgrounds) {
			super();
			this.mContext = act;
			this.dataList = backgrounds;
		}

		@Override
		public int getCount() {
			return dataList.length;
		}

		public int getItem(int position) {
			return dataList[position];
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			// The returned ImageView is the page key, so isViewFromObject and destroyItem both
			// rely on getting this same view back.
			ImageView foto = new ImageView(mContext);
			foto.setScaleType(ImageView.ScaleType.FIT_XY);
			foto.setImageResource(dataList[position]);
			((ViewPager) collection).addView(foto);
			return foto;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((ImageView) view);
		}

		/**
		 * Ids are just positions, so they stay stable only while the array is unchanged.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class StyleAlertDialog extends AlertDialog {

		protected StyleAlertDialog(Context context, int theme) {
			super(context, theme);
		}

	}

	private CirclePageIndicator mIndicator;
}
