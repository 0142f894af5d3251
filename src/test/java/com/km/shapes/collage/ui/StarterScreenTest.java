/*
 * Checks the start screen's free and paid layouts, where its buttons lead, the saved-collage
 * gallery, the in-app purchase flow and the back key. The paid state is written to the
 * IAPCATSOUNDS preferences before each screen is built, and the layout follows that stored value.
 * Buttons are found by their exact text and clicked, and the shadow's record of started activities
 * shows where each click went. Static flags that the tests touch are cleared after each test.
 */
package com.km.shapes.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.google.android.gms.ads.AdView;
import com.km.billing.Consts;
import com.km.billing.ResponseHandler;
import com.km.shapes.collage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StarterScreenTest {

    private StarterScreen start(boolean paid) {
        // commit writes synchronously, so the flag is stored before buildActivity starts the
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("IAPCATSOUNDS", 0).edit()
                .putBoolean("purchase", paid).commit();
        return Robolectric.buildActivity(StarterScreen.class).setup().get();
    }

    /**
     * Depth-first search for a Button whose text equals text exactly; returns null when none
     * matches, which the paid-layout checks rely on. It is package-private so StickerActivityTest
     * can reuse it.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent click(Activity activity, String text) {
        button(activity.getWindow().getDecorView(), text).performClick();
        // Returns the intent of the activity the click started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean purchaseStored(Activity activity) {
        return activity.getSharedPreferences("IAPCATSOUNDS", 0).getBoolean("purchase", false);
    }

    @After
    public void reset() {
        // Static fields outlive a single test, so values set here or by the screen are cleared
        // before the next test.
        Dexati.endAd = false;
        StarterScreen.paid = false;
    }

    @Test
    public void freeLayoutLoadsTheBannerAndPaidLayoutHasNoAds() {
        StarterScreen free = start(false);
        AdView adView = (AdView) free.findViewById(R.id.adView);
        // The free layout's banner has been handed an ad request during start.
        assertNotNull(adView.getLoadedRequest());
        assertNotNull(button(free.getWindow().getDecorView(), "Upgrade"));

        StarterScreen paid = start(true);
        // The paid layout has neither the banner nor Upgrade but still offers Create New.
        assertNull(paid.findViewById(R.id.adView));
        assertNull(button(paid.getWindow().getDecorView(), "Upgrade"));
        assertNotNull(button(paid.getWindow().getDecorView(), "Create New"));
    }

    @Test
    public void buttonsOpenTheEditorTheVideoAndThePromotions() {
        StarterScreen screen = start(false);
        Intent editor = click(screen, "Create New");
        assertEquals(StickerActivity.class.getName(), editor.getComponent().getClassName());

        Intent video = click(screen, "Help Video");
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http", video.getData().getScheme());

        Intent ad = click(screen, "More App 1");
        assertEquals("market://details?id=com.km.photo.focus", ad.getDataString());
        // Opened with FLAG_ACTIVITY_NEW_TASK on the store page of the promoted app.
        assertTrue((ad.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void myCreationsListsSavedCollagesNewestFirstAndOpensTheTappedOne() throws Exception {
        StarterScreen screen = start(false);
        // The same folder the editor saves into: external storage plus the image_path string.
        File folder = new File(Environment.getExternalStorageDirectory() + screen.getString(R.string.image_path));
        folder.mkdirs();
        // Two names of the fourteen-digit form the editor saves under, the second sorting after
        // the first.
        String[] names = {"20260101120000.png", "20260102120000.png"};
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Intent intent = click(screen, "My Creations");
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, grid.getAdapter().getCount());
        // Item 0 is the second name, so the gallery lists files in reverse name order.
        assertEquals(names[1], ((File) grid.getAdapter().getItem(0)).getName());

        // Position 1 is therefore the first file, which is opened with ACTION_VIEW on its file
        // Uri.
        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(folder, names[0])), view.getData());
    }

    @Test
    public void upgradeIsAnsweredUnpaidAndOnlyThePurchasedItemUnlocks() {
        StarterScreen screen = start(false);
        // Here the billing service is unavailable, so the request is answered without a purchase.
        button(screen.getWindow().getDecorView(), "Upgrade").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // That answer is visible only in the log, under tag KM.
        assertTrue(ShadowLog.getLogsForTag("KM").stream()
                .anyMatch(log -> log.msg.contains("request purchase returned RESULT_BILLING_UNAVAILABLE")));
        assertFalse(purchaseStored(screen));
        assertFalse(screen.isFinishing());

        // A purchase of any other item id must not unlock anything.
        ResponseHandler.purchaseResponse(screen, Consts.PurchaseState.PURCHASED, "another.item", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(purchaseStored(screen));

        // Only this item id stores the purchase, finishes the screen and restarts StarterScreen.
        ResponseHandler.purchaseResponse(screen, Consts.PurchaseState.PURCHASED, "app.shapecollage.onetime", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchaseStored(screen));
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(StarterScreen.class.getName(), restart.getComponent().getClassName());
        // Started from the restart intent, the screen reads the stored purchase and shows the paid
        // layout.
        StarterScreen reopened = Robolectric.buildActivity(StarterScreen.class, restart).setup().get();
        assertNull(reopened.findViewById(R.id.adView));
    }

    @Test
    public void backOpensTheEndWallOnlyWhenAnEndAdIsSet() {
        StarterScreen plain = start(false);
        // Without an end ad, the back key starts nothing and leaves the screen open.
        plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertFalse(plain.isFinishing());

        // Set before the screen is built; with it, back is consumed, EndWall is started and the
        // screen finishes.
        Dexati.endAd = true;
        StarterScreen screen = start(false);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(EndWall.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
