/*
 * Shows a themed dialog for editing a collage border. The arguments supply the starting on/off
 * state, color, alpha and size, the widgets display them, and the Done button reports the edited
 * values to the host activity through BorderDialogListener. Alpha follows the seek bar through
 * this fragment's own SeekBar callbacks, and the size comes from a spinner of strings. A color
 * chosen in the picker travels through the default SharedPreferences key "color_2" together with
 * the isColorChanged flag. The host activity must implement the listener, because onAttach casts
 * it and throws otherwise.
 */
package com.km.shapes.collage;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

public class BorderDialogFragment extends DialogFragment implements
		SeekBar.OnSeekBarChangeListener {

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface BorderDialogListener {

		/**
		 * Receives the seek bar's alpha, the border color, the width parsed from the spinner, and
		 * whether the border checkbox is ticked.
		 */
		public void onDialogDoneClick(int alpha, int border_color,
				int border_size, boolean isBorder);

		public void onBorderDialogDeleteClick();
	}

	// Use this instance of the interface to deliver action events
	BorderDialogListener mListener;

	// color picker
	int color;
	/**
	 * Holds the last width parsed from the spinner; a failed parse leaves the previous value,
	 * which is 0 until the first successful one.
	 */
	int borderWidth;

	// Override the Fragment.onAttach() method to instantiate the
	// listener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the listener so we can send events to the
			// host
			mListener = (BorderDialogListener) activity;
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

		// Without arguments the fields keep their defaults (alpha 70, no border, color 0, size 0);
		// the 12 below applies only when a bundle is present but lacks the size key.
		Bundle bundle = getArguments();
		if (bundle != null) {
			isBorder = bundle.getBoolean("border");
			count = bundle.getInt("imagecount");
			border_color = bundle.getInt("border-color");
			alpha = bundle.getInt("alpha");
			border_size = bundle.getInt("border-size", 12);
		}
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout

		View view = inflater.inflate(R.layout.layout_dialog_border, null);

		// color picker
		imageViewColor = (ImageView) view.findViewById(R.id.imageViewColor);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		imageViewColor.setBackgroundColor(border_color);

		LinearLayout layoutColor = (LinearLayout) view
				.findViewById(R.id.LayoutColor);
		final RelativeLayout layoutCheckBox = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutBorder);
		// The border settings stay hidden unless the checkbox is ticked, both on opening and on
		// each later toggle.
		layoutCheckBox.setVisibility(View.GONE);
		layoutColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickColorPickerDialog();
			}
		});

		final Spinner spinner = (Spinner) view
				.findViewById(R.id.spinnerFontSize);

		final CheckBox chkBorder = (CheckBox) view
				.findViewById(R.id.checkBoxBorder);
		chkBorder.setChecked(isBorder);
		if (isBorder)
			layoutCheckBox.setVisibility(View.VISIBLE);
		chkBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (chkBorder.isChecked()) {

					layoutCheckBox.setVisibility(View.VISIBLE);
				} else {

					layoutCheckBox.setVisibility(View.GONE);
				}
			}
		});

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.border_size));
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		String[] borderSizes = getResources().getStringArray(R.array.border_size);
		// Picks the spinner row whose trimmed text equals border_size; e.g. size 12 with rows "8",
		// "12", "16" selects row 1. With no match row 0 stays selected, and with duplicates the
		// last match wins.
		int spinnerPosition = 0;
		// select the spinner entry matching the current border size
		for (int i = 0; i < borderSizes.length; i++) {

			if (borderSizes[i].trim().equals("" + border_size)) {
				spinnerPosition = i;
			}
		}
		spinner.setSelection(spinnerPosition);
		ImageButton btnDelete = (ImageButton) view
				.findViewById(R.id.imageButtonDeleteLayer);
		// Deletion notifies the host before closing, and no border values are reported on this
		// path.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onBorderDialogDeleteClick();
				dialogue.dismiss();
			}
		});

		final Button btnDoneText = (Button) view.findViewById(R.id.buttonDone);

		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// Registered before setProgress below, so alpha tracks every later move of the bar through
		// onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);

		btnDoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// The picked color is read back from preferences rather than from the picker. It
				// replaces border_color only if OK was pressed in the picker during this dialog;
				// otherwise the color passed in is reported unchanged.
				int color = prefs.getInt("color_2", Color.WHITE);

				imageViewColor.setBackgroundColor(border_color);
				if (isColorChanged)
					border_color = color;
				// Spinner rows are text, so a non-numeric row makes the width fall back to the
				// previous borderWidth.
				try {
					borderWidth = Integer.parseInt(spinner.getSelectedItem()
							.toString());
				} catch (Exception ex) {

				}

				mListener.onDialogDoneClick(alpha, border_color, borderWidth,
						chkBorder.isChecked());
				dialogue.dismiss();
			}
		});
		// Starts the bar at the incoming alpha, so pressing Done without touching the bar reports
		// the value that came in.
		seekBar.setProgress(alpha);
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

	private int count = 1;
	private int alpha = 70;
	private SeekBar seekBar;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Overrides alpha with the bar position, so the value sent on Done is whatever the bar
		// shows.
		alpha = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private boolean isBorder;
	private int border_color;
	private int border_size;

	// color picker

	private boolean isColorChanged;
	private ImageView imageViewColor;

	/**
	 * Opens the picker on the last color saved under "color_2" (white if none), which can differ
	 * from the border color the dialog was opened with.
	 */
	public void onClickColorPickerDialog() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int initialValue = prefs.getInt("color_2", Color.WHITE);
		Log.d("mColorPicker", "initial value:" + initialValue);
		final ColorPickerDialog colorDialog = new ColorPickerDialog(
				getActivity(), initialValue);
		colorDialog.setTitle("Pick a Color!");

		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the Done handler's later read of
						// "color_2" sees this color, and the flag tells Done to use it.
						isColorChanged = true;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("color_2", colorDialog.getColor());
						editor.commit();
						imageViewColor.setBackgroundColor(colorDialog
								.getColor());

					}
				});

		// Cancel leaves both the saved preference and isColorChanged untouched.
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		colorDialog.show();

	}

	/**
	 * Formats as uppercase hex padded to six digits. The alpha byte is kept, so opaque red
	 * (0xFFFF0000) gives "#FFFF0000" while 0x00ABCDEF gives "#ABCDEF".
	 */
	private String colorToHexString(int color) {

		return String.format("#%06X", color);
	}
}
