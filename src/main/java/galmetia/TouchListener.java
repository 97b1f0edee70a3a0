package galmetia;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/** Calls touched() when the actor is pressed and untouched() when it is let go. */
public class TouchListener extends InputListener {
	@Override
	public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
		touched();
		return true;
	}

	@Override
	public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
		untouched();
	}

	public void touched () {
	}

	public void untouched () {
	}
}
