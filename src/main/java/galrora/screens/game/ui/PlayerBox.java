/*
 * Shows a player's name above a health bar whose fill is cropped to the health fraction, together
 * with glow, shield-burst and floating-text effects. The fill colour depends on whether the box is
 * local, an enemy or an ally, and it switches to the shield colour while a shield is shown.
 * setHealthBarFill animates through healthFillListener, which stores each intermediate value in
 * currentBarFill and crops the fill region. Recolouring and later animations therefore start from
 * what is on screen. The box is poolable, and reset returns the bar to full.
 */
package galrora.screens.game.ui;

import galrora.App;
import galrora.screens.game.player.Side;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.FloatStep;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class PlayerBox extends GroupExt implements Pool.Poolable {

    public static final Color healthColor = Color.valueOf("a0d451");
    public static final Color shieldColor = Color.valueOf("c9d451");
    public static final Color enemyColor = Color.valueOf("d45151");
    public static final Color allyColor = Color.valueOf("5b8a14");

    /**
     * Floating text labels, created on demand for infoLabel.
     */
    private final Pool<DamageLabel> damageLabelPool = new Pool<DamageLabel>() {
        @Override
        protected DamageLabel newObject() {
            return new DamageLabel(app, damageLabelPool);
        }
    };

    private final GroupExt damageLabelGroup = new GroupExt();
    private final SpriteActor shield = new SpriteActor();
    private final SpriteActor barBackground = new SpriteActor();
    private final SpriteActor barGlow = new SpriteActor();
    private final SpriteActor barFill = new SpriteActor();
    /**
     * Fill fraction currently drawn, from 0 to 1, updated on every animation step.
     */
    private float currentBarFill = 1.0F;

    private final FloatStep.Listener healthFillListener = new FloatStep.Listener() {
        @Override
        public void onChange(FloatStep floatStep, float value) {
            currentBarFill = value;
            applyHealthPercent(value);
        }
    };

    private final App app;
    private final Color primaryColor;
    private final LabelExt playerName;
    /**
     * Separate region object built from the fill asset; applyHealthPercent crops this one.
     */
    private TextureRegionExt barFillRegion;
    /**
     * Full-bar width and texel width, saved before any cropping so every fraction is taken from
     * the full size.
     */
    private final float initialFillWidth;
    private final float initialFillRegionWidth;

    public PlayerBox(App app, boolean local, boolean offensive) {
        this.app = app;

        // A local player always uses the health colour; the offensive flag only chooses between
        // enemy and ally colours for other players.
        if (local) primaryColor = healthColor;
        else if (offensive) primaryColor = enemyColor;
        else primaryColor = allyColor;

        shield.setRegion(app.assets().power7_2Region);
        shield.setVisible(false);
        shield.setOrigin(shield.getWidth() / 2, shield.getHeight() / 2);
        damageLabelGroup.setTouchable(Touchable.disabled);
        damageLabelGroup.setTransform(false);

        barFillRegion = new TextureRegionExt(app.assets().playerBarFillRegion);
        initialFillWidth = barFillRegion.getWidth();
        initialFillRegionWidth = barFillRegion.getRegionWidth();

        barBackground.setRegion(app.assets().playerBarRegion);
        barFill.setRegion(barFillRegion);
        barGlow.setRegion(app.assets().barGlowRegion);
        playerName = new LabelExt("NAME", new Label.LabelStyle(app.assets().smallShadowFont, new Color(1.0F, 1.0F, 1.0F, 1.0F)));
        playerName.setCustomPackingEnabled(false);
        playerName.pack();


        setTransform(false);

        barGlow.setVisible(false);
        barGlow.getColor().a = 0;

        addActor(damageLabelGroup);
        addActor(playerName);
        addActor(barBackground);
        addActor(barFill);
        addActor(barGlow);
        addActor(shield);

        playerName.setEllipsis(true);
        playerName.setAlignment(Align.center);
        // The height leaves half a Space unit above the bar for the name.
        float finalSizeH = barBackground.getHeight() + Space.height(0.5F);
        setSize(barBackground.getWidth(), finalSizeH);

        barFill.setColor(primaryColor);
        damageLabelGroup.clearChildren();
    }

    /**
     * Shows floating text anchored at the box's left edge for Side.Left and at its right edge
     * otherwise, at y 0.
     */
    public void infoLabel(String text, Side side, Color color) {
        DamageLabel damageLabel = damageLabelPool.obtain();
        damageLabel.animate(text, side == Side.Left ? 0 : getWidth(), 0, side, color);
        damageLabelGroup.addActor(damageLabel);
    }

    /**
     * Recolours the fill and reapplies the current fraction, so the crop stays as displayed.
     */
    public void visualizeShield() {
        barFill.setColor(shieldColor);
        applyHealthPercent(currentBarFill);
    }

    public void removeShieldVisualization() {
        barFill.setColor(primaryColor);
        applyHealthPercent(currentBarFill);
    }

    /**
     * Reruns setSize with the current size to reposition the children, e.g. after the name text
     * changes.
     */
    public void layout() {
        setSize(getWidth(), getHeight());
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        playerName.setWidth(width);
        barBackground.setPosition(width / 2 - barBackground.getWidth() / 2, height - barBackground.getHeight());
        barGlow.setPosition(
                barBackground.getX() + barBackground.getWidth() / 2 - barGlow.getWidth() / 2,
                barBackground.getY() + barBackground.getHeight() / 2 - barGlow.getHeight() / 2
        );
        // Placed using the full width, so the left edge stays fixed and a cropped fill shrinks
        // toward the right.
        barFill.setPosition(
                barBackground.getX() + barBackground.getWidth() / 2 - initialFillWidth / 2,
                barBackground.getY() + barBackground.getHeight() / 2 - barFill.getHeight() / 2
        );
        shield.setPosition(
                barBackground.getX() + barBackground.getWidth() / 2 - shield.getWidth() / 2,
                barBackground.getY() + barBackground.getHeight() / 2 - shield.getHeight() / 2
        );

        playerName.setPosition(width / 2 - playerName.getWidth() / 2, barBackground.getTop());
    }

    public void setPlayerName(String name) {
        playerName.setText(name);
        playerName.pack();
    }

    /**
     * Clamps to 0..1 and animates over 0.2 s from the fraction currently shown; clearing first
     * stops an earlier fill animation, and the new one starts where it stopped, e.g. shown 0.8 and
     * called with 1.4 animates from 0.8 to 1.0.
     */
    public void setHealthBarFill(float percent) {
        if (percent < 0.0F) percent = 0.0F;
        else if (percent > 1.0F) percent = 1.0F;

        barFill.clearActions();

        barFill.addStep(Steps._float(currentBarFill, percent, 0.2f, Interpolation.circleOut, healthFillListener));
    }

    public void glowHurt() {
        animateBarFlow(Color.RED);
    }

    public void glowHeal() {
        animateBarFlow(PlayerBox.healthColor);
    }

    /**
     * Besides the glow, flashes the shield sprite: it starts opaque at 0.3 scale, grows to 1.5
     * while fading over 0.3 s, then hides.
     */
    public void glowShield() {
        animateBarFlow(PlayerBox.shieldColor);

        shield.clearActions();
        shield.setScale(0.3f);
        shield.getColor().a = 1.0F;
        shield.setVisible(true);

        shield.addStep(Steps.sequence(
                Steps.parallel(
                        ActorSteps.scaleTo(1.5f, 1.5f, 0.3f, Interpolation.circleOut),
                        ActorSteps.alphaTo(0.0F, 0.3f, Interpolation.circleOut)
                ),
                ActorSteps.visible(false)
        ));
    }

    /**
     * Raises the glow above every other child, then fades it in over 0.5 s, fades it out over 0.5
     * s and hides it; a new call restarts the glow with the new colour.
     */
    private void animateBarFlow(Color color) {
        barGlow.toFront();
        barGlow.clearActions();

        barGlow.setVisible(true);
        barGlow.setColor(color);
        barGlow.getColor().a = 0.0F;

        barGlow.addStep(Steps.sequence(
                ActorSteps.alphaTo(1.0F, 0.5F, Interpolation.circleOut),
                ActorSteps.alphaTo(0.0F, 0.5F),
                ActorSteps.visible(false)
        ));
    }

    /**
     * Dims the box to half opacity rather than hiding it; show restores full opacity.
     */
    public void hide() {
        clearActions();
        addStep(ActorSteps.alphaTo(0.5F, 0.3F, Interpolation.circleOut));
    }

    public void show() {
        clearActions();
        addStep(ActorSteps.alphaTo(1.0F, 0.3F, Interpolation.circleOut));
    }

    /**
     * Pool reset: stops the glow and fill animations and shows a full bar.
     */
    @Override
    public void reset() {
        barFill.setColor(PlayerBox.healthColor);
        barGlow.clearActions();
        barGlow.setVisible(false);
        barGlow.getColor().a = 0.0F;

        currentBarFill = 1.0F;
        barFill.clearActions();
        applyHealthPercent(1.0F);
    }

    /**
     * Crops the fill region to the fraction, e.g. with initialFillRegionWidth 200 and percent 0.37
     * the region becomes 74 texels wide (the cast truncates) and the drawn width becomes 0.37 of
     * initialFillWidth.
     */
    private void applyHealthPercent(float percent) {
        barFillRegion.setRegionWidth((int)(initialFillRegionWidth * percent));
        barFillRegion.setWidth(initialFillWidth * percent);
        barFill.setRegion(barFillRegion);
    }
}
