/*
 * Static shortcuts that obtain jump and turn steps, optionally bound to a Playback, and clear both
 * libGDX pools. The private constructor blocks instances.
 */
package galmetia.playback;

import com.badlogic.gdx.utils.Pools;

public abstract class PlaybackSteps {

	/** Clears the pools of {@link JumpStep} and {@link TurnStep}. */
	public static void clearPools () {
		Pools.get(JumpStep.class).clear();
		Pools.get(TurnStep.class).clear();
	}

	public static JumpStep jump (float position) {
		return JumpStep.obtain(position);
	}

	public static JumpStep jump (float position, Playback playback) {
		return JumpStep.obtain(position, playback);
	}

	public static final TurnStep turn () {
		return TurnStep.obtain();
	}

	public static final TurnStep turn (Playback playback) {
		return TurnStep.obtain(playback);
	}

	private PlaybackSteps () {
	}
}
