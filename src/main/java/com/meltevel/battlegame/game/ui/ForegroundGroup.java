/*
 * Draws its children as a foreground layer through ForegroundUiRenderer.render, at full parent
 * alpha, without a transform and without taking touch input.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.meltevel.battlegame.game.render.ForegroundUiRenderer;

public final class ForegroundGroup extends Group implements ForegroundUiRenderer {

	protected ForegroundGroup() {
		this.setTransform(false);
		this.setTouchable(Touchable.disabled);
	}

	@Override
	public void render(Batch batch) {
		// Calls Group.draw directly with alpha 1 so the layer does not depend on a parent's alpha.
		super.draw(batch, 1);
	}

	@Override
	public Actor getActor() {
		return this;
	}
}
