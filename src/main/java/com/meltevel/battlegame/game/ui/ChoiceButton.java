/*
 * Shows one power-up choice as a framed icon, with a highlight that can fade in and a quantity box
 * that appears for counts of two or more. init resets every child animation and takes the count
 * and icon region from the power and the player's gun. reduceQuantity and returnAction change the
 * count and refresh the view through updateState, which swaps the icon to the empty region at
 * zero. A return fades in a copy of the icon from double size, and runChangeIcon then hands its
 * region to the real icon. The PowerUpAction gets its index at construction and its power in each
 * init.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.game.player.actions.PowerUpAction;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class ChoiceButton extends Group {

	private final SpriteActor stroke = new SpriteActor();
	private final SpriteActor highlight = new SpriteActor();
	private final SpriteActor icon = new SpriteActor();
	/**
	 * Overlay drawn above icon, used only for the pop-in animation in updateState; it is hidden
	 * again once runChangeIcon copies its region onto icon.
	 */
	private final SpriteActor iconAnimation = new SpriteActor();
	private final SpriteActor quantityBox = new SpriteActor();

	/**
	 * One action object for the button's whole life: index is fixed here, power is rewritten by
	 * every init.
	 */
	private final PowerUpAction action = new PowerUpAction();

	private int quantity;
	/**
	 * Region shown while quantity is above zero; kept apart from icon's own region because icon
	 * switches to the empty region at zero.
	 */
	private TextureRegionExt iconRegion;

	private final App app;

	public ChoiceButton(App app, int index) {
		this.app = app;
		this.action.index = index;

		// With transform off, children draw straight in the parent's coordinates, so scaling or
		// rotating this group itself has no effect on them.
		this.setTransform(false);

		stroke.setRegion(app.getAssets().gameplayUi.choiceStroke);
		stroke.setTouchable(Touchable.disabled);

		quantityBox.setRegion(app.getAssets().gameplayUi.choiceQuantityBox);
		quantityBox.setTouchable(Touchable.disabled);

		highlight.setRegion(app.getAssets().gameplayUi.iconHighlight);
		highlight.setSizeScale(1.025f);
		// Highlight starts fully transparent; addHighlight and removeHighlight fade it between 0
		// and 1.
		highlight.getColor().a = 0;

		// Add order is draw order: stroke at the back, iconAnimation over icon, quantity box on
		// top.
		this.addActor(stroke);
		this.addActor(highlight);
		this.addActor(icon);
		this.addActor(iconAnimation);
		this.addActor(quantityBox);

		icon.setRegion(app.getAssets().icons.empty);
		// The group takes the stroke's size, and the overridden setSize centres icon, highlight
		// and quantity box inside it.
		this.setSize(stroke.getWidth(), stroke.getHeight());
	}

	public TextureRegionExt getIconRegion() {
		return iconRegion;
	}

	/**
	 * Clears all running tweens first so a reused button does not finish an animation from its
	 * previous power.
	 */
	public void init(Power power, Gun playerGun) {
		iconAnimation.clearActions();
		iconAnimation.setVisible(false);

		icon.clearActions();
		icon.setColor(Color.WHITE);
		quantityBox.clearActions();
		quantityBox.setVisible(false);
		quantityBox.getColor().a = 0;

		action.power = power;
		highlight.clearActions();
		highlight.getColor().a = 0;

		if (power == Power.Shoot) {
			quantity = playerGun.quantity;
		} else if (power == Power.None) {
			quantity = 0;
		} else {
			quantity = 1;
		}

		if (power == Power.Shoot) {
			iconRegion = app.getAssets().icons.gunIcons[playerGun.index];
		} else if (power == Power.None) {
			iconRegion = app.getAssets().icons.empty;
		} else {
			// Shoot and None are handled above, so other powers index powerIcons from zero: a
			// power with index 1 uses powerIcons[0].
			iconRegion = app.getAssets().icons.powerIcons[power.index - 1];
		}

		// No animation on init: the icon region is set at once.
		updateState(false);
	}

	/**
	 * Any later updateState resets the icon to white, cancelling a darkened look.
	 */
	public void darken() {
		icon.clearActions();
		icon.addAction(Steps.action(
			ActorSteps.colorTo(Color.GRAY, 0.3f, Interpolation.circleOut)
		));
	}

	public void lighten() {
		icon.clearActions();
		icon.addAction(Steps.action(
			ActorSteps.colorTo(Color.WHITE, 0.3f, Interpolation.circleOut)
		));
	}

	public void addHighlight() {
		highlight.clearActions();
		highlight.addAction(Steps.action(
			ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut)
		));
	}

	public void removeHighlight() {
		highlight.clearActions();
		highlight.addAction(Steps.action(
			ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut)
		));
	}

	public PowerUpAction getAction() {
		return action;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Example: 2 to 1 fades the quantity box out; 1 to 0 shows the empty icon.
	 */
	public void reduceQuantity() {
		quantity--;

		updateState(false);
	}

	/**
	 * Example: 0 to 1 keeps the box hidden and plays the pop-in of iconRegion over the empty icon.
	 */
	public void returnAction() {
		quantity++;

		updateState(true);
	}

	/**
	 * Held in a field so the pop-in sequence reuses one Runnable instead of allocating on every
	 * return.
	 */
	private final Runnable runChangeIcon = new Runnable() {
		@Override
		public void run() {
			icon.setRegion(iconAnimation.getRegion());
			iconAnimation.setVisible(false);
		}
	};

	private void updateState(boolean animateIcon) {
		icon.clearActions();
		icon.setColor(Color.WHITE);

		quantityBox.clearActions();

		// The box shows only for counts of 2 or more: 3 fades it in, 1 or 0 fades it out and then
		// hides it.
		if (quantity < 2) {
			quantityBox.clearActions();
			quantityBox.addAction(Steps.action(Steps.sequence(
				ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut),
				ActorSteps.visible(false)
			)));
		} else {
			// Must be made visible before fading in, because a previous fade-out ended by hiding
			// it.
			quantityBox.setVisible(true);
			quantityBox.clearActions();
			quantityBox.addAction(Steps.action(
				ActorSteps.alphaTo(1, 0.3f, Interpolation.linear)
			));
		}

		// Cancelling the overlay's actions here stops a pending runChangeIcon from putting
		// iconRegion back over the empty icon.
		if (quantity == 0) {
			iconAnimation.setVisible(false);
			iconAnimation.clearActions();

			icon.setRegion(app.getAssets().icons.empty);
		} else {
			if (animateIcon) {
				iconAnimation.setVisible(true);
				iconAnimation.clearActions();

				// The overlay copies the icon's size and position with a centred origin, so the
				// scale from 2 to 1 shrinks onto the icon around its centre.
				iconAnimation.setScale(2);
				iconAnimation.getColor().a = 0;
				iconAnimation.setRegion(iconRegion);
				iconAnimation.setSize(icon.getWidth(), icon.getHeight());
				iconAnimation.setPosition(icon.getX(), icon.getY());
				iconAnimation.setOrigin(iconAnimation.getWidth() / 2f, iconAnimation.getHeight() / 2f);

				iconAnimation.addAction(Steps.action(Steps.sequence(
					Steps.parallel(
						ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut),
						ActorSteps.scaleTo(1, 1, 0.3f, Interpolation.circleOut)
					),
					Steps.run(runChangeIcon)
				)));
			} else {
				icon.setRegion(iconRegion);
			}
		}
	}

	@Override
	public void setSize(float width, float height) {
		// Children are centred by their own sizes, so they must already have their regions when
		// the size changes.
		super.setSize(width, height);

		icon.setPosition(
			width / 2f - icon.getWidth() / 2f,
			height / 2f - icon.getHeight() / 2f
		);

		highlight.setPosition(
			width / 2f - highlight.getWidth() / 2f,
			height / 2f - highlight.getHeight() / 2f
		);

		quantityBox.setPosition(
			width / 2f - quantityBox.getWidth() / 2f,
			height / 2f - quantityBox.getHeight() / 2f
		);
	}
}
