package galmetia.resources;

import com.badlogic.gdx.audio.Sound;

/** A short sound, played at its volume while sounds are on. */
public class SoundResource {
	private final Sound sound;
	private final float volume;
	private final AudioStream audioStream;

	SoundResource (Sound sound, float volume, AudioStream audioStream) {
		this.sound = sound;
		this.volume = volume;
		this.audioStream = audioStream;
	}

	public void play () {
		if (audioStream.isSoundsEnabled()) sound.play(volume);
	}

	void dispose () {
		sound.dispose();
	}
}
