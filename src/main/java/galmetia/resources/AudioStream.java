/*
 * Keeps the music and sounds switches that SoundResource and StreamedAudioResource read, together
 * with the streams that BaseAssets registers.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.Array;

/** The music and sounds switches, applied at once to the streamed audio. */
public final class AudioStream {
	private boolean musicEnabled = true;
	private boolean soundsEnabled = true;
	final Array<StreamedAudioResource> streams = new Array<StreamedAudioResource>();

	/**
	 * Each setter tells every registered stream, even when the value does not change, so the
	 * streams pause or resume at once.
	 */
	public void setMusicEnabled (boolean enabled) {
		musicEnabled = enabled;
		for (StreamedAudioResource stream : streams)
			stream.switched();
	}

	public void setSoundsEnabled (boolean enabled) {
		soundsEnabled = enabled;
		for (StreamedAudioResource stream : streams)
			stream.switched();
	}

	public boolean isMusicEnabled () {
		return musicEnabled;
	}

	public boolean isSoundsEnabled () {
		return soundsEnabled;
	}
}
