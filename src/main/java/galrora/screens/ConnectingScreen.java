/*
 * Waiting screen shown during a multiplayer connection, with a background, a looping connection
 * animation and a back button. The back button leaves the active multiplayer session and sets
 * app.activeMultiplayer to null. It then fades to black, restores the menu music and switches to
 * the armory screen with a fade. setSize centres the animation and puts the button near the
 * bottom.
 */
package galrora.screens;

import galrora.App;
import galrora.screens.shared.AnimatedTouchListener;

import com.badlogic.gdx.graphics.Color;

import galmetia.SkeletonActor;
import galmetia.SkeletonAnimation;
import galmetia.Space;
import galmetia.SpriteActor;

public final class ConnectingScreen extends BaseScreen {
	private final SpriteActor background = new SpriteActor();
	private final SkeletonActor animation = new SkeletonActor();
	private final SpriteActor backButton = new SpriteActor();

	public ConnectingScreen(final App app) {
		super(app);

		background.setRegion(app.assets().gameplayBackgroundRegion);
		backButton.setRegion(app.assets().backButtonRegion);

		animation.setSkeleton(app.assets().connectionSkeleton.getInstance());
		animation.setAnimation(new SkeletonAnimation(app.assets().connection_animationAnimation));
		// Loops so the animation keeps playing for however long the connection takes.
		animation.getAnimation().getPlayback().addLoop();

		backButton.addListener(new AnimatedTouchListener(backButton) {
			@Override
			public void touched() {
				super.touched();
				app.audioPlayer().playClick();
			}

			@Override
			public void performAction() {
				// The session is left before the fade starts, so it is already gone while the
				// overlay animates.
				app.activeMultiplayer.leave();
				app.activeMultiplayer = null;

				fadeOut(new Runnable() {
					@Override
					public void run() {
						app.audioPlayer().activateMenuMusic();
						app.screenManager().clearOverlayScreens().changeTo(ArmoryScreen.class, ScreenTransition.Fade);
					}
				});
			}
		});

		addActor(background);
		addActor(animation);
		addActor(backButton);
	}

	@Override
	protected void onShow(Object data) {
		super.onShow(data);
		// The background tint is reset to opaque white on every show.
		background.setColor(Color.WHITE);
		background.getColor().a = 1;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		background.setSize(width, height);
		animation.setPosition(width / 2f, height / 2f);
		backButton.setPosition((width / 2f) - (backButton.getWidth() / 2f), Space.height(5));
	}
}
