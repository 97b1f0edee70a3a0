/*
 * Android entry point: picks the text language from the device locale when the class loads, then
 * starts the libGDX App full-screen with its platform services. It also forwards start, stop and
 * activity results to the services that take them.
 */
package com.meltevel.battlegame;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.Locale;

public class MainActivity extends AndroidApplication {
    private PopupAndroid popup;
    private ShareAndroid share;
    private GooglePlayGamesAndroid googlePlayGames;
    private AnalyticsAndroid analytics;

    static {
        // Runs once when the class loads, before onCreate builds App. Both the two-letter and
        // three-letter forms of the country code are accepted.
        final String country = Locale.getDefault().getCountry();
        if (country.equals("LT") || country.equals("LTU")) {
            Config.strings = Config.Language.LT;
        } else {
            Config.strings = Config.Language.EN;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before any content view is set, and initialize below
        // sets one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Immersive mode hides the system bars, and the wakelock keeps the screen on while the
        // game runs.
        cfg.useImmersiveMode = true;
        cfg.useWakelock = true;

        share = new ShareAndroid(this);
        googlePlayGames = new GooglePlayGamesAndroid(this);
        analytics = new AnalyticsAndroid(this);
        initialize(new App(googlePlayGames, share, popup, analytics), cfg);
    }

    @Override
    public void onStart() {
        super.onStart();
        googlePlayGames.onStart();
        analytics.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        googlePlayGames.onStop();
        analytics.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, and googlePlayGames decides which request codes it
        // handles.
        googlePlayGames.onActivityResult(requestCode, resultCode, data);
    }
}
