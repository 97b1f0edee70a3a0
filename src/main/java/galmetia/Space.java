package galmetia;

import com.badlogic.gdx.Gdx;

/** Lengths in percent of the screen: width(10) is a tenth of the screen width. */
public final class Space {
	private Space () {
	}

	public static float width () {
		return width(1);
	}

	public static float width (float percent) {
		return Gdx.graphics.getWidth() * percent / 100f;
	}

	public static float height () {
		return height(1);
	}

	public static float height (float percent) {
		return Gdx.graphics.getHeight() * percent / 100f;
	}
}
