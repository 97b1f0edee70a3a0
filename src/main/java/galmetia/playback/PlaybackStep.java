/*
 * Base for steps acting on a Playback, bound up front or given when performed.
 */
package galmetia.playback;

import galmetia.steps.TypeStep;

public abstract class PlaybackStep extends TypeStep<Playback> {

	public PlaybackStep () {
		this(null);
	}

	public PlaybackStep (Playback playback) {
		super(playback);
	}
}
