/*
 * Sets a Playback's position to a stored value in a single perform. It targets the bound Playback,
 * or else the object the timeline passes in. Instances come from Step.obtain or from the
 * constructors.
 */
package galmetia.playback;

import galmetia.steps.Step;

public class JumpStep extends PlaybackStep {
	public static JumpStep obtain () {
		return obtain(JumpStep.class);
	}

	public static JumpStep obtain (float position) {
		return obtain(position, null);
	}

	public static JumpStep obtain (float position, Playback playback) {
		JumpStep action = Step.obtain(JumpStep.class);
		action.object = playback;
		action.position = position;
		return action;
	}

	private float position;

	public JumpStep () {
		this(0, null);
	}

	public JumpStep (float position) {
		this(position, null);
	}

	public JumpStep (float position, Playback playback) {
		super(playback);
		this.position = position;
	}

	public JumpStep getPooledCopy () {
		return obtain(position, object);
	}

	public JumpStep getCopy () {
		return new JumpStep(position, object);
	}

	public void setPosition (float position) {
		this.position = position;
	}

	public float getPosition () {
		return position;
	}

	/**
	 * Assigns the raw position with no clamping, since Playback.step clamps only when it next
	 * advances. Returning true lets the timeline remove and free this step.
	 */
	protected boolean perform (float delta, Object rawObject, Playback playback) {
		playback.setPosition(position);
		return true;
	}

	/**
	 * Zeroed so a reused instance matches the no-argument constructor.
	 */
	public void reset () {
		super.reset();
		position = 0;
	}
}
