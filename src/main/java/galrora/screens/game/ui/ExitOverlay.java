/*
 * A confirmation overlay for leaving a match: a dimmed full-size background under a message box
 * with yes and no buttons. begin must run with the game listener before display; it builds the
 * text from the tutorial flag and reward, shrinks it to fit, and animates the box in from the
 * top-right corner. Yes stops the tick sound and calls onLeave on the listener; no plays the intro
 * in reverse, then removes the overlay from its parent.
 */
package galrora.screens.game.ui;

import galrora.App;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.TouchListener;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class ExitOverlay extends GroupExt {

	private final App app;
	private final SpriteActor background = new SpriteActor();
	private final SpriteActor messageBox = new SpriteActor();
	private final SpriteActor yesButton = new SpriteActor();
	private final SpriteActor noButton = new SpriteActor();

	private final LabelExt message;

	private final GroupExt messageBoxGroup = new GroupExt();

	private GameUi.Listener listener;

	public ExitOverlay(final App app) {
		this.app = app;

		background.setRegion(app.assets().blockRegion);
		background.setColor(Color.BLACK);
		messageBox.setRegion(app.assets().messageBoxRegion);
		yesButton.setRegion(app.assets().messageBoxYesENRegion);
		noButton.setRegion(app.assets().messageBoxNoENRegion);
		messageBox.setSizeScale(1.25f);

		// This text only gives the label a first size and vertical position; begin replaces it on
		// every call.
		message = new LabelExt("If you leave now, you will not get any rewards.\nAre you sure you want to exit?", 
				new Label.LabelStyle(app.assets().smallFont, new Color(1.0f, 1.0f, 1.0f, 1.0f)));
		message.setCustomPackingEnabled(false);
		message.setFontScale(0.5f);
		message.pack();

		this.addActor(background);
		this.addActor(messageBoxGroup);

		messageBoxGroup.addActor(messageBox);
		messageBoxGroup.addActor(yesButton);
		messageBoxGroup.addActor(noButton);
		messageBoxGroup.addActor(message);

		// The group takes the size of the message box after its 1.25 scale, so button and text
		// positions are relative to the enlarged box.
		messageBoxGroup.setSize(messageBox.getWidth(), messageBox.getHeight());

		message.setAlignment(Align.center);
		message.setPosition(messageBoxGroup.getWidth() / 2.0f - message.getWidth() / 2.0f, messageBoxGroup.getHeight() - message.getHeight() - Space.height(2.0f));

		// The yes button ends at 40% of the box width and no starts at 60%, leaving a gap around
		// the middle.
		yesButton.setPosition(messageBoxGroup.getWidth() * 0.4f - yesButton.getWidth(), Space.height(4.0f));
		yesButton.setSizeScale(1.25f);
		noButton.setPosition(messageBoxGroup.getWidth() * 0.6f, Space.height(4.0f));
		noButton.setSizeScale(1.25f);


		this.setTransform(false);

		yesButton.addListener(new TouchListener(){
			@Override
			public void touched() {
				app.audioPlayer().stopTick();
				app.audioPlayer().playClick();
				listener.onLeave();
			}
		});

		noButton.addListener(new TouchListener(){
			@Override
			public void touched() {
				app.audioPlayer().playClick();
				// Fades the background to transparent and shrinks the box back toward the
				// top-right corner before removing the whole overlay.
				background.clearActions();
				background.addStep(ActorSteps.alphaTo(0.0f, 0.3f, Interpolation.circleOut));
				messageBoxGroup.clearActions();
				messageBoxGroup.addStep(
						Steps.sequence(
								Steps.parallel(
										ActorSteps.scaleTo(0.0f, 0.0f, 0.3f, Interpolation.circleOut),
										ActorSteps.alphaTo(0.0f, 0.3f, Interpolation.circleOut),
										ActorSteps.moveTo(ExitOverlay.this.getWidth(), ExitOverlay.this.getHeight(), 0.3f, Interpolation.circleOut)
								),
								ActorSteps.remove(ExitOverlay.this)
						)
				);
			}
		});
	}

	/**
	 * The background is stretched over the whole overlay so it dims everything behind it.
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		background.setSize(width, height);
	}

	public void begin(GameUi.Listener listener) {
		this.listener = listener;
		
		// A tutorial gives one line; otherwise a reward of 0 gives the no-gold line and a reward
		// of 50 gives "you will only get 50 gold.", each followed by the exit question.
		String mes = "";

		if (listener.isTutorial()){
			mes = "Are you sure you want to exit?";
		}
		else{
			int reward = listener.getReward();

			if (reward == 0){
				mes = "If you leave now, you will not get any gold.";
			}
			else {
				mes = "If you leave now, you will only get " + reward + " gold.";
			}
		}

		message.setText(
			mes +
			((listener.isTutorial())?
					"" :
					"\nAre you sure you want to exit?"
			)
		);

		// Resetting to scale 0.5 keeps a shrink from an earlier call from carrying over.
		message.setFontScale(0.5f);
		message.pack();

		// Text wider than 80% of the screen is packed again at a smaller font scale that fits that width.
		if (message.getWidth() > background.getWidth() * 0.8f) {
			// For example, a 1000-wide background and 1000-wide text give scale 0.5 * 800 / 1000 =
			// 0.4, packing the text to about 800 wide.
			message.setFontScale(0.5f * background.getWidth() * 0.8f / message.getWidth());
			message.pack();
		}

		app.audioPlayer().playExitTable();

		background.clearActions();
		background.getColor().a = 0.0f;
		background.addStep(ActorSteps.alphaTo(0.5f, 0.3f, Interpolation.circleOut));

		// Only x is recentred for the new width; y keeps the value set in the constructor.
		message.setX(messageBox.getWidth() / 2.0f - message.getWidth() / 2.0f);

		// The box starts at the top-right corner, scaled to zero and transparent, then grows,
		// fades in and moves to the centre over 0.3 s.
		messageBoxGroup.setPosition(getWidth(), getHeight());

		messageBoxGroup.clearActions();
		messageBoxGroup.setScale(0.0f);
		messageBoxGroup.getColor().a = 0.0f;
		messageBoxGroup.addStep(Steps.parallel(
				ActorSteps.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.circleOut),
				ActorSteps.alphaTo(1.0f, 0.3f, Interpolation.circleOut),
				ActorSteps.moveTo(getWidth() / 2.0f - messageBoxGroup.getWidth() / 2.0f, getHeight() / 2.0f - messageBoxGroup.getHeight() / 2.0f, 0.3f, Interpolation.circleOut)
		));
	}
}
