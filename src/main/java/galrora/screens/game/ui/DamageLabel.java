/*
 * A pooled floating label that shows a damage value centred on a point, drifts sideways while
 * fading, then removes itself; leaving its parent hands it back to the pool it was built with.
 */
package galrora.screens.game.ui;

import galrora.App;
import galrora.screens.game.player.Side;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;

import galmetia.LabelExt;
import galmetia.Space;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class DamageLabel extends LabelExt{
	
	private final App app;
	private final Pool<DamageLabel> pool;

	public DamageLabel (App app, Pool<DamageLabel> pool) {
		super("0", new Label.LabelStyle(app.assets().smallFont, new Color(1.0f, 1.0f, 1.0f, 1.0f)));
		this.app = app;
		this.pool = pool;
	}

	/**
	 * Packing before positioning lets the centring on x, y use the new text size. The label moves
	 * Space.width(10) over one second, left for Side.Left and right otherwise, fades during the
	 * last 0.5 seconds, then removes itself.
	 */
	public void animate(String value, float x, float y, Side side, Color backgroundColor) {
		this.setText(value);
		this.pack();
		this.setColor(backgroundColor);
		this.getColor().a = 1.0f;
		this.setPosition(x - this.getWidth() / 2.0f, y - this.getHeight() / 2.0f);

		this.clearActions();
		
		int mul = (side == Side.Left)? -1 : 1;

		this.addStep(
				Steps.sequence(
					Steps.parallel(
							ActorSteps.moveBy(Space.width(10f) * mul, 0.0f, 1.0f, Interpolation.circleOut),
							Steps.sequence(
								Steps.delay(0.5f),
								ActorSteps.alphaTo(0.0f, 0.5f, Interpolation.circleOut)
						)
					),
					ActorSteps.remove()
			));
	}
	
	/**
	 * Runs on every detach, including the remove step ending animate, so each finished label
	 * returns to the pool for reuse.
	 */
	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		if (parent == null){
			pool.free(this);
		}
	}

}
