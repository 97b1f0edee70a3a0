package galmetia;

import com.badlogic.gdx.Gdx;

/** The framework's log, through the libGDX application. */
public final class Log {
	private static final String TAG = "galmetia";

	private Log () {
	}

	public static void error (String message) {
		Gdx.app.error(TAG, message);
	}

	public static void trace (String message) {
		Gdx.app.log(TAG, message);
	}
}
