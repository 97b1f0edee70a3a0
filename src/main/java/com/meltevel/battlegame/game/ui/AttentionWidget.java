/*
 * Shows a centered message over a darkened, glowing backdrop: shortAttention pops text in and out
 * and then removes the widget, while longAttention fades in an image and text and leaves them up.
 * Each returns how long the caller should wait; both place content from the current size, so
 * setSize must come first.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.meltevel.battlegame.App;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class AttentionWidget extends Group {
    private final SpriteActor background;
    private final SpriteActor glow;
    private final SpriteActor image;
    private final SpriteActor text;

    /**
     * The background is a black block whose alpha alone sets how dark the overlay gets.
     */
    public AttentionWidget(final App app) {
        background = new SpriteActor();
        glow = new SpriteActor();
        image = new SpriteActor();
        text = new SpriteActor();
        setTransform(false);
        background.setRegion(app.getAssets().block);
        background.setColor(Color.BLACK);

        glow.setRegion(app.getAssets().gameplayUi.gameOverGlow);

        addActor(background);
        addActor(glow);
        addActor(image);
        addActor(text);
    }

    /*
     * return total time (with animations)
     */
    public float shortAttention(final TextureRegionExt textRegion)
    {
        // The image layer is hidden so only the text shows; text starts at scale 0 and alpha 0
        // with a centered origin so it grows in place.
        image.setVisible(false);
        text.setRegion(textRegion);

        text.setX(getWidth() / 2f - text.getWidth() / 2f);

        text.setY(getHeight() / 2f - text.getHeight() / 2f);

        text.setOrigin(text.getWidth() / 2f, text.getHeight() / 2f);
        text.setScale(0f);
        text.clearActions();
        text.getColor().a = 0;
        // Text runs 0.4 s in, 0.4 s hold and 0.2 s out, 1.0 s in all; background and glow follow
        // the same timing, peaking at alpha 0.3 and 0.5.
        text.addAction(Steps.action(Steps.sequence(
                Steps.parallel(
                        ActorSteps.alphaTo(1f, 0.4f, Interpolation.circleOut),
                        ActorSteps.scaleTo(1f, 1f, 0.4f, Interpolation.circleOut)),
                Steps.delay(0.4f),
                Steps.parallel(
                        ActorSteps.alphaTo(0f, 0.2f, Interpolation.linear),
                        ActorSteps.scaleTo(0f, 0f, 0.2f, Interpolation.linear)))));

        // background appear -> stay visible -> disappear
        background.clearActions();
        background.getColor().a = 0;
        background.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(0.3f, 0.4f, Interpolation.circleOut),
                Steps.delay(0.4f),
                ActorSteps.alphaTo(0f, 0.2f, Interpolation.linear))));

        // half visible -> stay -> disappear
        glow.clearActions();
        glow.getColor().a = 0;
        glow.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(0.5f, 0.4f, Interpolation.circleOut),
                Steps.delay(0.4f),
                ActorSteps.alphaTo(0f, 0.2f, Interpolation.linear))));

        // Removal from the parent is scheduled at 1 s, matching the returned value and the 1.0 s
        // timeline.
        clearActions();
        addAction(Steps.action(Steps.delay(1f, ActorSteps.remove())));
        return 1f;
    }

    /*
     * Show image with text. return overall lifetime of a message
     */
    public float longAttention(final TextureRegionExt imageRegion, final TextureRegionExt textRegion)
    {
        // Nothing here fades out or removes the widget; every layer stays at its final alpha until
        // another call changes it.
        image.setVisible(true);
        image.setRegion(imageRegion);
        text.setRegion(textRegion);

        image.setSizeScale(2f);

        text.setX(getWidth() / 2f - text.getWidth() / 2f);
        image.setX(getWidth() / 2f - image.getWidth() / 2f);

        text.setY(getHeight() / 2f - text.getHeight() / 2f);
        image.setY(getHeight() / 2f - image.getHeight() / 2f);

        text.setOrigin(text.getWidth() / 2f, text.getHeight() / 2f);
        text.setScale(0f);
        text.clearActions();
        text.getColor().a = 0;
        // Text waits 0.2 s and grows in over 0.5 s, finishing at 0.7 s with image, background and
        // glow.
        text.addAction(Steps.action(Steps.sequence(
                Steps.delay(0.2f),
                Steps.parallel(
                        ActorSteps.alphaTo(1f, 0.5f, Interpolation.circleOut),
                        ActorSteps.scaleTo(1f, 1f, 0.5f, Interpolation.circleOut)))));

        image.clearActions();
        image.getColor().a = 0;
        image.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(1f, 0.7f, Interpolation.circleOut)
        )));

        background.clearActions();
        background.getColor().a = 0;
        background.addAction(Steps.action(
                ActorSteps.alphaTo(0.7f, 0.7f, Interpolation.circleOut)));

        glow.clearActions();
        // Glow alpha is not reset first, so it fades to 1 from whatever an earlier call left.
        glow.addAction(Steps.action(
                ActorSteps.alphaTo(1f, 0.7f, Interpolation.circleOut)));

        // Clearing cancels a removal still pending from shortAttention; the returned 3 s outlasts
        // the 0.7 s of fades.
        clearActions();
        return 3f;
    }
    
    /**
     * Background covers the whole widget and glow is centered; text and image are positioned in
     * each attention call instead.
     */
    public void setSize(final float width, final float height) {
        super.setSize(width, height);
        background.setSize(width, height);
        glow.setPosition(width / 2f - glow.getWidth() / 2f, height / 2f - glow.getHeight() / 2f);
    }
}
