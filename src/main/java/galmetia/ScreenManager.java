package galmetia;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Shows one registered screen at a time on the stage, with overlay screens on top of it.
 */
public class ScreenManager {
	private final Stage stage;
	private final ObjectMap<Class<? extends Screen>, Screen> screens = new ObjectMap<Class<? extends Screen>, Screen>();
	private final Array<Screen> overlays = new Array<Screen>();
	private Screen current;

	public ScreenManager (Stage stage) {
		this.stage = stage;
	}

	/** Keeps the screen as the one instance of its class, sized to the stage. */
	public void registerScreen (Screen screen) {
		screens.put(screen.getClass(), screen);
		screen.setSize(stage.getWidth(), stage.getHeight());
	}

	/**
	 * Hides and removes the current screen, then shows the registered screen of the type beneath the
	 * overlays; changing to the current screen shows it again.
	 */
	public ScreenManager changeTo (Class<? extends Screen> type, Object data) {
		Screen screen = get(type);
		if (current != null) {
			current.onHide();
			current.remove();
		}
		current = screen;
		if (overlays.size > 0)
			stage.getRoot().addActorBefore(overlays.first(), screen);
		else
			stage.addActor(screen);
		screen.onShow(data);
		return this;
	}

	/** Shows the screen on top of everything; one that is already an overlay moves to the top. */
	public ScreenManager addOverlayScreen (Class<? extends Screen> type, Object data) {
		Screen screen = get(type);
		overlays.removeValue(screen, true);
		overlays.add(screen);
		stage.addActor(screen);
		screen.onShow(data);
		return this;
	}

	/** Hides and removes every overlay; the current screen stays as it is. */
	public ScreenManager clearOverlayScreens () {
		for (Screen overlay : overlays) {
			overlay.onHide();
			overlay.remove();
		}
		overlays.clear();
		return this;
	}

	public Screen getCurrentScreen () {
		return current;
	}

	/** Sizes every registered screen to the stage. */
	public void resize () {
		for (Screen screen : screens.values())
			screen.setSize(stage.getWidth(), stage.getHeight());
	}

	private Screen get (Class<? extends Screen> type) {
		Screen screen = screens.get(type);
		if (screen == null) throw new IllegalArgumentException("Screen not registered: " + type.getName());
		return screen;
	}

	/** A screen: a group the manager shows and hides. */
	public static abstract class Screen extends GroupExt {
		/** Called each time the screen is shown, with the data it was shown with. */
		protected void onShow (Object data) {
		}

		protected void onHide () {
		}
	}
}
