/*
 * Shows a modal Android alert with a title, message, launcher icon, a custom positive button and a
 * fixed Close button. A press on the positive button is handed back to the game loop through the
 * callback.
 */
package com.meltevel.battlegame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.meltevel.galrora.R;
import com.meltevel.battlegame.bindings.PopupInterface;

public final class PopupAndroid implements PopupInterface {
    private final Drawable icon;
    private final AndroidApplication application;

    public PopupAndroid(AndroidApplication application) {
        this.application = application;
        // Loaded once at construction and reused for every dialog.
        icon = application.getResources().getDrawable(R.drawable.ic_launcher);
    }

    @Override
    public void popup(final String title, final String text, final String buttonText, final Runnable callback) {
        // Android dialogs must be built on the UI thread, so the work is posted there and popup
        // returns at once.
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(application).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(text);
                // Back presses and outside taps do not close it; only one of the two buttons does.
                alertDialog.setCancelable(false);
                alertDialog.setIcon(icon);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // The callback is posted to the libGDX render thread rather than run
                            // on the UI thread. With a null callback, the button simply closes the
                            // dialog.
                            Gdx.app.postRunnable(callback);
                        }
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No callback.
                    }
                });
                alertDialog.show();
            }
        });
    }
}
