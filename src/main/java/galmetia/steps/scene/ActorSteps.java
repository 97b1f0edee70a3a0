/*
 * Builds pooled steps that change an actor's alpha, colour, position, scale, touchability,
 * visibility or parent. Each factory obtains a restarted instance from the pool and fills in its
 * fields, and the timed forms share timed() for their duration and interpolation. The absolute
 * steps read their start values in begin, when the step starts, not when it is built.
 * getPooledCopy rebuilds a step through these factories, while getCopy makes an instance outside
 * the pool.
 */
package galmetia.steps.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import galmetia.steps.RelativeTemporalStep;
import galmetia.steps.Step;

/**
 * Factories for steps that act on an actor: the actor the step is bound to, otherwise the object
 * the step is performed on. The forms without a duration take effect at once.
 */
public final class ActorSteps {
	private ActorSteps () {
	}

	public static Step alphaTo (float alpha) {
		return alphaTo(alpha, 0, null);
	}

	public static Step alphaTo (float alpha, float duration) {
		return alphaTo(alpha, duration, null);
	}

	public static Step alphaTo (float alpha, float duration, Interpolation interpolation) {
		AlphaToStep step = timed(AlphaToStep.class, duration, interpolation);
		step.end = alpha;
		return step;
	}

	public static Step colorTo (Color color, float duration) {
		return colorTo(color, duration, null);
	}

	public static Step colorTo (Color color, float duration, Interpolation interpolation) {
		ColorToStep step = timed(ColorToStep.class, duration, interpolation);
		// end is the step's own Color, so the components are copied and later changes to the
		// caller's colour do not reach the step.
		step.end.set(color);
		return step;
	}

	public static Step moveBy (float x, float y, float duration) {
		return moveBy(x, y, duration, null);
	}

	public static Step moveBy (float x, float y, float duration, Interpolation interpolation) {
		// MoveByStep is a RelativeTemporalStep, not a TemporalActorStep, so it cannot go through
		// timed() and sets its timing here.
		MoveByStep step = Step.obtain(MoveByStep.class);
		step.setDuration(duration);
		step.setInterpolation(interpolation);
		step.x = x;
		step.y = y;
		return step;
	}

	public static Step moveTo (float x, float y) {
		return moveTo(x, y, 0, null);
	}

	public static Step moveTo (float x, float y, float duration) {
		return moveTo(x, y, duration, null);
	}

	public static Step moveTo (float x, float y, float duration, Interpolation interpolation) {
		MoveToStep step = timed(MoveToStep.class, duration, interpolation);
		step.endX = x;
		step.endY = y;
		return step;
	}

	public static Step scaleTo (float x, float y) {
		return scaleTo(x, y, 0, null);
	}

	public static Step scaleTo (float x, float y, float duration) {
		return scaleTo(x, y, duration, null);
	}

	public static Step scaleTo (float x, float y, float duration, Interpolation interpolation) {
		ScaleToStep step = timed(ScaleToStep.class, duration, interpolation);
		step.endX = x;
		step.endY = y;
		return step;
	}

	public static Step xTo (float x, float duration, Interpolation interpolation) {
		return XToStep.obtain(x, duration, interpolation);
	}

	public static Step yTo (float y, float duration, Interpolation interpolation) {
		return YToStep.obtain(y, duration, interpolation);
	}

	/** Removes the actor the step runs on from its parent. */
	public static Step remove () {
		// A null actor makes RemoveStep fall back to the object it is performed on.
		return remove(null);
	}

	/** Removes the given actor from its parent. */
	public static Step remove (Actor actor) {
		RemoveStep step = Step.obtain(RemoveStep.class);
		step.actor = actor;
		return step;
	}

	public static Step touchable (Touchable touchable) {
		TouchableStep step = Step.obtain(TouchableStep.class);
		step.touchable = touchable;
		return step;
	}

	public static Step visible (boolean visible) {
		VisibleStep step = Step.obtain(VisibleStep.class);
		step.visible = visible;
		return step;
	}

	/**
	 * Step.obtain has already restarted the instance; the duration and interpolation are set after
	 * that.
	 */
	private static <T extends TemporalActorStep> T timed (Class<T> type, float duration, Interpolation interpolation) {
		T step = Step.obtain(type);
		step.setDuration(duration);
		step.setInterpolation(interpolation);
		return step;
	}

	/** Gives a new copy the duration, interpolation and bound actor of the step it copies. */
	private static <T extends TemporalActorStep> T copyTiming (T copy, TemporalActorStep from) {
		// Unlike the factories that getPooledCopy calls, this also carries the bound actor over to
		// the copy.
		copy.setDuration(from.getDuration());
		copy.setInterpolation(from.getInterpolation());
		copy.setActor(from.getActor());
		return copy;
	}

	public static class AlphaToStep extends TemporalActorStep {
		private float start, end;

		@Override
		protected void begin (Actor actor) {
			// The fade starts from the alpha the actor has when the step begins.
			start = actor.getColor().a;
		}

		@Override
		protected void update (float time, float percent, Actor actor) {
			// Going from alpha 1 to an end of 0, a percent of 0.25 gives 0.75.
			actor.getColor().a = start + (end - start) * percent;
		}

		@Override
		public Step getPooledCopy () {
			return alphaTo(end, duration, interpolation);
		}

		@Override
		public Step getCopy () {
			AlphaToStep step = copyTiming(new AlphaToStep(), this);
			step.end = end;
			return step;
		}
	}

