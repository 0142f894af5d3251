/*
 * Follows a picture from the editor's photo button to a shaped Image on the collage, checking each
 * hand-off on the way: the chooser intent, the gallery result, the shape dialog, the CropImage
 * activity and the result fed back to StickerActivity. Test pictures are squares split into four
 * solid colour quarters, so a single pixel shows which part of the picture ended up where.
 * CropImage's output is read back from temp_img.jpg on external storage. The editor is driven by
 * replaying recorded intents through its shadow's receiveResult. Further tests cover dragging the
 * crop frame, cancellation, an unreadable path and pictures larger than the display.
 */
package com.km.shapes.collage.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.km.shapes.collage.R;
import com.km.shapes.collage.ui.Image;
import com.km.shapes.collage.ui.StickerActivity;
import com.km.shapes.collage.ui.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Photo button → chooser → shape dialog → CropImage → shaped Image and Layer on the collage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /**
     * Colours of the top-left, top-right, bottom-left and bottom-right quarters drawn by
     * quartered.
     */
    private static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;

    private StickerActivity editor;
    private StickerView view;
    /**
     * The file CropImage saves into and StickerActivity reads back; some tests also write pictures
     * there directly.
     */
    private File temp;

    @Before
    public void setUp() {
        editor = Robolectric.buildActivity(StickerActivity.class).setup().get();
        view = editor.findViewById(R.id.stickerView);
        temp = new File(Environment.getExternalStorageDirectory(), "temp_img.jpg");
        // Creates the storage folder so that writes to temp never fail for a missing parent.
        temp.getParentFile().mkdirs();
    }

    @Test
    public void pickedPhotoCroppedToCircleJoinsCollage() throws Exception {
        // Photo: a chooser wrapping ACTION_PICK image/*, for REQUEST_SELECT_SINGLE_IMAGE.
        IntentForResult chooser = tapPhoto();
        assertEquals(StickerActivity.REQUEST_SELECT_SINGLE_IMAGE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the real pick request in EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The gallery answers with a content Uri; its DATA column names the picture file.
        Uri uri = insert(quartered(200));
        // Replays the gallery's answer against the recorded chooser intent, as it would reach
        // onActivityResult.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The shape dialog is shown through a fragment transaction, which only commits once the
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shapes = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("shape");
        assertNotNull(shapes);
        ListView list = shapes.getDialog().findViewById(R.id.listViewPosition);
        assertEquals(5, list.getAdapter().getCount());

        // Circle → CropImage with the picture's path and shape 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Tapping the circle row starts CropImage for result with no further clicks.
        IntentForResult cropStart = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), cropStart.intent.getComponent().getClassName());
        assertEquals(1, cropStart.intent.getIntExtra("shape", -1));
        // The path is the Uri's DATA column, the same lookup pathOf performs.
        assertEquals(pathOf(uri), cropStart.intent.getStringExtra("image-path"));

        // Save: temp_img.jpg holds the circle, corners transparent, each quarter in place.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropStart.intent).setup().get();
        button(crop, "Save").performClick();
        // Save finishes the crop with RESULT_OK and a result intent for the editor.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertNotNull(shadowOf(crop).getResultIntent());
        Bitmap out = BitmapFactory.decodeFile(temp.getPath());
        assertEquals(160, out.getWidth()); // centred frame: 80% of the shorter side
        // All four corners lie outside the circle inscribed in the 160-pixel square, so their
        // alpha is 0.
        for (int[] p : new int[][] {{0, 0}, {159, 0}, {0, 159}, {159, 159}}) {
            assertEquals(0, Color.alpha(out.getPixel(p[0], p[1])));
        }
        // The 160-pixel output starts at picture offset 20, so output (70, 70) is picture (90, 90)
        // in the red quarter, while (90, 70) maps to (110, 90) in the green one.
        assertEquals(TL, out.getPixel(70, 70));
        assertEquals(TR, out.getPixel(90, 70));
        assertEquals(BL, out.getPixel(70, 90));
        assertEquals(BR, out.getPixel(90, 90));

        // Back in the editor: one shaped Image with one Layer and its 50x50 thumbnail.
        shadowOf(editor).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The result intent with RESULT_OK makes the editor add one Image built from temp_img.jpg.
        assertEquals(1, view.getImages().size());
        Image img = view.getImages().get(0);
        // The shape number chosen in the dialog travels through the crop and is kept on the Image.
        assertEquals(1, img.getShape());
        assertEquals(160, img.getBitmap().getWidth());
        assertEquals(0, Color.alpha(img.getBitmap().getPixel(0, 0)));
        assertEquals(1, view.getLayers().size());
        assertEquals(50, view.getLayers().get(0).getThumb().getWidth());
        assertEquals(50, view.getLayers().get(0).getThumb().getHeight());
    }

    @Test
    public void cancelledPickOrCropAddsNothing() throws Exception {
        // Result intents are sent along, so only the result code can stop them.
        IntentForResult chooser = tapPhoto();
        // The data Uri names a real picture, so the missing shape dialog shows that
        // RESULT_CANCELED alone stopped the flow.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent().setData(insert(quartered(100))));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("shape"));

        // Even with a picture left in temp_img.jpg, a cancelled crop is ignored.
        write(quartered(100), temp);
        // Starts the crop as the shape dialog's done callback would, with CROP_REQUEST as the
        // request code and shape 1.
        editor.onShapeDialogDoneClick(temp.getPath(), StickerActivity.CROP_REQUEST, 0, 1);
        IntentForResult cropStart = shadowOf(editor).getNextStartedActivityForResult();
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropStart.intent).setup().get();
        button(crop, "Cancel").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // temp_img.jpg still holds a valid picture and the Uri names it, so only the cancelled
        // code keeps the collage empty.
        shadowOf(editor).receiveResult(cropStart.intent, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(temp)));
        assertEquals(0, view.getImages().size());
        assertEquals(0, view.getLayers().size());
    }

    @Test
    public void cornerDragResizesAndInsideDragMovesTheFrameWithinThePicture() throws Exception {
        write(quartered(200), temp);
        Intent intent = new Intent(editor, CropImage.class).putExtra("shape", 0).putExtra("image-path", temp.getPath());
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // The crop view is the first child of the root of the activity's content view.
        CropImage.CropView frameView = (CropImage.CropView) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The 200-pixel picture is fitted to the view's shorter side and centred; scale with left
        // and top turns picture coordinates into view coordinates.
        float scale = Math.min(frameView.getWidth(), frameView.getHeight()) / 200f;
        float left = (frameView.getWidth() - 200 * scale) / 2, top = (frameView.getHeight() - 200 * scale) / 2;
        // The frame starts at (20, 20, 180, 180) in picture pixels.
        drag(frameView, left + 180 * scale, top + 180 * scale, -60 * scale);
        // Dragging the bottom-right corner from (180, 180) by -60 shrinks the frame to (20, 20,
        // 120, 120); a drag that starts inside at (70, 70) then moves it by 50 without resizing
        // it.
        drag(frameView, left + 70 * scale, top + 70 * scale, 50 * scale);
        assertEquals(new RectF(70, 70, 170, 170), frameView.frame);
        // Moving by another 100 would give (170, 170, 270, 270), but the frame is held inside the
        // 200-pixel picture, so it stops at (100, 100, 200, 200).
        drag(frameView, left + 120 * scale, top + 120 * scale, 100 * scale);
        assertEquals(new RectF(100, 100, 200, 200), frameView.frame);

        button(crop, "Save").performClick();
        Bitmap out = BitmapFactory.decodeFile(temp.getPath());
        assertEquals(100, out.getWidth());
        // Output (5, 5) is picture (105, 105), inside the bottom-right quarter, so it is yellow.
        assertEquals(BR, out.getPixel(5, 5));
    }

    private static void drag(View view, float x, float y, float by) {
        // All events use down and event time 0; only positions matter to the crop view here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // One MOVE shifts both axes by the same amount, so every drag runs diagonally.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + by, y + by, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + by, y + by, 0));
    }

    @Test
    public void unreadablePictureCancelsCrop() {
        Intent intent = new Intent(editor, CropImage.class)
                .putExtra("shape", 1).putExtra("image-path", new File(temp.getParentFile(), "missing.png").getPath());
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // A path that cannot be decoded ends CropImage during setup, with RESULT_CANCELED.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void pictureLargerThanDisplayComesBackAtHalfSize() throws Exception {
        DisplayMetrics dm = editor.getResources().getDisplayMetrics();
        // Twice one more than the display's longer side, so even half the picture is larger than
        // the display: a longer side of 800 gives side 1602 and an expected 801 by 801 bitmap.
        int side = 2 * (Math.max(dm.widthPixels, dm.heightPixels) + 1);
        write(quartered(side), temp);
        // Records a CROP_REQUEST so that receiveResult below has a started request to answer.
        editor.startActivityForResult(new Intent(editor, CropImage.class), StickerActivity.CROP_REQUEST);
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A file Uri naming the oversized picture is handed straight to the editor, without
        // running CropImage.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(temp)));
        Bitmap bitmap = view.getImages().get(0).getBitmap();
        assertEquals(side / 2, bitmap.getWidth());
        assertEquals(side / 2, bitmap.getHeight());
    }

    // --- helpers ---

    private IntentForResult tapPhoto() {
        // The Photo button starts the chooser for result, which the shadow records as the next
        // started activity.
        editor.findViewById(R.id.buttonAdd).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Adds a MediaStore image row, writes the picture to its DATA file and returns its Uri. */
    private Uri insert(Bitmap picture) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The content resolver creates the row and its DATA path; the picture is then written to
        // that path so anyone reading the Uri finds real pixels.
        Uri uri = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        write(picture, new File(pathOf(uri)));
        return uri;
    }

    private String pathOf(Uri uri) {
        try (Cursor c = editor.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // Only DATA is projected, so it is column 0; moveToFirst's result is not checked
            // because the row was just inserted.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** A square picture in four solid quarters: red, green / blue, yellow. */
    private static Bitmap quartered(int side) {
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        // h is half the side; the sides used here are even, so the four h by h quarters cover the
        // square exactly, for example side 200 gives quarters starting at 0 and 100.
        int h = side / 2;
        int[][] q = {{0, 0, TL}, {h, 0, TR}, {0, h, BL}, {h, h, BR}};
        for (int[] r : q) {
            p.setColor(r[2]);
            c.drawRect(r[0], r[1], r[0] + h, r[1] + h, p);
        }
        return b;
    }

    private static void write(Bitmap b, File f) throws Exception {
        // Creates missing folders so that a new path under external storage can be written.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG keeps the solid colours exact, which the pixel assertions depend on.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the text of every view in the window; get(0) throws if no view shows the text.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
