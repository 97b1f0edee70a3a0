/*
 * Plays the game's sound effects and background music from the loaded assets, gating each on the
 * user's sound or music setting. Effects go through playSound with a fixed volume for each effect.
 * Music is tracked through activeMusic, so switching between the menu and game tracks stops the
 * other track and skips the one already chosen. The toggles flip the stored setting, save it, and
 * resume or pause the active track to match.
 */
package com.meltevel.battlegame;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public final class AudioPlayer {

	private final Assets.Sounds sounds;
	private final Assets.Musics music;
	private Music activeMusic;
	private final App app;

	public AudioPlayer(App app) {
		this.app = app;
		sounds = app.getAssets().sounds;
		music = app.getAssets().music;
	}

	public void playClick() {
		playSound(sounds.click, 0.7f);
	}

	public void playGunShot(Gun gun) {
		// gun.index picks the shot sound from the array, so it must be within the bounds of
		// sounds.gunShots.
		playSound(sounds.gunShots[gun.index], 0.3f);
	}

	public void playNuke() {
		playSound(sounds.nuke, 0.2f);
	}

	public void playHealingPotion() {
		playSound(sounds.healing, 1f);
	}

	public void playHit() {
		playSound(sounds.hit, 0.5f);
	}

	public void playDeath() {
		playSound(sounds.death, 0.5f);
	}

	public void playPoison() {
		playSound(sounds.poison, 0.7f);
	}

	public void playInvisibility() {
		playSound(sounds.invisibility, 1f);
	}

	public void playTileBreak() {
		playSound(sounds.tileDestroy, 0.5f);
	}

	public void playShield() {
		playSound(sounds.shield, 0.2f);
	}

	public void playActionSelect() {
		playSound(sounds.actionSelect, 0.5f);
	}

	public void playBlock() {
		playSound(sounds.block, 1f);
	}

	public void playActionCancel() {
		playSound(sounds.actionCancel, 0.3f);
	}

	public void playCoins() {
		playSound(sounds.coins, 1f);
	}

	public void playExitTable() {
		playSound(sounds.exitTable, 1f);
	}

	public void playHeal() {
		playSound(sounds.heal, 1f);
	}

	public void playJump() {
		playSound(sounds.jump, 0.5f);
	}

	public void playLand() {
		playSound(sounds.land, 1f);
	}

	public void playMiss() {
		playSound(sounds.miss, 1f);
	}

	public void playNotification() {
		playSound(sounds.notification, 1f);
	}

	public void playMessage() {
		playSound(sounds.message, 0.5f);
	}

	public void playGo() {
		playSound(sounds.go, 0.2f);
	}

	public void playCountdown() {
		playSound(sounds.countdown, 0.2f);
	}

	public void playTick() {
		// The tick is a Music object rather than a Sound, so it goes through playMusic and follows
		// the music setting, not the sound setting.
		playMusic(sounds.tick);
	}

	public void stopTick() {
		if (sounds.tick.isPlaying())
			sounds.tick.stop();
	}

	private void playSound(Sound sound, float volume) {
		if (app.getUserData().isSoundsEnabled())
			sound.play(volume);
	}

	public void activateGameMusic() {
		// Because the check compares identity, repeated calls while game music is chosen do
		// nothing, even if the track never started because music was disabled.
		if (activeMusic != music.gameMusic) {
			if (music.menuMusic.isPlaying())
				music.menuMusic.stop();
			activeMusic = music.gameMusic;
			music.gameMusic.setVolume(0.3f);
			playMusic(activeMusic);
		}
	}

	public void activateMenuMusic() {
		if (activeMusic != music.menuMusic) {
			if (music.gameMusic.isPlaying())
				music.gameMusic.stop();
			activeMusic = music.menuMusic;
			music.menuMusic.setVolume(0.2f);
			playMusic(activeMusic);
		}
	}

	public void activateNoMusic() {
		if (music.gameMusic.isPlaying())
			music.gameMusic.stop();
		if (music.menuMusic.isPlaying())
			music.menuMusic.stop();
		// With activeMusic cleared, a later toggleMusic has nothing to resume, and either activate
		// method will pick a track again.
		activeMusic = null;
	}

	private void pauseMusic() {
		if (activeMusic != null)
			activeMusic.pause();
	}

	private void playMusic(Music music) {
		// A null track is skipped, and a track that is already playing is left alone.
		if (music != null && app.getUserData().isMusicEnabled() && !music.isPlaying())
			music.play();
	}

	/**
	 * Volume is set to zero before each stop, and both the game track and the tick are handled
	 * only when the music setting is enabled.
	 */
	public void forceStopGameMusicAndTick() {
		if (app.getUserData().isMusicEnabled()) {
			music.gameMusic.setVolume(0f);
			music.gameMusic.stop();
		}
		if (app.getUserData().isMusicEnabled()) {
			sounds.tick.setVolume(0f);
			sounds.tick.stop();
		}
	}

	public void toggleSounds() {
		app.getUserData().toggleSoundsEnabled();
		app.getUserData().save();
	}

	public void toggleMusic() {
		// toggleMusicEnabled returns the new setting, which decides whether to resume or pause the
		// active track.
		boolean isEnabled = app.getUserData().toggleMusicEnabled();
		if (isEnabled) {
			playMusic(activeMusic);
		} else {
			// Pausing rather than stopping lets a later re-enable continue the track from where it
			// paused.
			pauseMusic();
		}
		app.getUserData().save();
	}
}
