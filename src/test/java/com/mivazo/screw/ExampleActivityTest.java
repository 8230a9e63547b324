/*
 * Drives Screw's game-service sign-in through ExampleActivity's lifecycle. A first start leaves
 * the player signed out, and login() opens a sign-in screen for a result. RESULT_OK signs the
 * player in, and stop signs them out. A new Activity's start then reconnects without asking.
 */
package com.mivazo.screw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mivazo.screw.example.ExampleActivity;
import com.mivazo.screw.gameservice.GameService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void lifecycleSignsInOnDemandAndReconnectsOnNextStart() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create().start().resume();
        assertFalse(GameService.isSignedIn());

        GameService.login();
        ShadowActivity activity = shadowOf(controller.get());
        // receiveResult goes through onActivityResult, which ExampleActivity hands on to Screw.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(GameService.isSignedIn());

        controller.pause().stop();
        assertFalse(GameService.isSignedIn());
        controller.destroy();

        // Only create and start are run. The reconnect relies on the earlier sign-in being
        // remembered across Activities.
        Robolectric.buildActivity(ExampleActivity.class).create().start();
        assertTrue(GameService.isSignedIn());
    }
}
