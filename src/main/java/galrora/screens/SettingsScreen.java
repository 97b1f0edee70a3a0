/*
 * Shows a settings screen with sound and music toggles and a back button. Each toggle asks the
 * audio player to flip its setting, then updateButtonStates rereads the enabled flags from user
 * data. The images therefore follow the stored state and keep no local copy. onShow calls the same
 * method, so the images are correct each time the screen appears.
 */
package galrora.screens;

import galrora.App;
import galrora.screens.shared.AnimatedTouchListener;

import galmetia.Space;
import galmetia.SpriteActor;

public final class SettingsScreen extends BaseScreen {

    private final SpriteActor background = new SpriteActor();
    private final SpriteActor soundsButton = new SpriteActor();
    private final SpriteActor musicButton = new SpriteActor();
    private final SpriteActor title = new SpriteActor();
    private final SpriteActor backButton = new SpriteActor();

    public SettingsScreen(final App app)
    {
        super(app);
        background.setRegion(app.assets().gameplayBackgroundRegion);
        title.setRegion(app.assets().settingsRegion);
        backButton.setRegion(app.assets().backButtonRegion);
        // Placeholder "on" images; onShow replaces them from the stored settings.
        soundsButton.setRegion(app.assets().soundsOnRegion);
        musicButton.setRegion(app.assets().musicOnRegion);
        addActor(background);
        addActor(title);
        addActor(backButton);
        addActor(soundsButton);
        addActor(musicButton);
        soundsButton.addListener(new AnimatedTouchListener(soundsButton, true) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                // Refresh after the toggle, so the image reflects the new stored value.
                app.audioPlayer().toggleSounds();
                updateButtonStates();
            }
        });
        musicButton.addListener(new AnimatedTouchListener(musicButton, true) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                app.audioPlayer().toggleMusic();
                updateButtonStates();
            }
        });
        backButton.addListener(new AnimatedTouchListener(backButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                fadeOut(new Runnable() {
                    @Override public void run() {
                        // Runs after fadeOut completes, so the menu is entered with its own fade.
                        app.screenManager().changeTo(MenuScreen.class, ScreenTransition.Fade);
                    }
                });
            }
        });
    }

    @Override protected void onShow(final Object data)
    {
        super.onShow(data);
        updateButtonStates();
    }

    /**
     * Chooses the on or off image for each button from the user-data flags rather than from the
     * previous image.
     */
    private void updateButtonStates()
    {
        if (app.userData().isSoundsEnabled()) soundsButton.setRegion(app.assets().soundsOnRegion);
        else soundsButton.setRegion(app.assets().soundsOffRegion);
        if (app.userData().isMusicEnabled()) musicButton.setRegion(app.assets().musicOnRegion);
        else musicButton.setRegion(app.assets().musicOffRegion);
    }

    /**
     * The title sits Space.height(10) below the top and back sits Space.height(5) above the
     * bottom. Sounds sits just above the vertical middle and music just below, with a
     * Space.height(5) gap on each side.
     */
    @Override public void setSize(final float width, final float height)
    {
        super.setSize(width, height);
        background.setSize(width, height);

        title.setPosition(width / 2 - title.getWidth() / 2, height - title.getHeight() - Space.height(10));
        backButton.setPosition(width / 2 - backButton.getWidth() / 2, Space.height(5));
        soundsButton.setPosition(width / 2 - soundsButton.getWidth() / 2, height / 2 + Space.height(5));
        musicButton.setPosition(width / 2 - musicButton.getWidth() / 2, height / 2 - musicButton.getHeight() - Space.height(5));
    }
}
