/*
 * Runs Screw's promotion flow against a local PromoServer that serves campaign files from
 * stubs/promo. Each test gets a new server, proxy settings and a resumed ExampleActivity. The
 * tests cover three cases: a promotion loaded before Screw is ready, apps shown up to their
 * limits, and recovery from a missing campaign.
 */
package com.mivazo.screw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivazo.screw.example.ExampleActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import promo.PromoServer;

// Screw's ready flag stays set once given, so the case that loads before it runs first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PromotionTest {

    private HttpServer server;
    private ShadowActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the next lines read back.
        server = PromoServer.start(0, new File("stubs/promo"));
        // HttpURLConnection sends plain-HTTP requests through these proxy properties, so the
        // library's URLs reach the local server unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // PromoServer answers ?app=example with example.xml from the served folder.
        Screw.KetchappAppCode = "example";
        activity = shadowOf(Robolectric.buildActivity(ExampleActivity.class).create().start().resume().get());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // Waits until the loading thread hands something to the UI thread, and runs it.
    private static void awaitUiTask() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 10 ms while nothing is queued for the main thread, failing after 10 s.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView shownImage() {
        // The dialog's content view holds the ImageView that Promotion.show() set as its only
        // child.
        return (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    // Taps the latest dialog's image and tells which store page it opened.
    private String tapShownPromotion() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        shownImage().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent store = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        return store.getData().toString();
    }

    @Test
    public void aLoadedPromotionShowsOnceReady() throws Exception {
        // Threads started by the load must all end. Each new non-daemon thread gets 5 s to finish.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Screw.loadPromotion();
        awaitUiTask();
        for (Thread started : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(started) && !started.isDaemon()) {
                started.join(5000);
                assertFalse(started.getName() + " still runs", started.isAlive());
            }
        }
        // Loading alone shows nothing until Screw is ready.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        Screw.readyToShowPromotion();
        // No looper idling is needed, because runOnUiThread runs at once when called from the UI
        // thread, as the test is.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Bitmap bitmap = ((BitmapDrawable) shownImage().getDrawable()).getBitmap();
        // The corner pixel must match the colour of the image served for the first app.
        assertEquals(0xFFDC1E1E, bitmap.getPixel(0, 0));
        assertEquals("market://details?id=com.example.red", tapShownPromotion());
    }

    @Test
    public void bEachAppShowsUpToItsRepeatLimit() throws Exception {
        Screw.readyToShowPromotion();
        // The first app is shown until its limit is used up, then the next: red once, then blue
        // twice.
        String[] expected = {"com.example.red", "com.example.blue", "com.example.blue"};
        for (int shown = 0; shown < expected.length; shown++) {
            Screw.loadPromotion();
            awaitUiTask();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals("market://details?id=" + expected[shown], tapShownPromotion());
        }

        Screw.loadPromotion();
        awaitUiTask();
        // A fourth load finds no app below its limit, so no new dialog appears.
        assertEquals(expected.length, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cMissingCampaignFailsAndLoadStartsAgain() throws Exception {
        Screw.readyToShowPromotion();
        // "missing.xml" does not exist, so the server answers 404 and this load fails. The code is
        // restored at once so that later loads succeed.
        Screw.KetchappAppCode = "missing";
        Screw.loadPromotion();
        Screw.KetchappAppCode = "example";

        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getShownDialogs().isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Loading is retried until one succeeds after the failure. The loop ends when its
            // promotion is shown.
            Screw.loadPromotion();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one dialog, so the repeated loads showed the promotion only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("market://details?id=com.example.red", tapShownPromotion());
    }
}
