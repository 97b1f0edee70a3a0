/*
 * A pooled TemporalStep that turns each update's percent into a value between from and to, and
 * hands that value to its listener.
 */
package galmetia.steps;

import com.badlogic.gdx.math.Interpolation;

/** Moves a value from one number to another over time and reports each new value. */
public class FloatStep extends TemporalStep {
	private float from, to;
	private Listener listener;

	public static FloatStep obtain (float from, float to, float duration, Interpolation interpolation, Listener listener) {
		return obtain(FloatStep.class).set(from, to, duration, interpolation, listener);
	}

	private FloatStep set (float from, float to, float duration, Interpolation interpolation, Listener listener) {
		this.from = from;
		this.to = to;
		this.duration = duration;
		this.interpolation = interpolation;
		this.listener = listener;
		return this;
	}

	@Override
	protected void update (float delta, float percent, Object object) {
		// With from 10, to 20 and percent 0.25, the listener gets 12.5; the object the step runs
		// on is not used.
		listener.onChange(this, from + (to - from) * percent);
	}

	@Override
	public FloatStep getPooledCopy () {
		return obtain(from, to, duration, interpolation, listener);
	}

	/**
	 * Builds an instance outside the pool; both kinds of copy share the same listener and
	 * interpolation.
	 */
	@Override
	public FloatStep getCopy () {
		return new FloatStep().set(from, to, duration, interpolation, listener);
	}

	@Override
	public void reset () {
		super.reset();
		listener = null;
	}

	public interface Listener {
		void onChange (FloatStep step, float value);
	}
}
