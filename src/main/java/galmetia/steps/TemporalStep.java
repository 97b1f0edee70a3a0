package galmetia.steps;

import com.badlogic.gdx.math.Interpolation;

public abstract class TemporalStep extends Step {
	protected float duration;
	protected Interpolation interpolation;

	private float time;
	private boolean complete;

	public TemporalStep () {
		this(0.0F, null);
	}

	public TemporalStep (float duration) {
		this(duration, null);
	}

	public TemporalStep (float duration, Interpolation interpolation) {
		this.duration = duration;
		this.interpolation = interpolation;
	}

	public boolean perform (float delta, Object object) {
		if (complete)
			return true;

		// begin runs whenever time is 0, so a zero delta on the first call makes it run again on
		// the next call.
		if (time == 0)
			begin(object);

		time += delta;
		// A duration of 0 completes on the first call, which avoids dividing by zero.
		complete = time >= duration;

		float percent;
		if (complete)
			percent = this.interpolation != null ? this.interpolation.apply(1.0F) : 1.0F;
		else {
			percent = time / duration;
			if (interpolation != null)
				percent = interpolation.apply(percent);
		}

		// Subclasses receive the interpolated percent, which may leave 0 to 1 for some
		// interpolations.
		update(delta, percent, object);

		if (complete)
			end(object);

		return complete;
	}

	/** Called the first time {@link #perform(float, Object)} is called. */
	protected void begin (Object object) {
	}

	/** Called the last time {@link #perform(float, Object)} is called. */
	protected void end (Object object) {
	}

	/** Performs the step until {@link #duration} seconds have passed. */
	protected abstract void update (float delta, float percent, Object object);

	/** Makes the next {@link Step#perform(float, Object)} call complete the step. */
	public void finish () {
		// Only time is set; the step completes when perform is next called.
		time = duration;
	}

	/** Sets the time spent so far, which {@link #perform(float, Object)} advances by delta. */
	public void setTime (float time) {
		this.time = time;
	}

	public float getTime () {
		return time;
	}

	public float getDuration () {
		return duration;
	}

	public void setDuration (float duration) {
		this.duration = duration;
	}

	public void setInterpolation (Interpolation interpolation) {
		this.interpolation = interpolation;
	}

	public Interpolation getInterpolation () {
		return interpolation;
	}

	public void restart () {
		super.restart();
		time = 0;
		complete = false;
	}

	public void reset () {
		super.reset();
		// time and complete are not cleared here; restart does that.
		interpolation = null;
		duration = 0;
	}
}
