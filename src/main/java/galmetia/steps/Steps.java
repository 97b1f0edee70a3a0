package galmetia.steps;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;

/** Factories for the general steps, and the bridge from a step to a scene2d Action. */
public final class Steps {
	private Steps () {
	}

	/** An action that performs the step on its actor each frame and frees it once finished. */
	public static Action action (final Step step) {
		return new Action() {
			private boolean done;

			@Override
			public boolean act (float delta) {
				if (done) return true;
				done = step.perform(delta, getActor());
				if (done) step.free();
				return done;
			}
		};
	}

	/** Performs the steps one after another; a finished step hands over within the same frame. */
	public static Step sequence (Step... steps) {
		return Step.obtain(Sequence.class).set(steps);
	}

	/** Performs the steps together and finishes when all have finished. */
	public static Step parallel (Step... steps) {
		return Step.obtain(Parallel.class).set(steps);
	}

	/** Waits the given seconds. */
	public static Step delay (float seconds) {
		Delay delay = Step.obtain(Delay.class);
		delay.setDuration(seconds);
		return delay;
	}

	/** Waits the given seconds, then performs the step. */
	public static Step delay (float seconds, Step step) {
		return sequence(delay(seconds), step);
	}

	/** Runs the runnable once; a null runnable does nothing. */
	public static Step run (Runnable runnable) {
		Run run = Step.obtain(Run.class);
		run.runnable = runnable;
		return run;
	}

	/** Performs the step again each time it finishes, forever. */
	public static Step repeat (Step step) {
		return Step.obtain(Repeat.class).set(step);
	}

	/** Lets the given number of frames pass, then performs the step. */
	public static Step wait (int frames, Step step) {
		Wait wait = Step.obtain(Wait.class);
		wait.frames = frames;
		return wait.set(step);
	}

	public static FloatStep _float (float from, float to, float duration, Interpolation interpolation, FloatStep.Listener listener) {
		return FloatStep.obtain(from, to, duration, interpolation, listener);
	}

	private static Step[] copies (Array<Step> steps, boolean pooled) {
		Step[] copies = new Step[steps.size];
		for (int i = 0; i < steps.size; i++)
			copies[i] = pooled ? steps.get(i).getPooledCopy() : steps.get(i).getCopy();
		return copies;
	}

	/** Base of the steps that hold children; freeing it frees them. */
	public abstract static class Group extends Step {
		protected final Array<Step> steps = new Array<Step>();

		protected Group set (Step... steps) {
			this.steps.addAll(steps);
			return this;
		}

		@Override
		public void restart () {
			for (Step step : steps)
				step.restart();
		}

		@Override
		public void free () {
			for (Step step : steps)
				step.free();
			steps.clear();
			super.free();
		}

		@Override
		public void reset () {
			super.reset();
			steps.clear();
		}
	}

	public static class Sequence extends Group {
		private int index;

		@Override
		public boolean perform (float delta, Object object) {
			while (index < steps.size) {
				if (!steps.get(index).perform(delta, object)) return false;
				index++;
				delta = 0;
			}
			return true;
		}

		@Override
		public void restart () {
			super.restart();
			index = 0;
		}

		@Override
		public Step getPooledCopy () {
			return sequence(copies(steps, true));
		}

		@Override
		public Step getCopy () {
			return new Sequence().set(copies(steps, false));
		}
	}

	public static class Parallel extends Group {
		private final Array<Step> finished = new Array<Step>();

		@Override
		public boolean perform (float delta, Object object) {
			for (int i = 0; i < steps.size; i++) {
				Step step = steps.get(i);
				if (!finished.contains(step, true) && step.perform(delta, object)) finished.add(step);
			}
			return finished.size == steps.size;
		}

		@Override
		public void restart () {
			super.restart();
			finished.clear();
		}

		@Override
		public Step getPooledCopy () {
			return parallel(copies(steps, true));
		}

		@Override
		public Step getCopy () {
			return new Parallel().set(copies(steps, false));
		}
	}

	public static class Delay extends TemporalStep {
		@Override
		protected void update (float delta, float percent, Object object) {
		}

		@Override
		public Step getPooledCopy () {
			return delay(duration);
		}

		@Override
		public Step getCopy () {
			Delay delay = new Delay();
			delay.setDuration(duration);
			return delay;
		}
	}

	public static class Run extends Step {
		private Runnable runnable;

		@Override
		public boolean perform (float delta, Object object) {
			if (runnable != null) runnable.run();
			return true;
		}

		@Override
		public Step getPooledCopy () {
			return run(runnable);
		}

		@Override
		public Step getCopy () {
			Run run = new Run();
			run.runnable = runnable;
			return run;
		}

		@Override
		public void reset () {
			super.reset();
			runnable = null;
		}
	}

	/** Its one child is the first of its group. */
	public static class Repeat extends Group {
		@Override
		public boolean perform (float delta, Object object) {
			if (steps.first().perform(delta, object)) steps.first().restart();
			return false;
		}

		@Override
		public Step getPooledCopy () {
			return repeat(steps.first().getPooledCopy());
		}

		@Override
		public Step getCopy () {
			return new Repeat().set(steps.first().getCopy());
		}
	}

	public static class Wait extends Group {
		private int frames, passed;

		@Override
		public boolean perform (float delta, Object object) {
			if (passed < frames) {
				passed++;
				return false;
			}
			return steps.first().perform(delta, object);
		}

		@Override
		public void restart () {
			super.restart();
			passed = 0;
		}

		@Override
		public Step getPooledCopy () {
			return Steps.wait(frames, steps.first().getPooledCopy());
		}

		@Override
		public Step getCopy () {
			Wait wait = new Wait();
			wait.frames = frames;
			return wait.set(steps.first().getCopy());
		}
	}
}
