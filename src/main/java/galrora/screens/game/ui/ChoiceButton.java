/*
 * A square choice button that stacks a stroke frame, a fading highlight, the icon, an animated
 * copy of the icon and a quantity badge, and carries a PowerUpAction holding its index and current
 * power. init must run before the button shows a power: it stops every running transition, derives
 * the count and icon region from the power and the player's gun, then redraws through updateState.
 * reduceQuantity and returnAction change the count by one and redraw; returnAction animates the
 * icon back in when the count is nonzero. darken, lighten and the highlight methods tween icon
 * colour or highlight alpha over 0.3 seconds.
 */
package galrora.screens.game.ui;

import galrora.App;
import galrora.items.Gun;
import galrora.items.Power;
import galrora.screens.game.player.actions.PowerUpAction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import galmetia.GroupExt;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class ChoiceButton extends GroupExt{

	private final App app;

	private final SpriteActor stroke = new SpriteActor();
	private final SpriteActor highlight = new SpriteActor();
	private final SpriteActor icon = new SpriteActor();
	private final SpriteActor iconAnimation = new SpriteActor();
	private final SpriteActor quantityBox = new SpriteActor();

	private TextureRegionExt iconRegion;

	private final PowerUpAction action = new PowerUpAction();

	private int quantity;

	public ChoiceButton(final App app, int index) {
		this.app = app;
		action.index = index;

		this.setTransform(false);

		stroke.setRegion(app.assets().iconStrokeRegion);
		stroke.setTouchable(Touchable.disabled);

		quantityBox.setRegion(app.assets().quantityBoxRegion);
		quantityBox.setTouchable(Touchable.disabled);

		highlight.setRegion(app.assets().iconHighlightRegion);
		highlight.setSizeScale(1.025f);
		// The highlight starts fully transparent, so it only shows after addHighlight fades it in.
		highlight.getColor().a = 0.0f;

		// Add order is draw order, so the stroke sits at the back and the quantity badge on top.
		this.addActor(stroke);
		this.addActor(highlight);
		this.addActor(icon);
		this.addActor(iconAnimation);
		this.addActor(quantityBox);

		icon.setRegion(app.assets().emptyIconRegion);

		// Sizing the group to the stroke runs the overridden setSize, which centres the icon,
		// highlight and badge inside it.
		this.setSize(stroke.getWidth(), stroke.getHeight());
	}

	public TextureRegionExt getIconRegion() {
		return iconRegion;
	}

	public void init(final Power power, final Gun playerGun) {
		iconAnimation.clearActions();
		iconAnimation.setVisible(false);

		icon.clearActions();
		icon.setColor(Color.WHITE);

		quantityBox.clearActions();
		quantityBox.setVisible(false);
		quantityBox.getColor().a = 0.0f;

		action.power = power;
		highlight.clearActions();
		highlight.getColor().a = 0.0f;

		// Shoot takes its count from the gun, None has no uses, and every other power counts as a
		// single use.
		if (power == Power.Shoot) {
			quantity = playerGun.quantity;
		}
		else if (power == Power.None) {
			quantity = 0;
		}
		else {
			quantity = 1;
		}

		if (power == Power.Shoot) {
			iconRegion = app.assets().gunIcons[playerGun.index];
		}
		else if (power == Power.None) {
			iconRegion = app.assets().emptyIconRegion;
		}
		else {
			// The icon array is offset by one from the power index: a power with index 3 reads
			// powerIcons[2].
			iconRegion = app.assets().powerIcons[power.index - 1];
		}

		// Redraws without animation, so the new icon appears at once unless the count is zero.
		updateState(false);
	}

	public void darken() {
		icon.clearActions();
		icon.addStep(ActorSteps.colorTo(Color.GRAY, 0.3f, Interpolation.circleOut));
	}

	public void lighten() {
		icon.clearActions();
		icon.addStep(ActorSteps.colorTo(Color.WHITE, 0.3f, Interpolation.circleOut));
	}

	public void addHighlight() {
		highlight.clearActions();
		highlight.addStep(ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut));
	}

	public void removeHighlight() {
		highlight.clearActions();
		highlight.addStep(ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut));
	}

	public PowerUpAction getAction() {
		return action;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Redraws without animation; a count reaching zero switches the icon to the empty region and
	 * fades the badge out.
	 */
	public void reduceQuantity() {
		--quantity;
		updateState(false);
	}

	/**
	 * Passes animateIcon as true, so a nonzero count brings the icon back through the grow-in
	 * overlay instead of swapping it instantly.
	 */
	public void returnAction() {
		++quantity;
		updateState(true);
	}

	private void updateState(boolean animateIcon) {
		icon.clearActions();
		icon.setColor(Color.WHITE);

		quantityBox.clearActions();
		// The badge shows only for counts of two or more: at 1 it fades out and is hidden once the
		// fade ends, at 2 it is made visible first and then fades in linearly.
		if (quantity < 2) {
			quantityBox.clearActions();
			quantityBox.addStep(Steps.sequence(ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut), ActorSteps.visible(false)));
		}
		else {
			quantityBox.setVisible(true);
			quantityBox.clearActions();
			quantityBox.addStep(ActorSteps.alphaTo(1f, 0.3f, Interpolation.linear));
		}

		// A zero count always shows the empty icon and stops any running overlay animation,
		// whatever animateIcon says.
		if (quantity == 0) {
			iconAnimation.setVisible(false);
			iconAnimation.clearActions();
			icon.setRegion(app.assets().emptyIconRegion);
		}
		else if (animateIcon){
			// The overlay copy starts over the icon at double scale and transparent, shrinks to
			// scale 1 while fading in over 0.3 s, then runChangeIcon hands its region to the icon.
			iconAnimation.setVisible(true);
			iconAnimation.clearActions();
			iconAnimation.setScale(2f);
			iconAnimation.getColor().a = 0.0f;
			iconAnimation.setRegion(iconRegion);
			iconAnimation.setSize(icon.getWidth(), icon.getHeight());
			iconAnimation.setPosition(icon.getX(), icon.getY());
			iconAnimation.setOrigin(iconAnimation.getWidth() / 2.0f, iconAnimation.getHeight() / 2.0f);
			iconAnimation.addStep(Steps.sequence(
					Steps.parallel(
						ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut),
						ActorSteps.scaleTo(1f, 1f, 0.3f, Interpolation.circleOut)
					),
					Steps.run(runChangeIcon)
					));
		}
		else {
			icon.setRegion(iconRegion);
		}
	}

	/**
	 * Centres icon, highlight and badge in the new size; the stroke stays at the group origin and
	 * the overlay is placed in updateState.
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		icon.setPosition(width / 2.0f - icon.getWidth() / 2.0f, height / 2.0f - icon.getHeight() / 2.0f);
		highlight.setPosition(width / 2.0f - highlight.getWidth() / 2.0f, height / 2.0f - highlight.getHeight() / 2.0f);
		quantityBox.setPosition(width / 2.0f - quantityBox.getWidth() / 2.0f, height / 2.0f - quantityBox.getHeight() / 2.0f);
	}

	/**
	 * Runs at the end of the return animation: the real icon takes the overlay's region, so hiding
	 * the overlay leaves the same picture on screen.
	 */
	private final Runnable runChangeIcon = new Runnable() { public void run() {
		icon.setRegion(iconAnimation.getRegion());
		iconAnimation.setVisible(false);
	}};

}
