/*
 * Floating text that reports damage: animate sets the text and colour, centres the label on the
 * given point, drifts it sideways and fades it, then removes it. Removal comes through
 * setParent(null), which hands the label back to its pool for reuse.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class DamageLabel extends Label {

	private final App app;
	private final Pool<DamageLabel> pool;

	public DamageLabel(App app, Pool<DamageLabel> pool) {
		// Starts as white "0"; every animate call replaces text and colour.
		super("0", new Label.LabelStyle(app.getAssets().fontSmall, new Color(1, 1, 1, 1)));

		this.app = app;
		this.pool = pool;
	}

	public void animate(String text, float x, float y, Side side, Color color) {
		setText(text);
		pack();
		setColor(color);
		// Alpha is forced to 1 because a pooled label comes back faded to 0.
		getColor().a = 1;
		setPosition(
			x - getWidth() / 2f,
			y - getHeight() / 2f
		);

		clearActions();

		// Over one second it drifts 10 wpercent units, left for Side.Left and right otherwise. The
		// fade runs from 0.5 s to 1 s, then the label removes itself.
		this.addAction(Steps.action(Steps.sequence(
			Steps.parallel(
				ActorSteps.moveBy((side == Side.Left ? -1 : 1) * app.wpercent() * 10f, 0, 1f, Interpolation.circleOut),
				Steps.sequence(
					Steps.delay(0.5f),
					ActorSteps.alphaTo(0f, 0.5f, Interpolation.circleOut)
				)
			),
			ActorSteps.remove()
		)));
	}

	@Override
	public void setParent(Group parent) {
		super.setParent(parent);

		// scene2d detaches an actor by calling setParent(null), so each removal frees the label to
		// the pool.
		if (parent == null) {
			pool.free(this);
		}
	}
}
