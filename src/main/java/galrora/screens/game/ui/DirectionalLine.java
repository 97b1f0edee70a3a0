/*
 * Draws a dotted line of pooled dot sprites from an origin toward a point, each dot looping a
 * short step along the line so the dots appear to march. setLineThickness must be called before
 * begin, since dot size and spacing both come from the thickness. Every begin call frees the
 * previous dots to the pool and builds a fresh set.
 */
package galrora.screens.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import galmetia.GroupExt;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class DirectionalLine extends GroupExt {
	
	private final TextureRegionExt dotRegion;
	
	private float thickness;

	public DirectionalLine(TextureRegionExt dotRegion) {
		this.dotRegion = dotRegion;
		this.setTransform(false);
		this.setTouchable(Touchable.disabled);
	}
	
	private final Pool<SpriteActor> dotPool = new Pool<SpriteActor>(){
		@Override
		protected SpriteActor newObject() {
			return new SpriteActor();
		}
	};

	private final Vector2 tmpVector = new Vector2();
	private final Array<SpriteActor> dots = new Array<SpriteActor>();

	public void setLineThickness(float thickness){
		this.thickness = thickness;
	}

	public void begin(float origX, float origY, float x, float y) {

		for(int i= 0; i< dots.size ; ++i){
			SpriteActor dot = dots.get(i);
			dot.remove();
			dot.clearActions();
			dotPool.free(dot);
		}
		dots.clear();

		float dx = x - origX;
		float dy = y - origY;

		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		// Dots are spaced two thicknesses apart: thickness 5 over a distance of 100 gives count 10
		// and a step fullDist of 10. A distance under two thicknesses gives count 0, and then no
		// dot is built.
		int count = (int) (dist / thickness / 2.0f);

		float fullDist = dist / count;
		// limit(1) shrinks the offset to unit length whenever it is longer than 1, which turns it
		// into the direction of the line.
		tmpVector.set(dx, dy).limit(1.0f);

		SpriteActor dot;
		
		for (int i = 0; i < count; ++i) {
			dot = dotPool.obtain();
			dot.setRegion(dotRegion);
			dot.setColor(Color.BLACK);
			dot.setSize(thickness, thickness);
			dot.setPosition(
					tmpVector.x * fullDist * i + origX - dot.getWidth() / 2.0f,
					tmpVector.y * fullDist * i + origY - dot.getHeight() / 2.0f
					);

			// The last dot fades out while stepping forward, then snaps back opaque, so the tip
			// flickers. Every other dot steps one spacing forward in 0.15 s and jumps back to the
			// start position captured when the step was built.
			if (i == count - 1){
				dot.addStep(
						Steps.repeat(
							Steps.sequence(
								Steps.parallel(
									ActorSteps.moveBy(tmpVector.x * fullDist, tmpVector.y * fullDist, 0.15f),
									ActorSteps.alphaTo(0.0f, 0.15f)
								),
								Steps.parallel(
									ActorSteps.moveTo(dot.getX(), dot.getY()),
									ActorSteps.alphaTo(1.0f)
								)
							)
						)		
					);
			}
			else{

				dot.addStep(
						Steps.repeat(
							Steps.sequence(
								ActorSteps.moveBy(tmpVector.x * fullDist, tmpVector.y * fullDist, 0.15f),
								ActorSteps.moveTo(dot.getX(), dot.getY())
							)
						)		
				);
			}
			dots.add(dot);
			this.addActor(dot);
		}
	}
}
