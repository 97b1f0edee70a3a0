package galmetia.steps;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * A unit of work that is performed over one or more frames on an object (an actor, a timeline),
 * pooled through libGDX's Pools.
 */
public abstract class Step implements Pool.Poolable {
	/** Where the step stands on a Timeline, 0 to 1. */
	public float timelinePosition;

	/** A pooled instance of the type, restarted. */
	public static <T extends Step> T obtain (Class<T> type) {
		T step = Pools.obtain(type);
		step.restart();
		return step;
	}

	/** Performs the step for delta seconds on object; returns true once the step is finished. */
	public abstract boolean perform (float delta, Object object);

	/** Makes the step start over on its next perform. */
	public void restart () {
	}

	public void reset () {
		timelinePosition = 0;
	}

	/** Hands the step back to its pool; do not use it afterwards. */
	public void free () {
		Pools.free(this);
	}

	public abstract Step getPooledCopy ();

	public abstract Step getCopy ();
}
