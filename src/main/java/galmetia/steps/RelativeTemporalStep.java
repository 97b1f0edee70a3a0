package galmetia.steps;

import com.badlogic.gdx.math.Interpolation;

/** Base class for step that does something over time relative to its previous state.
 * <p>
 * With this step, the percent delta is passed to
 * {@link #updateRelative(float, Object)} which doesn't need to
 * care about the percent itself. */
public abstract class RelativeTemporalStep extends TemporalStep {
	private float lastPercent;

	public RelativeTemporalStep () {
		this(0.0F, null);
	}

	public RelativeTemporalStep (float duration) {
		this(duration, null);
	}

	public RelativeTemporalStep (float duration, Interpolation interpolation) {
		super(duration, interpolation);
	}

	protected void begin (Object object) {
		super.begin(object);
		lastPercent = 0;
	}

	protected void update (float delta, float percent, Object object) {
		// Example: percents 0.2 then 0.5 pass deltas 0.2 and 0.3, which sum to the final percent.
		updateRelative(percent - lastPercent, object);
		lastPercent = percent;
	}

	public void reset () {
		super.reset();
		// Restores the start state so a pooled step begins from zero again.
		lastPercent = 0;
	}

	protected abstract void updateRelative (float percentDelta, Object object);
}
