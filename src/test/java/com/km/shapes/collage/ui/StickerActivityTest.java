/*
 * Exercises the collage editor as it is reached from the start screen's Create New button: its
 * background and ad banner, the sticker panel, touch gestures on the StickerView, saving, and the
 * rules that tie photos, stickers and layers together. openEditor builds StarterScreen, replays
 * the intent its button starts and keeps the resulting StickerActivity and StickerView in fields,
 * so every test must call it first. Touches are real MotionEvents dispatched to the view, with the
 * main looper moved past the long-press timeout where a long press is wanted. Layer rules are
 * checked through getImages, getLayers and getPosition after adds, rearranges and deletes.
 */
package com.km.shapes.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.km.shapes.collage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The collage editor and the StickerView rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    /**
     * Set by openEditor; every test calls that before anything else.
     */
    private StickerActivity activity;
    private StickerView view;

    @After
    public void resetPaid() {
        // The static paid flag outlives an activity, so it is cleared after each test.
        StarterScreen.paid = false;
    }

    /** Starts the editor as a user does: the "Create New" button of the start screen. */
    private void openEditor() {
        StarterScreen starter = Robolectric.buildActivity(StarterScreen.class).setup().get();
        StarterScreenTest.button(starter.getWindow().getDecorView(), "Create New").performClick();
        Intent intent = shadowOf(starter).getNextStartedActivity();
        // Checks that the button really targets the editor before its intent is used to build one.
        assertEquals(StickerActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.stickerView);
        // The touch tests need a laid-out view, or image centres and view bounds would be
        // meaningless.
        assertTrue("StickerView laid out", view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** Taps love sticker number 1 through the sticker panel and returns the added image. */
    private Image addLoveSticker() {
        activity.findViewById(R.id.buttonAddStickers).performClick();
        // The category and sticker buttons are found by the ids the panel gives them.
        activity.findViewById(R.id.containerCategory).findViewById(0).performClick();
        activity.findViewById(R.id.containerSubCategory).findViewById(1000).performClick();
        // Stickers stay at the end of the image list, so the newest sticker is the last image.
        return view.getImages().get(view.getImages().size() - 1);
    }

    private Image addPhoto(int w, int h) {
        // init plus loadImages adds a photo the way the result handler does; unlike a sticker it
        // gets a Layer.
        Image img = new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), activity.getResources());
        view.init(img);
        view.loadImages(activity, false);
        return img;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event whose down time and event time match.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void touch2(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, ids 0 and 1, at x0 and x1 on one horizontal line, so the finger distance
        // is x1 - x0; meta and button state are 0, precision is 1 on both axes, and device, edge
        // flags, source and flags are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void idlePastLongPress() {
        // The long-press callback is posted with that delay, so moving the clock past it fires the
        // callback if the press is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    private int vis(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private boolean bordersShown() {
        // The Borders dialog is the visible result of a long press, so its fragment tag is looked
        // up directly.
        return activity.getSupportFragmentManager().findFragmentByTag("Borders") != null;
    }

    @Test
    public void createNewOpensEditorWithBkgd1AndAdsUnlessPaid() {
        openEditor();
        assertNotNull(activity.findViewById(R.id.adView));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inScaled = false;
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bkgd1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bkgd1, o);
        // Decoded unscaled and as RGB_565 so that sameAs, which compares size and config as well,
        // can match the view's background.
        assertTrue("background is bkgd1", bkgd1.sameAs(view.getBitmap()));

        // With the purchase stored, a second openEditor gets the paid layout.
        RuntimeEnvironment.getApplication().getSharedPreferences("IAPCATSOUNDS", 0).edit()
                .putBoolean("purchase", true).commit();
        openEditor();
        assertNull("paid layout has no banner", activity.findViewById(R.id.adView));
        assertNotNull(view.getBitmap());
    }

    @Test
    public void stickerPanel_categoryStickerBackDone() {
        openEditor();
        assertEquals(View.GONE, vis(R.id.layoutCategory));
        activity.findViewById(R.id.buttonAddStickers).performClick();
        assertEquals(View.VISIBLE, vis(R.id.layoutCategory));
        // Seven category buttons; tapping the first fills the sub-category row with seven
        // stickers.
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.containerCategory)).getChildCount());
        activity.findViewById(R.id.containerCategory).findViewById(0).performClick();
        assertEquals(View.VISIBLE, vis(R.id.layoutSubCategory));
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.containerSubCategory)).getChildCount());

        activity.findViewById(R.id.containerSubCategory).findViewById(1000).performClick();
        assertEquals(1, view.getImages().size());
        assertTrue(view.getImages().get(0).isSticker());
        assertEquals("a sticker has no layer", 0, view.getLayers().size());

        // Back returns from stickers to categories; Done then closes the panel and brings back the
        // bottom buttons.
        activity.findViewById(R.id.buttonBack).performClick();
        assertEquals(View.GONE, vis(R.id.layoutSubCategory));
        assertEquals(View.VISIBLE, vis(R.id.layoutCategory));
        activity.findViewById(R.id.buttonCategoryDone).performClick();
        assertEquals(View.GONE, vis(R.id.layoutSubCategory));
        assertEquals(View.GONE, vis(R.id.layoutCategory));
        assertEquals(View.VISIBLE, vis(R.id.layoutBottomButton));
    }

    @Test
    public void emptyCanvasSelectsNothing_dragMoves_pinchScales_longPressOpensBorders() {
        openEditor();
        Image img = addLoveSticker();
        float cx = img.getCenterX(), cy = img.getCenterY();
        // The centre is inside the image and on screen, so touches there reach the image.
        assertTrue(img.containsPoint(cx, cy) && cx < view.getWidth() && cy < view.getHeight());

        assertFalse(img.containsPoint(2, 2));
        // A press at (2, 2) hits no image, so neither the held press nor the drag that follows may
        // select or move anything.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        idlePastLongPress();
        touch(MotionEvent.ACTION_MOVE, 40, 40);
        touch(MotionEvent.ACTION_UP, 40, 40);
        assertFalse("empty canvas: no long press", bordersShown());
        assertTrue("empty canvas: nothing moved", cx == img.getCenterX() && cy == img.getCenterY());

        // Dragging from the centre moves the image by the same (30, 20) offset.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(MotionEvent.ACTION_UP, cx + 30, cy + 20);
        assertEquals(cx += 30, img.getCenterX(), 0.01f);
        assertEquals(cy += 20, img.getCenterY(), 0.01f);

        touch(MotionEvent.ACTION_DOWN, cx - 10, cy);
        // The first finger is down at cx - 10; a pointer-down for index 1 at cx + 10 adds the
        // second and starts the pinch.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 10, cx + 10, cy);
        touch2(MotionEvent.ACTION_MOVE, cx - 40, cx + 40, cy); // finger distance 20 -> 80
        touch(MotionEvent.ACTION_UP, cx - 40, cy);
        // Scale is the ratio of finger distances, 80 / 20 = 4, applied to both axes.
        assertEquals(4f, img.getScaleX(), 0.01f);
        assertEquals(4f, img.getScaleY(), 0.01f);

        // A held press on the image, unlike one on empty canvas, opens the border dialog.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        idlePastLongPress();
        assertTrue("long press opens the border dialog", bordersShown());
    }

    @Test
    public void trackballClickSwitchesThePinchToPerAxisScale() {
        openEditor();
        Image img = addLoveSticker();
        float cx = img.getCenterX(), cy = img.getCenterY();
        // A trackball press switches the next pinch to scaling along the finger axis only.
        view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cx + 20, cy);
        touch2(MotionEvent.ACTION_MOVE, cx - 80, cx + 80, cy);
        touch(MotionEvent.ACTION_UP, cx - 80, cy);
        // Distance 40 grows to 160, giving 4 on X; with both fingers on one line Y stays at 1.
        assertEquals(4f, img.getScaleX(), 0.01f);
        assertEquals(1f, img.getScaleY(), 0.01f);
    }

    /** Taps Save and waits for the toast that the save thread posts back; returns its text. */
    private String saveAndWaitForToast() throws InterruptedException {
        // Counts toasts before Save, so the loop can tell when a new one arrives.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.buttonSave).performClick();
        // Save runs on another thread and posts its toast back, so the loop idles the main looper
        // every 20 ms for up to ten seconds until the count rises.
        for (long end = System.currentTimeMillis() + 10_000;
                ShadowToast.shownToastCount() == shown && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("save finished with its toast", shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveWritesPngOfTheViewSize_orSaysItCouldNot() throws Exception {
        openEditor();
        addLoveSticker();
        File dir = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.image_path));
        dir.getParentFile().mkdirs();
        // A plain file at the folder's path makes the save fail, and that failure must be reported
        // with a different toast.
        assertTrue("a file where the folder goes", dir.createNewFile());
        assertFalse(saveAndWaitForToast().startsWith("Photo Shape Collage saved."));

        assertTrue(dir.delete());
        assertTrue(saveAndWaitForToast().startsWith("Photo Shape Collage saved."));
        // A saved collage is named by fourteen digits followed by .png.
        File[] pngs = dir.listFiles((d, name) -> name.matches("\\d{14}\\.png"));
        assertEquals(1, pngs.length);
        Bitmap saved = BitmapFactory.decodeFile(pngs[0].getPath());
        // The PNG has exactly the view's size.
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());
    }

    @Test
    public void stickerView_photosGoBelowStickersWithLayers_rearrange_delete() {
        openEditor();
        Image sticker = addLoveSticker();
        Image a = addPhoto(80, 60);
        Image b = addPhoto(40, 40);
        // Photos go below stickers: the sticker added first ends at index 2 once two photos follow
        // it.
        assertSame(sticker, view.getImages().get(2));
        assertTrue(view.getImages().containsAll(Arrays.asList(a, b)));
        // Only the two photos get layers, each with a 50x50 thumbnail.
        assertEquals(2, view.getLayers().size());
        Bitmap thumb = view.getLayers().get(0).getThumb();
        assertTrue(thumb.getWidth() == 50 && thumb.getHeight() == 50);

        // b sits at 0 or 1, and 1 - oldPos picks the other photo slot (from 1 to 0, for example),
        // so the swap stays among the photos.
        int oldPos = view.getImages().indexOf(b), newPos = 1 - oldPos;
        view.rearrange(oldPos, newPos, b);
        assertSame(b, view.getImages().get(newPos));
        assertSame(sticker, view.getImages().get(2));
        // Both lists are renumbered to their indices after the move.
        for (int i = 0; i < 2; i++) {
            assertEquals(i, view.getLayers().get(i).getPosition());
            assertEquals(i, view.getImages().get(i).getPosition());
        }

        // Deleting b also removes its layer and leaves the sticker last.
        view.delete(b);
        assertEquals(Arrays.asList(a, sticker), view.getImages());
        assertEquals(1, view.getLayers().size());
    }

    /** Returns the one layer that is new since the last call. */
    private Layer added(List<Layer> seen) {
        // Set difference against the layers seen so far; seen is then updated, so the next call
        // finds only the next new layer.
        List<Layer> now = new ArrayList<>(view.getLayers());
        now.removeAll(seen);
        seen.addAll(now);
        assertEquals(1, now.size());
        return now.get(0);
    }

    @Test
    public void stickerView_layersFollowTheirPhotosThroughAddsAndDeletes() {
        openEditor();
        List<Layer> seen = new ArrayList<>();
        Image a = addPhoto(10, 10);
        Layer la = added(seen);
        Image b = addPhoto(20, 20);
        Layer lb = added(seen);
        // The sticker added between b and c must not shift the pairing of photos and layers.
        Image sticker = addLoveSticker();
        Image c = addPhoto(30, 30);
        Layer lc = added(seen);
        Layer[] layers = {la, lb, lc};
        Image[] photos = {a, b, c};
        // Each photo's layer sits at the photo's index in the image list, and both report that
        // index.
        for (int k = 0; k < 3; k++) {
            int i = view.getImages().indexOf(photos[k]);
            assertSame("a photo's layer stands at its index", layers[k], view.getLayers().get(i));
            assertEquals(i, photos[k].getPosition());
            assertEquals(i, layers[k].getPosition());
        }

        // Deleting a sticker leaves all three layers in place.
        view.delete(sticker);
        assertEquals(3, view.getLayers().size());
        view.delete(a);
        view.delete(c);
        // With a and c gone, b and its layer are alone, and both are renumbered to 0.
        assertEquals(Arrays.asList(b), view.getImages());
        assertEquals(Arrays.asList(lb), view.getLayers());
        assertEquals(0, b.getPosition());
        assertEquals(0, lb.getPosition());
    }
}
