package galmetia;

import com.badlogic.gdx.scenes.scene2d.Group;

import galmetia.steps.Step;
import galmetia.steps.Steps;

/** A group that takes steps; clearActions() cancels the running ones. */
public class GroupExt extends Group {
	public void addStep (Step step) {
		addAction(Steps.action(step));
	}
}
