/*
 * Wraps the sounds and music held by Assets behind simple calls, reading app.assets() on each
 * call. It therefore works only after loading, and App creates it in the load callback. The menu
 * and game music tracks are never started together, because each activate method stops the other
 * track first. The two toggles flip the stored preference, apply the new value to the audio stream
 * and save the user data.
 */
package galrora;

import galrora.items.Gun;

public final class AudioPlayer {
    private final App app;

    public AudioPlayer(App app) {
        this.app = app;
    }

    public void playClick() {
        app.assets().clickSound.play();
    }

    /**
     * The gun's index selects its sound from the array that Assets fills by Gun.index.
     */
    public void playGunShot(Gun gun) {
        app.assets().gunShots[gun.index].play();
    }

    public void playNuke() {
        app.assets().nuclearSound.play();
    }

    public void playHealingPotion() {
        app.assets().healingSound.play();
    }

    public void playHit() {
        app.assets().hitSound.play();
    }

    public void playDeath() {
        app.assets().deadSound.play();
    }

    public void playPoison() {
        app.assets().poisonSound.play();
    }

    public void playInvisibility() {
        app.assets().invisibilitySound.play();
    }

    public void playTileBreak() {
        app.assets().tileDestroySound.play();
    }

    public void playShield() {
        app.assets().protectionSound.play();
    }

    public void playActionSelect() {
        app.assets().actionSelectSound.play();
    }

    public void playBlock() {
        app.assets().blockSound.play();
    }

    public void playActionCancel() {
        app.assets().cancelSound.play();
    }

    public void playCoins() {
        app.assets().coinsSound.play();
    }

    public void playExitTable() {
        app.assets().exitTableSound.play();
    }

    public void playHeal() {
        app.assets().healSound.play();
    }

    public void playJump() {
        app.assets().jumpSound.play();
    }

    public void playLand() {
        app.assets().landSound.play();
    }

    public void playMiss() {
        app.assets().missSound.play();
    }

    public void playNotification() {
        app.assets().notificationSound.play();
    }

    public void playMessage() {
        app.assets().messageSound.play();
    }

    public void playGo() {
        app.assets().goSound.play();
    }

    public void playCountdown() {
        app.assets().countdownSound.play();
    }

    public void playTick() {
        app.assets().tickSound.play();
    }

    /**
     * Stops the tick sound that playTick started.
     */
    public void stopTick() {
        app.assets().tickSound.stop();
    }

    /**
     * Stops the other track and starts this one only when it is not already playing, so repeated
     * calls do not restart it from the beginning.
     */
    public void activateGameMusic() {
        app.assets().menuMusic.stop();
        if (!app.assets().gameMusic.isPlaying()) {
            app.assets().gameMusic.play();
        }
    }

    /**
     * Mirrors activateGameMusic: the game track is stopped and the menu track started only if it
     * is not already playing.
     */
    public void activateMenuMusic() {
        app.assets().gameMusic.stop();
        if (!app.assets().menuMusic.isPlaying()) {
            app.assets().menuMusic.play();
        }
    }

    /**
     * Each track is stopped only if playing; App calls this when a match is being set up.
     */
    public void activateNoMusic() {
        if (app.assets().gameMusic.isPlaying()) {
            app.assets().gameMusic.stop();
        }
        if (app.assets().menuMusic.isPlaying()) {
            app.assets().menuMusic.stop();
        }
    }

    /**
     * Stops both without checking whether they are playing.
     */
    public void forceStopGameMusicAndTick() {
        app.assets().gameMusic.stop();
        app.assets().tickSound.stop();
    }

    public void toggleSounds() {
        // toggleSoundsEnabled's return value is passed straight to the audio stream as the new
        // enabled state, and the change is saved at once.
        app.assets().audioStream.setSoundsEnabled(app.userData().toggleSoundsEnabled());
        app.userData().save();
    }

    public void toggleMusic() {
        // The toggled music state picks the branch, so the stream always matches the stored
        // preference before saving.
        if (app.userData().toggleMusicEnabled()) {
            app.assets().audioStream.setMusicEnabled(true);
        } else {
            app.assets().audioStream.setMusicEnabled(false);
        }
        app.userData().save();
    }
}
