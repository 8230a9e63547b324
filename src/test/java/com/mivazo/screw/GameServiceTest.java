/*
 * Checks that leaderboard calls wait for sign-in. Before sign-in, leaderboard requests start the
 * sign-in screen (RC_SIGN_IN) instead. Afterwards, leaderboard screens start with request code
 * 1122 and carry the leaderboard id and score.
 */
package com.mivazo.screw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.mivazo.screw.example.ExampleActivity;
import com.mivazo.screw.gameservice.GameService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    @Test
    public void scoresAndLeaderboardsWaitForSignIn() {
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(ExampleActivity.class).create().start().resume().get());

        GameService.submitScore("board", 50);
        GameService.showLeaderboards();
        // getNextStartedActivityForResult takes one queued start per call, so each check sees a
        // separate started screen.
        assertEquals(GameHelper.RC_SIGN_IN, activity.getNextStartedActivityForResult().requestCode);
        GameService.showLeaderboard("board");
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        assertEquals(GameHelper.RC_SIGN_IN, signIn.requestCode);
        // Answering the sign-in screen with RESULT_OK is what signs the player in.
        activity.receiveResult(signIn.intent, Activity.RESULT_OK, null);

        GameService.submitScore("board", 40);
        GameService.showLeaderboard("board");
        ShadowActivity.IntentForResult shown = activity.getNextStartedActivityForResult();
        assertEquals(1122, shown.requestCode);
        assertEquals("board", shown.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals(40, shown.intent.getLongExtra(Games.Leaderboards.EXTRA_SCORE, -1));

        GameService.showLeaderboards();
        shown = activity.getNextStartedActivityForResult();
        assertEquals(1122, shown.requestCode);
        assertEquals(Games.Leaderboards.ACTION_SHOW_ALL_LEADERBOARDS, shown.intent.getAction());
    }
}
