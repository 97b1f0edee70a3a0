/*
 * Starts the game on Android with a multiplayer object built on this activity and forwards the
 * activity's start, stop and activity-result callbacks to it, so it follows the activity's
 * lifecycle.
 */
package galrora.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import galmetia.Backend;
import galrora.App;
import galrora.multiplayer.GooglePlayGamesMultiplayer;

/** The Android start: the game with Google Play Games as its online backend. */
public class AndroidLauncher extends AndroidApplication {
    private GooglePlayGamesMultiplayer googlePlayGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initialize because the App is handed this same instance; Android calls
        // onStart, onStop and onActivityResult only after onCreate, so the field is set when they
        // run.
        googlePlayGames = new GooglePlayGamesMultiplayer(this);
        initialize(new App(new Backend(), googlePlayGames), new AndroidApplicationConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarded after the superclass has done its own start handling.
        googlePlayGames.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googlePlayGames.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request or result code; nothing is filtered
        // here.
        googlePlayGames.onActivityResult(requestCode, resultCode, data);
    }
}
