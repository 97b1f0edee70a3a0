/*
 * Reverses a Playback's direction by negating its time scale, completing on its first perform.
 */
package galmetia.playback;

public class TurnStep extends PlaybackStep {
	public static final TurnStep obtain () {
		return obtain(TurnStep.class);
	}

	public static final TurnStep obtain (Playback playback) {
		TurnStep action = PlaybackStep.obtain(TurnStep.class);
		action.object = playback;
		return action;
	}
	public TurnStep () {
		this(null);
	}

	public TurnStep (Playback playback) {
		super(playback);
	}


	public TurnStep getPooledCopy () {
		return obtain(object);
	}

	public TurnStep getCopy () {
		return new TurnStep(object);
	}
	
	protected boolean perform (float delta, Object rawObject, Playback playback) {
		// For example, a scale of 1.5 becomes -1.5, so the next Playback.step moves backward
		// through stepBackward. A zero scale stays zero.
		playback.setTimeScale(playback.getTimeScale() * -1);
		return true;
	}
}
