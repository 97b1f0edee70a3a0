/*
 * Advances a position by timeScale times positionDelta and clamps it to 0..1. It then fires the
 * timeline steps crossed by that move and returns the position mapped through the optional
 * interpolation. Steps run backward when timeScale is negative and forward otherwise, and loops
 * come from jump or turn steps placed at the ends.
 */
package galmetia.playback;

import com.badlogic.gdx.math.Interpolation;
import galmetia.steps.Steps;

public class Playback extends Timeline {
	private boolean play;
	private Interpolation interpolation;
	private float timeScale;
	private float position;

	public Playback () {
		this(true, 1);
	}

	public Playback (boolean play) {
		this(play, 1);
	}

	public Playback (float timeScale) {
		this(true, timeScale);
	}

	public Playback (boolean play, float timeScale) {
		this.play = play;
		this.timeScale = timeScale;
	}

	public Playback addLoop () {
		// The jump to 0 sits at 1, so it fires on the forward move that reaches 1.
		addStep(1, Steps.repeat(PlaybackSteps.jump(0)));
		return this;
	}

	public Playback addReversedLoop () {
		// Turns at both ends negate timeScale on arrival, reversing motion at 0 and at 1.
		addStep(0, Steps.repeat(PlaybackSteps.turn()));
		addStep(1, Steps.repeat(PlaybackSteps.turn()));
		return this;
	}

	public void setPlay (boolean play) {
		this.play = play;
	}

	public boolean togglePlay() {
		play = !play;
		return play;
	}
	
	public boolean isPlaying () {
		return play;
	}

	public void setInterpolation (Interpolation interpolation) {
		this.interpolation = interpolation;
	}

	public Interpolation getInterpolation () {
		return interpolation;
	}

	public void setTimeScale (float timeScale) {
		this.timeScale = timeScale;
	}

	public float getTimeScale () {
		return timeScale;
	}

	public void setPosition (float position) {
		this.position = position;
	}

	/** If interpolation is present, returns interpolated position. Else position value itself. */
	public float getPosition () {
		return interpolation != null ? interpolation.apply(position) : position;
	}

	public float step (float deltaTime, float positionDelta) {
		float cPosition;
		// While paused, position stays put and no steps run.
		if (!play) {
			cPosition = interpolation != null ? interpolation.apply(position) : position;
		} else {
			// Update position.
			float lastPosition = position;
			// For example, timeScale 2 with delta 0.1 moves 0.5 to 0.7, while from 0.95 it reaches
			// 1.15 and clamps to 1.
			position += timeScale * positionDelta;

			// Check bounds.
			if (position < 0)
				position = 0;
			else if (position > 1)
				position = 1;

			// Check if position changed.
			if (position == lastPosition) {
				// Nothing to do.
				cPosition = interpolation != null ? interpolation.apply(position) : position;
			} else {
				// Captured before steps run, so a jump or turn fired now shows only in the next
				// call's result.
				cPosition = position;

				// Execute backward.
				if (timeScale < 0)
					stepBackward(deltaTime, lastPosition, position);

				// Execute forward.
				else
					stepForward(deltaTime, lastPosition, position);

				if (interpolation != null)
					cPosition = interpolation.apply(cPosition);
			}
		}
		return cPosition;
	}
}
