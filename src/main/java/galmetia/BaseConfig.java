package galmetia;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/** The store addresses of the application, built from its Android package name. */
public abstract class BaseConfig {
	private static String packageName;

	protected BaseConfig () {
	}

	protected static void init (String androidPackageName) {
		packageName = androidPackageName;
	}

	/** The store page to rate the game on: the store app on Android, the web page elsewhere. */
	public static String rateUrl () {
		if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android)
			return "market://details?id=" + packageName;
		return shareUrl();
	}

	/** The web address of the game's store page. */
	public static String shareUrl () {
		return "https://play.google.com/store/apps/details?id=" + packageName;
	}
}