	public static class ColorToStep extends TemporalActorStep {
		private final Color start = new Color(), end = new Color();

		@Override
		protected void begin (Actor actor) {
			start.set(actor.getColor());
		}

		@Override
		protected void update (float time, float percent, Actor actor) {
			// Resetting to start before each lerp makes the result depend on percent alone;
			// lerping the current colour would compound from frame to frame. Halfway from black to
			// white gives (0.5, 0.5, 0.5).
			actor.getColor().set(start).lerp(end, percent);
		}

		@Override
		public Step getPooledCopy () {
			return colorTo(end, duration, interpolation);
		}

		@Override
		public Step getCopy () {
			ColorToStep step = copyTiming(new ColorToStep(), this);
			step.end.set(end);
			return step;
		}
	}

	/** Moves a pair of the actor's values from where they stand when the step starts to (endX, endY). */
	public abstract static class PairToStep extends TemporalActorStep {
		/**
		 * The starts are filled in by each subclass's begin, and the ends by the factories or by
		 * copyTo.
		 */
		protected float startX, startY, endX, endY;

		protected abstract void set (Actor actor, float x, float y);

		/**
		 * Moving from (0, 0) to (100, 50), a percent of 0.5 sets (50, 25).
		 */
		@Override
		protected void update (float time, float percent, Actor actor) {
			set(actor, startX + (endX - startX) * percent, startY + (endY - startY) * percent);
		}

		/**
		 * Copies only the ends and the timing; the starts are read again when the copy begins.
		 */
		protected Step copyTo (PairToStep step) {
			step.endX = endX;
			step.endY = endY;
			return copyTiming(step, this);
		}
	}

	public static class MoveToStep extends PairToStep {
		@Override
		protected void begin (Actor actor) {
			startX = actor.getX();
			startY = actor.getY();
		}

		@Override
		protected void set (Actor actor, float x, float y) {
			actor.setPosition(x, y);
		}

		@Override
		public Step getPooledCopy () {
			return moveTo(endX, endY, duration, interpolation);
		}

		@Override
		public Step getCopy () {
			return copyTo(new MoveToStep());
		}
	}

	public static class ScaleToStep extends PairToStep {
		@Override
		protected void begin (Actor actor) {
			// Reads the scale the actor has at the start, so scaleTo(2, 2) on an actor at 0.5 goes
			// from 0.5 to 2.
			startX = actor.getScaleX();
			startY = actor.getScaleY();
		}

		@Override
		protected void set (Actor actor, float x, float y) {
			actor.setScale(x, y);
		}

		@Override
		public Step getPooledCopy () {
			return scaleTo(endX, endY, duration, interpolation);
		}

		@Override
		public Step getCopy () {
			return copyTo(new ScaleToStep());
		}
	}

	/** Moves by (x, y) in all, from wherever the actor stands when the step starts. */
	public static class MoveByStep extends RelativeTemporalStep {
		private float x, y;

		/**
		 * Moves by the share of (x, y) for this update's percentDelta, so any other change made to
		 * the position in between is kept. With x at 100 and a percentDelta of 0.1, the actor
		 * moves 10; the moves add up to (x, y) when the deltas add up to 1.
		 */
		@Override
		protected void updateRelative (float percentDelta, Object object) {
			((Actor)object).moveBy(x * percentDelta, y * percentDelta);
		}

		@Override
		public Step getPooledCopy () {
			return moveBy(x, y, duration, interpolation);
		}

		@Override
		public Step getCopy () {
			MoveByStep step = new MoveByStep();
			// Sets the inherited fields directly, because copyTiming only accepts
			// TemporalActorStep types.
			step.duration = duration;
			step.interpolation = interpolation;
			step.x = x;
			step.y = y;
			return step;
		}
	}

	public static class RemoveStep extends Step {
		private Actor actor;

		/**
		 * Finishes in the frame it runs. It removes the actor it was given if there is one,
		 * otherwise the object it is performed on.
		 */
		@Override
		public boolean perform (float delta, Object object) {
			(actor != null ? actor : (Actor)object).remove();
			return true;
		}

		@Override
		public Step getPooledCopy () {
			return remove(actor);
		}

		@Override
		public Step getCopy () {
			RemoveStep step = new RemoveStep();
			step.actor = actor;
			return step;
		}

		@Override
		public void reset () {
			super.reset();
			// Clears the reference so that a freed step does not keep the actor while it sits in
			// the pool.
			actor = null;
		}
	}

	public static class TouchableStep extends Step {
		private Touchable touchable;

		/**
		 * Acts on the object it is performed on and finishes at once; there is no bound actor to
		 * fall back to.
		 */
		@Override
		public boolean perform (float delta, Object object) {
			((Actor)object).setTouchable(touchable);
			return true;
		}

		@Override
		public Step getPooledCopy () {
			return touchable(touchable);
		}

		@Override
		public Step getCopy () {
			TouchableStep step = new TouchableStep();
			step.touchable = touchable;
			return step;
		}
	}

	public static class VisibleStep extends Step {
		private boolean visible;

		/**
		 * Like TouchableStep, acts on the object it is performed on and finishes in the same
		 * frame.
		 */
		@Override
		public boolean perform (float delta, Object object) {
			((Actor)object).setVisible(visible);
			return true;
		}

		@Override
		public Step getPooledCopy () {
			return visible(visible);
		}

		@Override
		public Step getCopy () {
			VisibleStep step = new VisibleStep();
			step.visible = visible;
			return step;
		}
	}
}
