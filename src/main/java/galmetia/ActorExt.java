package galmetia;

import com.badlogic.gdx.scenes.scene2d.Actor;

import galmetia.steps.Step;
import galmetia.steps.Steps;

/** An actor that takes steps; clearActions() cancels the running ones. */
public class ActorExt extends Actor {
	public void addStep (Step step) {
		addAction(Steps.action(step));
	}
}
