/*
 * A group that neither transforms nor takes touches, drawn at full parent alpha when the
 * foreground renderer calls render, and returned as the actor to place in the scene.
 */
package galrora.screens.game.ui;

import galrora.screens.game.render.ForegroundUiRenderer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import galmetia.GroupExt;

public final class ForegroundGroup extends GroupExt implements ForegroundUiRenderer {

	protected ForegroundGroup() {
		this.setTransform(false);
		this.setTouchable(Touchable.disabled);
	}

	@Override
	public void render(Batch batch) {
		this.draw(batch, 1.0f);
	}

	@Override
	public Actor getActor() {
		return this;
	}

}
