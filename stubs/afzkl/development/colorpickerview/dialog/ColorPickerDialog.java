// Stand-in for the colour picker library's dialog: an AlertDialog with red, green and blue bars
// and a preview swatch; getColor returns the colour the bars show.
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar[] mBars = new SeekBar[3];
    private final View mPreview;
    private int mColor;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        mColor = initialColor | 0xFF000000;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPreview = new View(context);
        mPreview.setBackgroundColor(mColor);
        layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
        int[] values = {Color.red(mColor), Color.green(mColor), Color.blue(mColor)};
        for (int i = 0; i < 3; i++) {
            mBars[i] = new SeekBar(context);
            mBars[i].setMax(255);
            mBars[i].setProgress(values[i]);
            mBars[i].setOnSeekBarChangeListener(this);
            layout.addView(mBars[i]);
        }
        setView(layout);
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mColor = Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
        mPreview.setBackgroundColor(mColor);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
