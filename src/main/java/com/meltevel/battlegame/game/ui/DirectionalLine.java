/*
 * Draws an animated dotted line from a source point to a destination with pooled dot sprites.
 * begin returns the previous dots to the pool, then spaces new dots two thicknesses apart along
 * the line. Each dot repeatedly slides one gap forward and snaps back, which reads as marching;
 * the last dot also fades so nothing passes the end. Call setLineThickness before begin, since dot
 * count and size come from it.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class DirectionalLine extends Group {

	private final Pool<SpriteActor> dotPool = new Pool<SpriteActor>() {
		@Override
		protected SpriteActor newObject() {
			return new SpriteActor();
		}
	};
	private final Vector2 tmpVector = new Vector2();
	private final Array<SpriteActor> dots = new Array<SpriteActor>();

	private final TextureRegionExt dotRegion;
	private float thickness;

	public DirectionalLine(TextureRegionExt dotRegion) {
		this.dotRegion = dotRegion;

		this.setTransform(false);
		this.setTouchable(Touchable.disabled);
	}

	public void setLineThickness(float thickness) {
		this.thickness = thickness;
	}

	public void begin(
		float srcX, float srcY,
		float dstX, float dstY
	) {
		// Removing, stopping and freeing each old dot lets the pool hand it out again below.
		for (int i = 0; i < dots.size; i++) {
			SpriteActor dot = dots.get(i);

			dot.remove();
			dot.clearActions();
			dotPool.free(dot);
		}
		dots.clear();

		float distanceX = dstX - srcX;
		float distanceY = dstY - srcY;

		float length = (float)Math.sqrt(distanceX * distanceX + distanceY * distanceY);

		// Example: length 100 and thickness 5 give 100 / 5 / 2 = 10 dots with a gap of 10.
		int dots = (int)(length / thickness / 2f);

		float gap = length / dots;

		// limit(1) cuts a longer vector down to unit length, so it serves as the direction of
		// travel.
		tmpVector.set(distanceX, distanceY).limit(1);

		for (int i = 0; i < dots; i++) {
			SpriteActor dot = dotPool.obtain();

			dot.setRegion(dotRegion);
			dot.setColor(Color.BLACK);
			dot.setSize(thickness, thickness);
			// Dot i is centred i gaps from the source, so the last dot starts one gap short of the
			// destination.
			dot.setPosition(
				srcX + gap * i * tmpVector.x - dot.getWidth() / 2f,
				srcY + gap * i * tmpVector.y - dot.getHeight() / 2f
			);

			// The end dot fades while it moves its last gap to the destination, then jumps back
			// fully opaque.
			if (i == dots - 1) {
				dot.addAction(Steps.action(Steps.repeat(Steps.sequence(
					Steps.parallel(
						ActorSteps.moveBy(gap * tmpVector.x, gap * tmpVector.y, 0.15f),
						ActorSteps.alphaTo(0, 0.15f)

					),
					Steps.parallel(
						ActorSteps.moveTo(dot.getX(), dot.getY()),
						ActorSteps.alphaTo(1)
					)
				))));
			} else {
				// moveTo reuses the start position taken when the step is built, so each cycle
				// returns the dot to its own slot.
				dot.addAction(Steps.action(Steps.repeat(Steps.sequence(
					ActorSteps.moveBy(gap * tmpVector.x, gap * tmpVector.y, 0.15f),
					ActorSteps.moveTo(dot.getX(), dot.getY())
				))));
			}

			this.dots.add(dot);
			this.addActor(dot);
		}
	}
}
