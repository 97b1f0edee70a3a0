package galmetia.resources;

import com.badlogic.gdx.Gdx;

/**
 * A set of textures drawn for one screen size; name is its folder under textures/ and fonts/.
 */
public final class Resolution {
	/** Drawn for screens 720 pixels high. */
	public static final Resolution XHDPI = new Resolution("xhdpi", 720);

	public final String name;
	private final float screenHeight;

	private Resolution (String name, float screenHeight) {
		this.name = name;
		this.screenHeight = screenHeight;
	}

	/** The factor from this resolution's pixels to the current screen's pixels. */
	public float getScale () {
		return Gdx.graphics.getHeight() / screenHeight;
	}
}
