/*
 * A step that hands its subclass a typed target: the bound object if set, else the performer's
 * object cast to T.
 */
package galmetia.steps;

public abstract class TypeStep<T> extends Step {
	protected T object;

	public TypeStep () {
		this(null);
	}

	public TypeStep (T object) {
		this.object = object;
	}

	public void setObject (T object) {
		this.object = object;
	}

	public T getObject () {
		return object;
	}

	public boolean perform (float delta, Object object) {
		// The cast is unchecked, so an unbound PlaybackStep fired by a Playback gets that
		// Playback, since Timeline passes itself.
		return this.object != null ? perform(delta, object, this.object) : perform(delta, object, (T)object);
	}

	/** @param object May be null. */
	protected abstract boolean perform (float delta, Object rawObject, T object);

	public void reset () {
		super.reset();
		object = null;
	}
}
