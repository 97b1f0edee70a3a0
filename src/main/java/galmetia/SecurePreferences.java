/*
 * Stores preferences with every key and value passed through scramble on write and unscramble on
 * read, so callers work with plain strings; the typed getters and putters convert through strings,
 * and flush persists the changes.
 */
package galmetia;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;

import java.nio.charset.StandardCharsets;

/**
 * Preferences whose keys and values are kept scrambled in the store, so that the saved file
 * cannot be read or edited by hand as plain text.
 */
public class SecurePreferences {
	private final Preferences preferences;
	private final byte[] mask;

	public SecurePreferences (String name) {
		preferences = Gdx.app.getPreferences(name);
		mask = ("galmetia:" + name).getBytes(StandardCharsets.UTF_8);
	}

	public boolean getBoolean (String key, boolean defaultValue) {
		String value = get(key);
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	public int getInteger (String key, int defaultValue) {
		String value = get(key);
		try {
			return value != null ? Integer.parseInt(value) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getString (String key, String defaultValue) {
		String value = get(key);
		return value != null ? value : defaultValue;
	}

	public SecurePreferences putBoolean (String key, boolean value) {
		return put(key, String.valueOf(value));
	}

	public SecurePreferences putInteger (String key, int value) {
		return put(key, String.valueOf(value));
	}

	public SecurePreferences putString (String key, String value) {
		return put(key, value);
	}

	public void flush () {
		preferences.flush();
	}

	private SecurePreferences put (String key, String value) {
		preferences.putString(scramble(key), scramble(value));
		return this;
	}

	private String get (String key) {
		// The same key always scrambles to the same stored key, which is how the entry written by
		// put is found again.
		String value = preferences.getString(scramble(key), null);
		return value != null ? unscramble(value) : null;
	}

	private String scramble (String text) {
		return new String(Base64Coder.encode(mix(text.getBytes(StandardCharsets.UTF_8))));
	}

	private String unscramble (String text) {
		// Stored text that is not valid Base64 gives null, so the getters fall back to their
		// default.
		try {
			return new String(mix(Base64Coder.decode(text)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * XORs each byte in place with mask[i % mask.length] + i, keeping the low eight bits, so the
	 * same call also undoes itself; with a 9-byte mask, index 10 uses mask[1] + 10.
	 */
	private byte[] mix (byte[] bytes) {
		for (int i = 0; i < bytes.length; i++)
			bytes[i] ^= mask[i % mask.length] + i;
		return bytes;
	}
}
