/*
 * Shows a confirmation dialog for leaving a match: a dark backdrop and a message box with yes and
 * no buttons. begin stores the game's listener, builds the message from Config strings for
 * tutorial or reward cases, and shrinks the font to fit 80% of the overlay width. It then fades
 * the backdrop to half opacity and grows the box from the top-right corner to the centre. Yes
 * stops the tick sound and calls listener.onLeave; no plays the entry in reverse and removes the
 * overlay. The overlay's size must be set before begin, which reads it for fitting and positions.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Config;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class ExitOverlay extends Group {

	private final SpriteActor background = new SpriteActor();
	private final SpriteActor messageBox = new SpriteActor();
	private final SpriteActor yesButton = new SpriteActor();
	private final SpriteActor noButton = new SpriteActor();
	private final Group messageBoxGroup = new Group();

	private final Label message;

	private final App app;

	/**
	 * Set only in begin; the yes button reads it, so begin must run before the buttons can be
	 * touched.
	 */
	private GameUi.Listener listener;

	public ExitOverlay(App app) {
		this.app = app;

		background.setRegion(app.getAssets().block);
		background.setColor(Color.BLACK);

		messageBox.setRegion(app.getAssets().gameplayUi.messageBox);
		yesButton.setRegion(app.getAssets().gameplayUi.messageBoxYesButton);
		noButton.setRegion(app.getAssets().gameplayUi.messageBoxNoButton);
		messageBox.setSizeScale(1.25f);

		// This first text and pack give the label a height for the layout below; begin replaces
		// the text.
		message = new Label("If you leave now, you will not get any rewards.\nAre you sure you want to exit?", new Label.LabelStyle(app.getAssets().fontSmall, new Color(1, 1, 1, 1)));
		message.setFontScale(0.5f);
		message.pack();

		this.addActor(background);
		this.addActor(messageBoxGroup);

		messageBoxGroup.addActor(messageBox);
		messageBoxGroup.addActor(yesButton);
		messageBoxGroup.addActor(noButton);
		messageBoxGroup.addActor(message);

		// The box group takes the message box's size after its 1.25 scale.
		messageBoxGroup.setSize(messageBox.getWidth(), messageBox.getHeight());

		message.setAlignment(Align.center);
		message.setPosition(
			messageBoxGroup.getWidth() / 2f - message.getWidth() / 2f,
			messageBoxGroup.getHeight() - message.getHeight()
		);

		// Yes has its right edge at 40% of the box width and no its left edge at 60%, both 4
		// hpercent units above the bottom. Each is scaled only after being placed.
		yesButton.setPosition(
			messageBoxGroup.getWidth() * 0.4f - yesButton.getWidth(),
			app.hpercent() * 4f
		);
		yesButton.setSizeScale(1.25f);

		noButton.setPosition(
			messageBoxGroup.getWidth() * 0.6f,
			app.hpercent() * 4f
		);
		noButton.setSizeScale(1.25f);

		this.setTransform(false);

		yesButton.addListener(new TouchListener() {
			@Override
			public void touched() {
				app.getAudioPlayer().stopTick();
				app.getAudioPlayer().playClick();

				listener.onLeave();
			}
		});

		noButton.addListener(new TouchListener() {
			@Override
			public void touched() {
				app.getAudioPlayer().playClick();

				background.clearActions();
				background.addAction(Steps.action(
					ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut)
				));

				// Dismissal mirrors begin: shrink, fade and move to the top-right corner in 0.3 s,
				// then remove the whole overlay.
				messageBoxGroup.clearActions();
				messageBoxGroup.addAction(Steps.action(Steps.sequence(
					Steps.parallel(
						ActorSteps.scaleTo(0, 0, 0.3f, Interpolation.circleOut),
						ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut),
						ActorSteps.moveTo(getWidth(), getHeight(), 0.3f, Interpolation.circleOut)
					),
					ActorSteps.remove(ExitOverlay.this)
				)));
			}
		});
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		// The backdrop covers the whole overlay, and begin uses its width as the fitting limit.
		background.setSize(width, height);
	}

	public void begin(GameUi.Listener listener) {
		this.listener = listener;

		String text;
		// Tutorial gets its own text; otherwise the reward decides between the no-gold text and
		// the two strings around the amount, e.g. 50 placed between them.
		if (listener.isTutorial()) {
			text = Config.strings.leaveTutorial;
		} else {
			int reward = listener.getReward();
			if (reward == 0) {
				text = Config.strings.ifYouLeaveNowNoGold;
			} else {
				text = Config.strings.ifYouLeaveNowWithGold1 + reward + Config.strings.ifYouLeaveNowWithGold2;
			}
		}

		message.setText(
			text +
			(listener.isTutorial() ? "" : Config.strings.areYouSure)
		);
		message.setFontScale(0.5f);
		message.pack();

		// Example: backdrop 1000 wide gives a limit of 800; a 1000-wide message at scale 0.5
		// becomes 0.5 * 800 / 1000 = 0.4, about 800 wide.
		if (message.getWidth() > background.getWidth() * 0.8f) {
			message.setFontScale(0.5f * background.getWidth() * 0.8f / message.getWidth());
			message.pack();
		}

		app.getAudioPlayer().playExitTable();

		background.clearActions();
		background.getColor().a = 0;
		background.addAction(Steps.action(
			ActorSteps.alphaTo(0.5f, 0.3f, Interpolation.circleOut)
		));

		// Re-centres horizontally after the resize; the top alignment from the constructor keeps
		// its y.
		message.setX(messageBox.getWidth() / 2f - message.getWidth() / 2f);

		// Starts at the overlay's top-right corner, scale 0 and transparent, then tweens to the
		// centre.
		messageBoxGroup.setPosition(getWidth(), getHeight());
		messageBoxGroup.clearActions();
		messageBoxGroup.setScale(0);
		messageBoxGroup.getColor().a = 0;
		messageBoxGroup.addAction(Steps.action(Steps.parallel(
			ActorSteps.scaleTo(1, 1, 0.3f, Interpolation.circleOut),
			ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut),
			ActorSteps.moveTo(
				getWidth() / 2f - messageBoxGroup.getWidth() / 2f,
				getHeight() / 2f - messageBoxGroup.getHeight() / 2f,
				0.3f, Interpolation.circleOut
			)
		)));
	}
}
