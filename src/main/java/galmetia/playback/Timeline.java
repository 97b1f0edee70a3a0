package galmetia.playback;

import com.badlogic.gdx.utils.Array;
import galmetia.steps.Step;

import java.util.Comparator;

public class Timeline {
	public static final Comparator<Step> STEP_COMPARATOR = new Comparator<Step>() {
		@Override
		public int compare (Step s1, Step s2) {
			// Steps are kept ordered by timeline position so the step loops can stop early.
			return Float.compare(s1.timelinePosition, s2.timelinePosition);
		}
	};

	private final Array<Step> steps = new Array();

	public Array<Step> getSteps () {
		return steps;
	}

	public void update () {
		steps.sort(STEP_COMPARATOR);
	}

	/** Adds 'step' to the timeline at time position.
	 * @param position From 0 to 1, though it may be beyond this range. */
	public void addStep (float position, Step step) {
		// The array is re-sorted on every add; update() re-sorts after positions are changed
		// directly.
		step.timelinePosition = position;
		steps.add(step);

		steps.sort(STEP_COMPARATOR);
	}

	/** Returns true if 'step' is present in the timeline. */
	public boolean hasStep (Step step) {
		return steps.contains(step, true);
	}

	/** Removes 'step' from timeline. */
	public void removeStep (Step step) {
		// The step is freed even if it is not in this timeline.
		step.free();
		steps.removeValue(step, true);
	}

	/** Removes all steps from the timeline. */
	public void clearSteps () {
		for (Step step : steps)
			step.free();
		steps.clear();
	}

	/** Returns the number of steps present at position in the timeline. */
	public int stepCountAtPosition (float position) {
		int count = 0;
		for (Step step : steps) {
			float stepPos = step.timelinePosition;
			// Exact float equality; a step at 0.30000001 does not count at 0.3.
			if (stepPos == position)
				count++;
			else if (stepPos > position)
				break;
		}
		return count;
	}

	/** Removes all the steps at position from the timeline. */
	public void clearPosition (float position) {
		Array<Step> steps = this.steps;
		for (int i = 0, n = steps.size; i < n; i++) {
			float stepPos = steps.get(i).timelinePosition;
			if (stepPos == position) {
				// Removing shifts later items down, so the index and bound are decremented to
				// visit the next one.
				steps.removeIndex(i).free();
				i--;
				n--;
			} else if (stepPos > position)
				break;
		}
	}

	/** Removes all the steps inside position-to-position interval from the timeline. */
	public void clearInterval (float min, float max) {
		Array<Step> steps = this.steps;
		for (int i = 0, n = steps.size; i < n; i++) {
			float stepPos = steps.get(i).timelinePosition;
			if (stepPos > max)
				break;
			else if (stepPos >= min) {
				steps.removeIndex(i).free();
				i--;
				n--;
			}
		}
	}

	/** Executes any steps with a timeline position after 'last' and up to 'current'.
	 * Successfully performed steps ({@link Step#perform(float, Object)} returns true) are removed from the timeline and
	 * freed. */
	public void stepForward (float deltaTime, float last, float current) {
		Array<Step> steps = this.steps;
		for (int i = 0, n = steps.size; i < n; i++) {
			Step step = steps.get(i);
			float stepPos = step.timelinePosition;
			if (stepPos > current)
				break;
			else if (stepPos > last && step.perform(deltaTime, this)) {
				steps.removeIndex(i).free();
				i--;
				n--;
			}
		}
	}

	/** Executes any steps with a timeline position before 'last' and down to 'current'. This happens in
	 * reverse order.<br>
	 * Successfully performed steps ({@link Step#perform(float, Object)} returns true) are removed from the timeline and
	 * freed. */
	public void stepBackward (float deltaTime, float last, float current) {
		Array<Step> steps = this.steps;
		for (int i = steps.size - 1; i >= 0; i--) {
			Step step = steps.get(i);
			float stepPos = step.timelinePosition;
			if (stepPos < current)
				break;
			else if (stepPos < last && step.perform(deltaTime, this))
				steps.removeIndex(i).free();
		}
	}
}
