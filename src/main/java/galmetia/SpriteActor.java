package galmetia;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import galmetia.resources.TextureRegionExt;

/** An actor that draws one region, tinted by its colour and turned about its origin. */
public class SpriteActor extends ActorExt {
	private TextureRegionExt region;

	/** Shows the region at its preferred size. */
	public void setRegion (TextureRegionExt region) {
		this.region = region;
		setSize(region.getWidth(), region.getHeight());
	}

	public TextureRegionExt getRegion () {
		return region;
	}

	/** Sizes the actor to its region's preferred size times scale. */
	public void setSizeScale (float scale) {
		setSize(region.getWidth() * scale, region.getHeight() * scale);
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		if (region == null) return;
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}
