/*
 * Drives the editor's background, border, layer and shape dialogs through real clicks and touches,
 * then checks what each dialog changed on the StickerView or which activity it started. Each test
 * gets a fresh StickerActivity from setUp and presses the button or gesture that shows a
 * DialogFragment. The fragment is then looked up by its tag after the main looper is drained,
 * because the fragment transaction commits only when the looper runs. Helpers add photos the same
 * way the activity's result handling does, tap list rows, move the colour picker's bars and decode
 * drawables for pixel comparison. Assertions read the view's images, layers and background bitmap,
 * or the intent recorded by the activity's shadow.
 */
package com.km.shapes.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.km.shapes.collage.crop.CropImage;
import com.km.shapes.collage.ui.Image;
import com.km.shapes.collage.ui.StickerActivity;
import com.km.shapes.collage.ui.StickerView;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The background, border, layer and shape dialogs, opened from StickerActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

    /**
     * Built anew for every test by setUp, so dialogs and images never carry over between tests.
     */
    private StickerActivity activity;
    /**
     * The editing surface inside activity; every assertion about images, layers and background
     * reads from it.
     */
    private StickerView stickerView;

    @Before
    public void setUp() {
        // setup() runs the lifecycle through resume, so the layout exists and the lookup below
        // finds the inflated StickerView.
        activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        stickerView = activity.findViewById(R.id.stickerView);
    }

    /**
     * Runs every task queued on the main looper, including pending fragment transactions and
     * posted callbacks.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Adds a photo the way StickerActivity.onActivityResult does. */
    private Image addPhoto() {
        // A blank 100x100 bitmap is enough, because these tests follow the Image object through
        // the dialogs and never look at its pixels.
        Image img = new Image(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                activity.getResources());
        // init followed by loadImages is what gives a photo its Layer, which the delete and layer
        // tests count.
        stickerView.init(img);
        stickerView.loadImages(activity, false);
        return img;
    }

    private Dialog open(String tag) {
        // A shown DialogFragment is committed asynchronously, so without idling first
        // findFragmentByTag would return null and the assertion below would fail.
        idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog();
    }

    private Dialog click(int buttonId, String tag) {
        // performClick runs the button's listener synchronously, but the dialog it shows only
        // appears after open idles.
        activity.findViewById(buttonId).performClick();
        return open(tag);
    }

    private static void tapRow(Dialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.listViewPosition);
        // Passes a freshly built row view, with position and id both equal to row, so the item
        // click listener receives what a real tap on that row gives it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private Bitmap decode(int res) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Without this the resource would be density-scaled, and its size could then differ from
        // the view's background bitmap.
        o.inScaled = false;
        // Bitmap.sameAs also compares configs, so decoding as RGB_565 is what lets a drawable
        // match the view's background.
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(activity.getResources(), res, o);
    }

    @Test
    public void backgroundPagerSwipeThenDoneSetsShownPageAndIndicatorFollows() {
        Dialog dialog = click(R.id.buttonChangeBackground, "background");
        ((ViewPager) dialog.findViewById(R.id.pager)).setCurrentItem(3);
        // Setting the pager to page index 3 (the fourth page) moves the indicator on its own,
        // before Done is pressed.
        assertEquals(3, ((CirclePageIndicator) dialog.findViewById(R.id.indicator)).mCurrentPage);
        dialog.findViewById(R.id.buttonBackgroundDone).performClick();
        // Done copies the shown page's drawable into the view, so page 3 must match bkgd4 decoded
        // with the same options.
        assertTrue(stickerView.getBitmap().sameAs(decode(R.drawable.bkgd4)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backgroundDoneWithoutSwipeGivesFirst() {
        // Clearing the background first proves that the bkgd1 seen afterwards comes from Done on
        // the untouched pager at page 0, not from the background the editor starts with.
        stickerView.setBitmap(null);
        click(R.id.buttonChangeBackground, "background").findViewById(R.id.buttonBackgroundDone).performClick();
        assertTrue(stickerView.getBitmap().sameAs(decode(R.drawable.bkgd1)));
    }

    /** A real long press on the image centre, as CustomTouch reports it to StickerView. */
    private Dialog longPress(Image img) {
        // Down time and event time share t, so the view treats this as a freshly started gesture
        // for its long-press timer.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, img.getCenterX(), img.getCenterY(), 0);
        // Only ACTION_DOWN is sent and no UP follows, so the press is still held when the
        // long-press timeout runs out.
        stickerView.dispatchTouchEvent(down);
        // Advancing the looper clock by the long-press timeout plus 100 ms fires the delayed
        // long-press callback, which shows the Borders dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        return open("Borders");
    }

    /**
     * Depth-first walk that collects every SeekBar under v in layout order, appending to out and
     * returning it.
     */
    private static List<SeekBar> seekBars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) seekBars(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Clicks LayoutColor, sets the picker's red/green/blue bars, and presses OK or Cancel. */
    private void pickColour(Dialog border, int r, int g, int b, int button) {
        border.findViewById(R.id.LayoutColor).performClick();
        // The colour picker is a plain Dialog rather than a fragment, so it is taken as the latest
        // dialog shown.
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = seekBars(picker.getWindow().getDecorView(), new ArrayList<>());
        // Exactly three bars are expected; they are used in tree order as red, green and blue.
        assertEquals(3, bars.size());
        bars.get(0).setProgress(r);
        bars.get(1).setProgress(g);
        bars.get(2).setProgress(b);
        // BUTTON_POSITIVE confirms the colour set on the bars; BUTTON_NEGATIVE dismisses the
        // picker without it.
        picker.getButton(button).performClick();
        // Lets the picker's dismissal and any posted colour update reach the border dialog before
        // the caller goes on.
        idle();
    }

    @Test
    public void borderDoneAppliesBorderSizeColourAndAlpha() {
        Image img = addPhoto();
        Dialog dialog = longPress(img);
        ((CheckBox) dialog.findViewById(R.id.checkBoxBorder)).setChecked(true);
        // Checking the box reveals the border options that the spinner and colour row below belong
        // to.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relativeLayoutBorder).getVisibility());
        ((Spinner) dialog.findViewById(R.id.spinnerFontSize)).setSelection(4); // "20"
        pickColour(dialog, 10, 200, 30, DialogInterface.BUTTON_POSITIVE);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(120);
        // Nothing reaches img before Done: border size, colour and alpha are all read from the
        // dialog at this point.
        dialog.findViewById(R.id.buttonDone).performClick();

        assertTrue(img.isBorder());
        assertEquals(20, img.getBorderSize());
        // The bars at 10, 200 and 30 give exactly Color.rgb(10, 200, 30).
        assertEquals(Color.rgb(10, 200, 30), img.getBorderColor());
        assertEquals(120, img.getAlpha());

        // Reopened, the dialog starts from those values; border off keeps the new alpha.
        dialog = longPress(img);
        // The reopened dialog seeds its seek bar from the image's current alpha of 120.
        assertEquals(120, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        ((CheckBox) dialog.findViewById(R.id.checkBoxBorder)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(60);
        dialog.findViewById(R.id.buttonDone).performClick();
        // With the box unchecked the border is turned off, yet Done still applies the seek bar, so
        // alpha changes to 60 independently of the border.
        assertFalse(img.isBorder());
        assertEquals(60, img.getAlpha());
    }

    @Test
    public void borderPickerCancelKeepsOldColour() {
        // A colour confirmed earlier is stored under "color_2"; Cancel must not apply it nor the bars.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("color_2", Color.GREEN).commit();
        Image img = addPhoto();
        Dialog dialog = longPress(img);
        ((CheckBox) dialog.findViewById(R.id.checkBoxBorder)).setChecked(true);
        // Red is set on the bars but Cancel is pressed, so neither red nor the stored green may
        // reach the image.
        pickColour(dialog, 255, 0, 0, DialogInterface.BUTTON_NEGATIVE);
        dialog.findViewById(R.id.buttonDone).performClick();
        assertTrue(img.isBorder());
        // After Cancel the fresh photo's border is white at size 12, the values the dialog starts
        // with here.
        assertEquals(Color.WHITE, img.getBorderColor());
        assertEquals(12, img.getBorderSize());
    }

    @Test
    public void borderDeleteRemovesImageAndLayer() {
        Image keep = addPhoto();
        Image gone = addPhoto();
        // Opens the Borders dialog for gone directly, without simulating a touch.
        activity.onClickListener(gone, null); // as StickerView's long click does
        open("Borders").findViewById(R.id.imageButtonDeleteLayer).performClick();
        // Delete removes only the image the dialog was opened for, leaving keep as the sole image.
        assertEquals(Arrays.asList(keep), stickerView.getImages());
        // Each photo had one layer, so deleting one photo leaves one layer.
        assertEquals(1, stickerView.getLayersCount());
    }

    @Test
    public void layersUpAndDownThenDoneRearrangesImages_evenAfterPickingAnotherRow() {
        addPhoto();
        addPhoto();
        addPhoto();
        // Copied, so the expected orders below are always built from the starting order.
        List<Image> before = new ArrayList<>(stickerView.getImages());

        Dialog dialog = click(R.id.buttonLayers, "Layers");
        // Row 2 is the third image; Up moves it to index 1, so after Done the order is 0, 2, 1.
        tapRow(dialog, 2);
        dialog.findViewById(R.id.buttonUp).performClick();
        dialog.findViewById(R.id.buttonDone).performClick();
        assertEquals(Arrays.asList(before.get(0), before.get(2), before.get(1)), stickerView.getImages());

        dialog = click(R.id.buttonLayers, "Layers");
        // The dialog reopens on the order 0, 2, 1; Down on row 0 moves before.get(0) to index 1,
        // giving 2, 0, 1.
        tapRow(dialog, 0);
        dialog.findViewById(R.id.buttonDown).performClick();
        dialog.findViewById(R.id.buttonDone).performClick();
        assertEquals(Arrays.asList(before.get(2), before.get(0), before.get(1)), stickerView.getImages());
        // After each rearrangement both images and layers are renumbered, so getPosition equals
        // the list index.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, stickerView.getImages().get(i).getPosition());
            assertEquals(i, stickerView.getLayers().get(i).getPosition());
        }

        // A move, then another row picked and moved before Done: both moves are made.
        dialog = click(R.id.buttonLayers, "Layers");
        // From 2, 0, 1, Up on row 2 gives 2, 1, 0, and Down on row 0 then gives 1, 2, 0, so both
        // moves last until Done.
        tapRow(dialog, 2);
        dialog.findViewById(R.id.buttonUp).performClick();
        tapRow(dialog, 0);
        dialog.findViewById(R.id.buttonDown).performClick();
        dialog.findViewById(R.id.buttonDone).performClick();
        assertEquals(Arrays.asList(before.get(1), before.get(2), before.get(0)), stickerView.getImages());
    }

    @Test
    public void layersUpAtTopOrNoMoveLeavesOrder() {
        addPhoto();
        addPhoto();
        List<Image> before = new ArrayList<>(stickerView.getImages());

        Dialog dialog = click(R.id.buttonLayers, "Layers");
        // Up on row 0 changes nothing because there is no row above the top one.
        tapRow(dialog, 0);
        dialog.findViewById(R.id.buttonUp).performClick();
        dialog.findViewById(R.id.buttonDone).performClick();
        assertEquals(before, stickerView.getImages());

        // Done with no row picked and no move must also leave the order as it was.
        click(R.id.buttonLayers, "Layers").findViewById(R.id.buttonDone).performClick();
        assertEquals(before, stickerView.getImages());
    }

    @Test
    public void shapeCircleStartsCropWithPathShapeAndRequestCode() {
        // Passes the image path and request code 4, the two values checked on the started intent
        // below.
        activity.showDialog("/some/path", 4, 0, null); // as startCropImageActivity does
        Dialog dialog = open("shape");
        // Row 1 is the circle; tapping it closes the dialog and starts the crop at once, with no
        // Done button.
        tapRow(dialog, 1);
        assertFalse(dialog.isShowing());

        // The shadow records startActivityForResult calls, so the crop intent and its request code
        // can be read back without running CropImage.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(CropImage.class.getName(), intent.getComponent().getClassName());
        assertEquals("/some/path", intent.getStringExtra("image-path"));
        // The row index is passed on as the shape number, and the circle also gets the circleCrop
        // extra.
        assertEquals(1, intent.getIntExtra("shape", -1));
        assertEquals("circleCrop", intent.getStringExtra("circleCrop"));
        assertEquals(4, started.requestCode);
    }
}
