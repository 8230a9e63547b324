// Stand-in for Google Play Games services' GameHelper, which no registry here serves.
// Sign-in is a screen of this stand-in's own, started for a result on the Activity; a player who
// signed in once is remembered in the app's preferences and reconnected on the next start.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    public static final int CLIENT_GAMES = 1;
    public static final int RC_SIGN_IN = 9001;
    public static final String ACTION_SIGN_IN = "com.google.example.games.basegameutils.SIGN_IN";

    private static final String TAG = "GameHelper";
    private static final String KEY_SIGNED_IN = "signedIn";

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private final Activity activity;
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean connectOnStart;
    private boolean debugLog;
    private boolean connected;

    /**
     * clientsToUse is ignored in this stub. The real GameHelper uses these flags to choose which
     * APIs its GoogleApiClient is built with.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void beginUserInitiatedSignIn() {
        debugLog("Starting sign-in");
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            preferences().edit().putBoolean(KEY_SIGNED_IN, true).commit();
            connect();
        } else {
            debugLog("Sign-in failed: " + resultCode);
            listener.onSignInFailed();
        }
    }

    public void onStart(Activity activity) {
        if (connectOnStart && preferences().getBoolean(KEY_SIGNED_IN, false)) {
            connect();
        } else {
            debugLog("Not connecting on start");
            listener.onSignInFailed();
        }
    }

    public void onStop() {
        debugLog("Disconnecting");
        connected = false;
    }

    public boolean isSignedIn() {
        return connected;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    private void connect() {
        debugLog("Connected");
        connected = true;
        listener.onSignInSucceeded();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("basegameutils", Context.MODE_PRIVATE);
    }

    private void debugLog(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
