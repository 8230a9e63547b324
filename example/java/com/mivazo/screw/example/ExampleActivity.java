/*
 * Relays the Activity lifecycle and activity results to the static Screw methods. On the way up
 * (create, start, resume, result) super runs first. On the way down (pause, stop, destroy) Screw
 * runs first.
 */
package com.mivazo.screw.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivazo.screw.Screw;

// The game's part: an engine's Activity forwards its lifecycle to Screw.
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Screw.onActivityCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Screw.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Screw.onActivityResume();
    }

    @Override
    protected void onPause() {
        // Screw is told before super here, the reverse of the start-up callbacks, so its own pause
        // work runs ahead of the framework's.
        Screw.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Screw.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Screw.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Screw, whatever its request code, so Screw's code decides which
        // results it handles.
        Screw.onActivityResult(requestCode, resultCode, data);
    }
}
