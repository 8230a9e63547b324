/*
 * Wraps a GameHelper for sign-in, score submission and leaderboard screens, with static state
 * shared by every method. onActivityCreate must run first: it builds the helper, turns on
 * connect-on-start and registers a listener that only logs sign-in results. The start, stop and
 * result callbacks are passed to the helper. onActivityDestroy drops both the helper and the
 * activity, so later calls throw NullPointerException until the next create. Methods that open
 * screens post their work to the activity's UI thread and fall back to user-initiated sign-in when
 * the player is not signed in.
 */
package com.mivazo.screw.gameservice;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

public class GameService {

    /**
     * Created for each activity in onActivityCreate and set to null in onActivityDestroy.
     */
    private static GameHelper gameHelper;
    private static Activity activity;

    private static final String TAG = "GameService";
    /**
     * Compile-time constant that turns on both the helper's debug log and the Log.d calls below.
     */
    private static final boolean DEBUG = true;

    public static void onActivityCreate(Activity activity) {

        gameHelper = new GameHelper(activity, GameHelper.CLIENT_GAMES);
        gameHelper.setConnectOnStart(true);

        GameService.activity = activity;
        gameHelper.enableDebugLog(DEBUG);

        GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {

            @Override
            public void onSignInSucceeded() {
                if (DEBUG) {
                    Log.d(TAG, "Login ok");
                }
            }
            @Override
            public void onSignInFailed() {

                if (DEBUG) {
                    Log.d(TAG, "Login shit");
                }
            }
        };

        gameHelper.setup(listener);
    }


    /**
     * Scores submitted while signed out are dropped, not queued; only the debug message records
     * the attempt.
     */
    public static void submitScore(String leaderboard, long value) {
        if (DEBUG) {
            Log.d(TAG, "Submitting " + value + "...");
        }

        if (gameHelper.isSignedIn()) {
            Games.Leaderboards.submitScore(gameHelper.getApiClient(), leaderboard, value);
        }
    }

    public static void showLeaderboard(final String leaderboard) {
        if (DEBUG) {
            Log.d(TAG, "Showing leaderboard... ");
        }

        // Runs on the UI thread because it starts an activity or a sign-in flow. The screen's
        // result comes back through onActivityResult with the fixed request code used here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameHelper.isSignedIn()) {
                    activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), leaderboard), 1122);
                } else {
                    gameHelper.beginUserInitiatedSignIn();
                }
            }
        });



    }

    /**
     * Same flow as showLeaderboard, but it opens the list of all leaderboards instead of a single
     * one.
     */
    public static void showLeaderboards() {
        if (DEBUG) {
            Log.d(TAG, "Showing leaderboard... ");
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameHelper.isSignedIn()) {
                    activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 1122);
                } else {
                    gameHelper.beginUserInitiatedSignIn();
                }
            }
        });
    }

    public static boolean isSignedIn() {
        return gameHelper.isSignedIn();
    }

    /**
     * Starts sign-in even if the player is already signed in; the outcome reaches the listener
     * registered in onActivityCreate.
     */
    public static void login() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameHelper.beginUserInitiatedSignIn();
            }
        });

    }

    /**
     * Connect-on-start is turned on again before onStart, so the helper reconnects each time the
     * activity starts.
     */
    public static void onActivityStart(Activity activity) {

        gameHelper.setConnectOnStart(true);
        gameHelper.onStart(activity);
    }

    /**
     * Passes the result on so the helper receives the results of the activities it or this class
     * launched.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        gameHelper.onActivityResult(requestCode, resultCode, data);
    }

    public static void onActivityStop() {
        gameHelper.onStop();
    }

    public static void onActivityDestroy() {
        gameHelper = null;
        activity = null;
    }


}
