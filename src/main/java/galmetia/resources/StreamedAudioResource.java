package galmetia.resources;

import com.badlogic.gdx.audio.Music;

/**
 * Audio streamed from its file: a looping music track, which follows the music switch, or a
 * streamed sound, which follows the sounds switch. A track asked for while its switch is off
 * starts when the switch is turned on.
 */
public class StreamedAudioResource {
	private final Music music;
	private final boolean isMusic;
	private boolean requested;
	private final AudioStream audioStream;

	StreamedAudioResource (Music music, float volume, boolean isMusic, AudioStream audioStream) {
		this.music = music;
		this.isMusic = isMusic;
		this.audioStream = audioStream;
		music.setVolume(volume);
		music.setLooping(isMusic);
	}

	public void play () {
		requested = true;
		if (enabled()) music.play();
	}

	public void stop () {
		requested = false;
		music.stop();
	}

	/** A track counts as playing from play() to stop(), even while its switch holds it silent. */
	public boolean isPlaying () {
		return isMusic ? requested : music.isPlaying();
	}

	void switched () {
		if (!enabled())
			music.pause();
		else if (requested && isMusic) music.play();
	}

	private boolean enabled () {
		return isMusic ? audioStream.isMusicEnabled() : audioStream.isSoundsEnabled();
	}

	void dispose () {
		music.dispose();
	}
}
