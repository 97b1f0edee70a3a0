/*
 * Base for screens that animate their content in and out. onShow centres contentGroup and reads
 * the show data as a ScreenTransition: Fade fades a full-screen black overlay away, and any other
 * value slides the content up from below. Subclasses call fadeOut or slideDown before leaving, and
 * each runs a callback once its animation ends. setSize keeps the overlay the same size as the
 * screen.
 */
package galrora.screens;

import galrora.App;

import com.badlogic.gdx.math.Interpolation;

import galmetia.GroupExt;
import galmetia.Log;
import galmetia.ScreenManager;
import galmetia.SpriteActor;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public abstract class BaseScreen extends ScreenManager.Screen {
	protected GroupExt contentGroup;

	/**
	 * Black sprite covering the whole screen. Its alpha is animated for fades: fadeIn removes it
	 * when done, and fadeOut leaves it covering the screen.
	 */
	protected final SpriteActor transition = new SpriteActor();

	protected final App app;

	public BaseScreen(App app) {
		this.app = app;
		setTransform(false);

		transition.setRegion(app.assets().blockRegion);
		transition.setColor(0, 0, 0, 1);
	}

	@Override
	protected void onShow(Object data) {
		// Detaches any overlay left over from an earlier fadeOut, so the screen starts uncovered
		// unless fadeIn adds it again.
		transition.remove();
		transition.clearActions();

		if (contentGroup != null) {
			contentGroup.clearActions();
			contentGroup.setPosition((getWidth() / 2f) - (contentGroup.getWidth() / 2f), ((getHeight() / 2f) - (contentGroup.getHeight() / 2f)));
		}

		if (data instanceof ScreenTransition) {
			if (((ScreenTransition) data) == ScreenTransition.Fade) {
				fadeIn();
			}
			else {
				slideUp();
			}
		}
		else {
			Log.error("On show without screen transition");
		}
	}

	@Override
	protected void onHide() {
	}

	public void slideDown(final Runnable callback) {
		contentGroup.setPosition((getWidth() / 2f) - (contentGroup.getWidth() / 2f), ((getHeight() / 2f) - (contentGroup.getHeight() / 2f)));
		contentGroup.clearActions();
		// Moves down one full screen height in 0.3 seconds, then queues the callback on the app
		// stage behind a further wait.
		contentGroup.addStep(Steps.sequence(ActorSteps.yTo(contentGroup.getY() - getHeight(), 0.3f, Interpolation.pow2Out),
				Steps.run(new Runnable() {
					@Override
					public void run() {
						app.stage().addAction(Steps.action(Steps.wait(1, Steps.run(callback))));
					}
				})));
	}

	public void fadeOut(final Runnable callback) {
		// Starts fully transparent and ends opaque, so the callback runs while the screen is
		// hidden.
		transition.getColor().a = 0;
		transition.clearActions();
		transition.addStep(Steps.sequence(ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut),
				Steps.run(callback)));
		addActor(transition);
	}

	private void slideUp() {
		// Starts one screen height below centre, so the yTo below ends exactly centred.
		contentGroup.setPosition((getWidth() / 2f) - (contentGroup.getWidth() / 2f), ((getHeight() / 2f) - (contentGroup.getHeight() / 2f)) - getHeight());
		contentGroup.clearActions();
		contentGroup.addStep(ActorSteps.yTo(contentGroup.getY() + getHeight(), 0.3f, Interpolation.pow2Out));
	}

	private void fadeIn() {
		transition.getColor().a = 1;
		transition.clearActions();
		transition.addStep(Steps.sequence(ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut),
				ActorSteps.remove()));
		addActor(transition);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		transition.setSize(width, height);
	}

	public static enum ScreenTransition {
		Slide, Fade
	}
}
