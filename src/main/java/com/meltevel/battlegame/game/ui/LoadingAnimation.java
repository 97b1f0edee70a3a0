/*
 * Shows a "WAITING" label centred in the group, with two black dots orbiting the centre on
 * opposite sides. act advances a phase that wraps every second, and draw turns a radius of half
 * the height by that phase to place the dots each frame.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.meltevel.battlegame.App;
import com.meltevel.utils.TextureRegionExt;

public final class LoadingAnimation extends Group {

	private final Label label;

	private final Vector2 vector = new Vector2();
	/**
	 * Phase in the range 0 to 1, one full cycle per second of delta.
	 */
	private float percent;

	private final App app;

	public LoadingAnimation(App app) {
		this.app = app;

		label = new Label("WAITING", new Label.LabelStyle(app.getAssets().fontSmall, new Color(0, 0, 0, 1)));
		label.setFontScale(0.4f);
		label.pack();

		this.addActor(label);

		this.setTransform(false);
	}

	public void showText() {
		label.setVisible(true);
	}
	public void hideText() {
		label.setVisible(false);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		percent += delta;
		// Example: 0.9 plus a delta of 0.2 gives 1.1, which wraps to 0.1.
		percent %= 1;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		label.setPosition(
			width / 2f - label.getWidth() / 2f,
			height / 2f - label.getHeight() / 2f
		);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		vector.x = 0;
		vector.y = getHeight() / 2f;
		// Vector2.rotate takes degrees, so each dot moves 180 degrees per cycle. Example: phase
		// 0.5 turns (0, h/2) by 90 degrees anticlockwise, placing the dot left of centre.
		vector.rotate(percent * 180);

		TextureRegionExt region = app.getAssets().gameplayUi.dot;

		float width = region.getPrefWidth();
		float height = region.getPrefHeight();

		// Dots are drawn at half their preferred region size.
		width *= 0.5f;
		height *= 0.5f;

		batch.setColor(0, 0, 0, getColor().a * parentAlpha);

		// Adds getX and getY because, with transform off, the batch uses the parent's coordinates.
		batch.draw(region,
			getX() + getWidth() / 2f + vector.x - width / 2f,
			getY() + getHeight() / 2f + vector.y - height / 2f,
			width, height
		);

		vector.x = 0;
		vector.y = getHeight() / 2f;
		// The extra 180 degrees puts the second dot opposite the first.
		vector.rotate(percent * 180 + 180);

		batch.draw(region,
			getX() + getWidth() / 2f + vector.x - width / 2f,
			getY() + getHeight() / 2f + vector.y - height / 2f,
			width, height
		);
	}
}
