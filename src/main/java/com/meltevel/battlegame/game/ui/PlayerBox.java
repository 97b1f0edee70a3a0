/*
 * Draws one player's status box: a centred name, a health bar made of background, coloured fill,
 * glow overlay and shield burst, plus floating text labels kept behind them. The fill colour is
 * fixed at construction (local, opponent or ally) and is swapped only while a shield is shown.
 * Health changes are animated by a float step whose listener stores each frame's value in
 * currentBarFill and crops the fill sprite to that fraction. The box is poolable: reset returns it
 * to a full, primary-coloured bar with no glow.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.steps.FloatStep;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class PlayerBox extends Group implements Pool.Poolable {
    /**
     * Color of standard health bar
     */
    public static final Color healthColor = Color.valueOf("a0d451");

    /**
     * Color of power-up shield player bar
     */
    public static final Color shieldColor = Color.valueOf("c9d451");

    /**
     * Color of health bar for local player's opponent
     */
    public static final Color enemyColor = Color.valueOf("d45151");

    /**
     * Color of health bar for local player's ally
     */
    public static final Color allyColor = Color.valueOf("5b8a14");
    /**
     * Creates labels on demand, handing each the app and this same pool; infoLabel obtains from it
     * instead of allocating a label per message.
     */
    private final Pool<DamageLabel> damageLabelPool = new Pool<DamageLabel>() {
        @Override protected DamageLabel newObject() {
            return new DamageLabel(app, damageLabelPool);
        }
    };

    /**
     * Holds the floating damage/info labels
     */
    private final Group damageLabelGroup = new Group();

    /**
     * Shield indicator shown briefly when a shield is applied
     */
    private final SpriteActor shield = new SpriteActor();
    private final SpriteActor barBackground = new SpriteActor();

    /**
     * Used to show damage/heal/shield with a quick flash over the health bar.
     */
    private final SpriteActor barGlow = new SpriteActor();
    private final SpriteActor barFill = new SpriteActor();
    /**
     * Current fill fraction of the health bar,
     * <code>value >=0 && value <= 1</code>
     */
    private float currentBarFill = 1f;
    /**
     * Runs on every tick of a fill animation, so currentBarFill always matches what is on screen;
     * a new target or a shield colour swap then starts from the drawn value rather than the last
     * target.
     */
    private final FloatStep.Listener healthFillListener = new FloatStep.Listener() {
        @Override public void onChange(FloatStep floatStep, float value) {
            currentBarFill = value;
            applyHealthPercent(value);
        }
    };
    /** Player name text */
    private final Label playerName;
    private final App app;
    private final Color primaryColor;
    /**
     * A new TextureRegionExt built from the shared fill asset, so cropping it in
     * applyHealthPercent changes only this box's instance.
     */
    private TextureRegionExt barFillRegion;
    /**
     * Full widths captured once so every crop is a fraction of the full bar; cropping from the
     * current width would compound, e.g. 0.5 then 0.5 giving a quarter.
     */
    private final float initialFillWidth, initialFillRegionWidth;

    /**
     * @param offensive If true and not local, displays in the enemy color
     */
    public PlayerBox(App app, boolean local, boolean offensive) {
        super();
        this.app = app;

        // Local wins over offensive, so the local player's own bar is always healthColor whatever
        // the flag says.
        if (local) {
            primaryColor = healthColor;
        } else if (offensive) {
            primaryColor = enemyColor;
        } else {
            primaryColor = allyColor;
        }

        this.shield.setRegion(app.getAssets().gameplayUi.shieldIndicator);
        this.shield.setVisible(false);
        // Centred origin makes the scale animation in glowShield grow outward from the middle of
        // the bar.
        this.shield.setOrigin(shield.getWidth() / 2, shield.getHeight() / 2);

        damageLabelGroup.setTouchable(Touchable.disabled);
        damageLabelGroup.setTransform(false);

        this.barFillRegion = new TextureRegionExt(app.getAssets().gameplayUi.playerBarFill);
        this.initialFillWidth = barFillRegion.getPrefWidth();
        this.initialFillRegionWidth = barFillRegion.getRegionWidth();

        this.barBackground.setRegion(app.getAssets().gameplayUi.playerBar);
        this.barFill.setRegion(barFillRegion);
        this.barGlow.setRegion(app.getAssets().gameplayUi.playerBarGlow);
        this.playerName = new Label("NAME",
                new Label.LabelStyle(app.getAssets().fontFancySmall, new Color(1, 1, 1, 1f)));
        this.playerName.pack();

        setTransform(false);
        // Glow starts hidden and fully transparent; animateBarFlow turns it on only for its fade.
        barGlow.setVisible(false);
        barGlow.getColor().a = 0f;

        // Children are drawn in insertion order, so labels sit behind everything and glow and
        // shield draw over the fill.
        addActor(damageLabelGroup);
        addActor(playerName);
        addActor(barBackground);
        addActor(barFill);
        addActor(barGlow);
        addActor(shield);

        playerName.setEllipsis(true);
        playerName.setAlignment(Align.center);
        // The bar is placed at the top of the box in setSize, so the extra half of app.hpercent()
        // becomes empty space below the bar.
        float h = barBackground.getHeight() + app.hpercent() * 0.5f;
        setSize(barBackground.getWidth(), h);
        barFill.setColor(primaryColor);
        damageLabelGroup.clearChildren();
    }

    public void infoLabel(String text, Side side, Color color) {
        DamageLabel l = damageLabelPool.obtain();
        // Labels start at the left or right edge on the bottom line, depending on the side they
        // belong to.
        l.animate(text, side == Side.Left ? 0 : getWidth(), 0, side, color);
        damageLabelGroup.addActor(l);
    }

    /**
     * Illustrate a shield placed upon the object
     */
    public void visualizeShield() {
        this.barFill.setColor(shieldColor);
        // Re-crops at the current fraction so the colour change shows without waiting for the next
        // health change.
        applyHealthPercent(currentBarFill);
    }

    /**
     * Remove shield illustration
     */
    public void removeShieldVisualization() {
        this.barFill.setColor(primaryColor);
        applyHealthPercent(currentBarFill);
    }

    /**
     * Call to re-arrange UI elements
     */
    public void layout() {
        // Reruns the child positioning in setSize without changing the size, e.g. after the name
        // is repacked to a new width.
        setSize(getWidth(), getHeight());
    }

    @Override public void setSize(float width, float height) {
        super.setSize(width, height);
        playerName.setWidth(width);
        // The name sits at y = height, on top of the box's bounds rather than inside them.
        playerName.setPosition(width / 2 - playerName.getWidth() / 2, height);

        barBackground.setPosition(width / 2 - barBackground.getWidth() / 2,
                height - barBackground.getHeight());

        barGlow.setPosition(barBackground.getX() + barBackground.getWidth() / 2 -
                        barGlow.getWidth() / 2,
                barBackground.getY() + barBackground.getHeight() / 2 - barGlow.getHeight() / 2);
        // Uses the full fill width, not the current one, so the left edge stays put and cropping
        // shrinks the bar from the right: bar 120 wide at x 0 with fill 100 gives fill x 10, and
        // at 50% it spans 10 to 60.
        barFill.setPosition(
                barBackground.getX() + barBackground.getWidth() / 2 - initialFillWidth / 2,
                barBackground.getY() + barBackground.getHeight() / 2 - barFill.getHeight() / 2);

        shield.setPosition(barBackground.getX() + barBackground.getWidth() / 2 -
                        shield.getWidth() / 2,
                barBackground.getY() + barBackground.getHeight() / 2 - shield.getHeight() / 2);
    }

    public void setPlayerName(String name) {
        playerName.setText(name);
        playerName.pack();
    }

    /**
     * @param percent Value between <code>0</code> and <code>1</code>
     */
    public void setHealthBarFill(float percent) {
        // Out-of-range input is clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 1) {
            percent = 1;
        }

        // Cancels a running fill animation so two do not fight; the new 0.2 s animation starts
        // from whatever fraction was last drawn.
        this.barFill.clearActions();
        barFill.addAction(Steps.action(
                Steps._float(currentBarFill, percent, 0.2f, Interpolation.circleOut,
                        healthFillListener)));
    }

    public void glowHurt() {
        animateBarFlow(com.badlogic.gdx.graphics.Color.RED);
    }

    public void glowHeal() {
        animateBarFlow(healthColor);
    }

    public void glowShield() {
        animateBarFlow(shieldColor);
        shield.clearActions();
        // Each call restarts the burst: opaque at 0.3 scale, growing to 1.5 while fading out over
        // 0.3 s, then hidden.
        shield.setScale(0.3f);
        shield.getColor().a = 1f;
        shield.setVisible(true);
        shield.addAction(Steps.action(Steps.sequence(
                Steps.parallel(ActorSteps.scaleTo(1.5f, 1.5f, 0.3f, Interpolation.circleOut),
                        ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut)),
                ActorSteps.visible(false))));
    }

    private void animateBarFlow(com.badlogic.gdx.graphics.Color color) {
        // Moves the glow after the shield in draw order, so it flashes over every other child.
        barGlow.toFront();
        barGlow.clearActions();
        barGlow.setVisible(true);
        barGlow.setColor(color);
        barGlow.getColor().a = 0f;
        // Fades in over 0.5 s and out over 0.5 s; a new glow cancels the old one and starts again
        // from transparent.
        barGlow.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(1f, 0.5f, Interpolation.circleOut),
                ActorSteps.alphaTo(0f, 0.5f),
                ActorSteps.visible(false))));
    }

    /**
     * Fade the box to half transparency
     */
    public void hide() {
        // Only the group alpha drops to half; the box stays visible and its children keep running
        // their own actions.
        this.clearActions();
        addAction(Steps.action(ActorSteps.alphaTo(0.5f, 0.3f, Interpolation.circleOut)));
    }

    /**
     * Revert to full opacity
     */
    public void show() {
        this.clearActions();
        addAction(Steps.action(ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)));
    }

    @Override public void reset() {
        barFill.setColor(primaryColor);
        barGlow.clearActions();
        barGlow.setVisible(false);
        barGlow.getColor().a = 0f;
        // The fraction is set before the fill actions are cleared and the crop is applied, so the
        // bar shows full at once and no running animation can move it afterwards.
        currentBarFill = 1f;
        barFill.clearActions();
        applyHealthPercent(1f);
    }

    private void applyHealthPercent(float value) {
        // Texel width is truncated to int while the drawn width stays fractional, e.g. 80 texels
        // at 0.33 gives 26 texels.
        barFillRegion.setRegionWidth((int) (initialFillRegionWidth * value));
        barFillRegion.setPrefWidth(initialFillWidth * value);
        barFill.setRegion(barFillRegion);
    }
}
