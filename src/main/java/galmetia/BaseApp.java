package galmetia;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import galmetia.resources.Resolution;
import galmetia.thirdparty.ShareInterface;

/**
 * The application base: a stage in screen pixels that takes the input, the screen manager, the
 * smoothed frame time and the platform's share service.
 */
public abstract class BaseApp extends ApplicationAdapter {
	public final ShareInterface share;
	public final DeltaTime deltaTime = new DeltaTime(5);
	protected Stage stage;
	protected ScreenManager screenManager;
	private Resolution resolution;

	public BaseApp (Backend backend) {
		share = backend.share;
		// The application's BaseConfig subclass, named Config beside the application class, sets
		// the package name in its static initializer; BaseConfig's inherited static methods would
		// not run it.
		try {
			Class.forName(getClass().getPackage().getName() + ".Config", true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			// an application without a Config
		}
	}

	@Override
	public void create () {
		resolution = Resolution.XHDPI;
		stage = new Stage(new ScreenViewport(), new PolygonSpriteBatch());
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
		screenManager = new ScreenManager(stage);
	}

	@Override
	public void render () {
		deltaTime.update();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(deltaTime.get());
		stage.draw();
	}

	@Override
	public void resize (int width, int height) {
		stage.getViewport().update(width, height, true);
		screenManager.resize();
	}

	@Override
	public void dispose () {
		stage.dispose();
		stage.getBatch().dispose();
	}

	public Stage stage () {
		return stage;
	}

	public ScreenManager screenManager () {
		return screenManager;
	}

	public Resolution resolution () {
		return resolution;
	}
}
