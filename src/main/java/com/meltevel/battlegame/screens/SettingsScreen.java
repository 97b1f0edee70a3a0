/*
 * Settings screen with sound and music toggles and a back button. Both toggle images are
 * recomputed from user data after each toggle and on every show. Back fades this screen out, then
 * swaps to the menu and fades the menu in.
 */
package com.meltevel.battlegame.screens;

import com.meltevel.battlegame.App;
import com.meltevel.battlegame.screens.shared.AnimatedTouchListener;
import com.meltevel.utils.SpriteActor;

public final class SettingsScreen extends BaseScreen {

    private final SpriteActor
        background = new SpriteActor(),
        soundsButton = new SpriteActor(),
        musicButton = new SpriteActor(),
        title = new SpriteActor(),
        backButton = new SpriteActor();

    public SettingsScreen(final App app) {
        super( app );

        background.setRegion(app.getAssets().backgrounds.connectionBackground);
        title.setRegion(app.getAssets().settings.title);
        backButton.setRegion(app.getAssets().shared.backButton);
        soundsButton.setRegion(app.getAssets().settings.soundsOn);
        musicButton.setRegion(app.getAssets().settings.musicOn);

        addActor(background);
        addActor(title);
        addActor(backButton);
        addActor(soundsButton);
        addActor(musicButton);

        soundsButton.addListener(new AnimatedTouchListener(soundsButton, true) {
            @Override public void touched() { super.touched();
                app.getAudioPlayer().playClick(); }
            @Override public void performAction() {
                app.getAudioPlayer().toggleSounds();
                // The images are re-read from user data rather than flipped locally, so they show
                // whatever state the toggle left there.
                updateButtonStates();
            }
        });
        musicButton.addListener(new AnimatedTouchListener(musicButton, true) {
            @Override public void touched() {super.touched();
                app.getAudioPlayer().playClick(); }
            @Override public void performAction() {
                app.getAudioPlayer().toggleMusic();
                updateButtonStates();
            }
        });
        backButton.addListener(new AnimatedTouchListener(backButton) {
            @Override public void touched() { super.touched();
                app.getAudioPlayer().playClick(); }
            @Override public void performAction() {
                // The screen swap happens only inside the fade-out callback, and the menu then
                // runs its own fade-in.
                fadeOut(new Runnable() { @Override public void run() {
                    app.getScreens().change( app.getScreens().menuScreen );
                    app.getScreens().menuScreen.fadeIn();
                }});
            }
        });
    }

    @Override public void onShow() {
        super.onShow();
        // The images are refreshed before fadeIn so they are correct from the first visible frame.
        updateButtonStates();
        fadeIn();
    }

    private void updateButtonStates() {
        if (app.getUserData().isSoundsEnabled()) soundsButton.setRegion(app.getAssets().settings.soundsOn);
        else soundsButton.setRegion(app.getAssets().settings.soundsOff);

        if (app.getUserData().isMusicEnabled()) musicButton.setRegion(app.getAssets().settings.musicOn);
        else musicButton.setRegion(app.getAssets().settings.musicOff);
    }

    @Override public void setSize(final float width, final float height) {
        super.setSize(width, height);

        background.setSize(width, height);
        // The title sits 10 hpercent units below the top edge, and the back button 5 units above
        // the bottom edge.
        title.setPosition(
                width/2f - title.getWidth()/2f,
                height - title.getHeight() - app.hpercent()*10f);
        backButton.setPosition(
                width/2f - backButton.getWidth()/2f,
                app.hpercent()*5f);
        // Sounds sits above the vertical centre and music below it, with a 10-unit gap. Example:
        // height 600 and hpercent 6 put the sounds bottom at 330 and the music top at 270.
        soundsButton.setPosition(
                width / 2f - soundsButton.getWidth() / 2f,
                height / 2f + app.hpercent()*5f);
        musicButton.setPosition(
                width / 2f - musicButton.getWidth() / 2f,
                height / 2f - musicButton.getHeight() - app.hpercent()*5f);
    }
}
