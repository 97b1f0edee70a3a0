/*
 * A libGDX texture region carrying a preferred width and height kept apart from its pixel bounds,
 * plus an int-metrics flag and a preferred color. Only the copy constructors seed the size.
 */
package galmetia.resources;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Adds more properties to {@link TextureRegion}. */
public final class TextureRegionExt extends TextureRegion {
	private float prefWidth;
	private float prefHeight;
	private boolean usesIntMetrics;
	private Color prefColor;

	public TextureRegionExt () {
		super();
	}

	/**
	 * Seeds the preferred size from the source's pixel size. A TextureRegionExt held in a
	 * TextureRegion variable also lands here, because the overload is chosen by static type.
	 */
	public TextureRegionExt (TextureRegion region) {
		super(region);
		if (region != null) {
			prefWidth = region.getRegionWidth();
			prefHeight = region.getRegionHeight();
		}
	}

	/**
	 * Copies the source's preferred size but not its int-metrics flag or color.
	 */
	public TextureRegionExt (TextureRegionExt region) {
		super(region);
		if (region != null) {
			prefWidth = region.getWidth();
			prefHeight = region.getHeight();
		}
	}

	public void setWidth (float prefWidth) {
		this.prefWidth = prefWidth;
	}

	public float getWidth () {
		return prefWidth;
	}

	public void setHeight (float prefHeight) {
		this.prefHeight = prefHeight;
	}

	public float getHeight () {
		return prefHeight;
	}

	public void setSize (float prefWidth, float prefHeight) {
		this.prefWidth = prefWidth;
		this.prefHeight = prefHeight;
	}

	/** Multiplies the preferred width and height by s. */
	public TextureRegionExt scale (float s) {
		// For example, 64 by 32 scaled by 0.5 becomes 32 by 16, with the pixel bounds untouched.
		prefWidth *= s;
		prefHeight *= s;
		return this;
	}

	public void setUsesIntMetrics (boolean usesIntMetrics) {
		this.usesIntMetrics = usesIntMetrics;
	}

	public boolean getUsesIntMetrics () {
		return usesIntMetrics;
	}

	public void setPrefColor (Color prefColor) {
		this.prefColor = prefColor;
	}

	public Color getPrefColor () {
		return prefColor;
	}
}
