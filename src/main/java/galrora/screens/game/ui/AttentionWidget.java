/*
 * A full-size overlay that draws attention: a dark background, a centred glow, an optional image
 * and centred text. shortAttention plays a flash of about one second and then removes the widget
 * from its parent. longAttention fades in and stays. Both return a time in seconds for callers to
 * wait. Positions are taken from the widget's current size, so setSize must come before either
 * call.
 */
package galrora.screens.game.ui;

import galrora.App;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;

import galmetia.GroupExt;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class AttentionWidget extends GroupExt
{
    //---------------------------------------------------------------------

    private final SpriteActor background = new SpriteActor();
    private final SpriteActor glow = new SpriteActor();
    private final SpriteActor image = new SpriteActor();
    private final SpriteActor text = new SpriteActor();

    //---------------------------------------------------------------------

    public AttentionWidget(App app)
    {
        // Children are drawn without the group's transform matrix.
        this.setTransform(false);
        background.setRegion(app.assets().blockRegion);
        // Tinted black. Only its alpha is animated later, to dim what lies beneath.
        background.setColor(Color.BLACK);
        glow.setRegion(app.assets().gameOverGlowRegion);

        addActor(background);
        addActor(glow);
        addActor(image);
        addActor(text);
    }

    //---------------------------------------------------------------------

    public float shortAttention(TextureRegionExt textRegion)
    {
        image.setVisible(false);
        text.setRegion(textRegion);
        // The text is centred using the widget's size at the moment of this call.
        text.setX(getWidth() / 2f - text.getWidth() / 2f);
        text.setY(getHeight() / 2f - text.getHeight() / 2f);
        text.setOrigin(text.getWidth() / 2f, text.getHeight() / 2f);

        // The text starts at scale 0 and fully transparent, so it pops in from nothing.
        text.setScale(0f);
        text.clearActions();
        text.getColor().a = 0;
        // Timeline: 0.4s in, a 0.4s hold and 0.2s out, which totals 1.0s. This matches the
        // returned value and the delay before removal.
        text.addStep(Steps.sequence(
                Steps.parallel(
                        ActorSteps.alphaTo(1, 0.4f, Interpolation.circleOut),
                        ActorSteps.scaleTo(1, 1, 0.4f, Interpolation.circleOut)
                ),
                Steps.delay(0.4f),
                Steps.parallel(
                        ActorSteps.alphaTo(0, 0.2f, Interpolation.linear),
                        ActorSteps.scaleTo(0, 0, 0.2f, Interpolation.linear)
                )
        ));

        background.clearActions();
        background.getColor().a = 0;
        // The background only reaches 0.3 alpha, a light dim, on the same 0.4/0.4/0.2 timeline as
        // the text.
        background.addStep(Steps.sequence(
                ActorSteps.alphaTo(0.3f, 0.4f, Interpolation.circleOut),
                Steps.delay(0.4f),
                ActorSteps.alphaTo(0, 0.2f, Interpolation.linear)
        ));

        glow.clearActions();
        glow.getColor().a = 0;
        glow.addStep(Steps.sequence(
                ActorSteps.alphaTo(0.5f, 0.4f, Interpolation.circleOut),
                Steps.delay(0.4f),
                ActorSteps.alphaTo(0, 0.2f, Interpolation.linear)
        ));

        this.clearActions();
        // Removes the widget 1s from now, just as every fade-out ends. Clearing first cancels any
        // earlier pending removal.
        this.addStep(Steps.delay(1, ActorSteps.remove()));

        return 1;
    }

    //---------------------------------------------------------------------

    public float longAttention(TextureRegionExt imageRegion, TextureRegionExt textRegion)
    {
        image.setVisible(true);
        image.setRegion(imageRegion);
        text.setRegion(textRegion);
        // Centring runs after this call, so it uses the image size as set here.
        image.setSizeScale(2f);
        text.setX(getWidth() / 2f - text.getWidth() / 2f);
        image.setX(getWidth() / 2f - image.getWidth() / 2f);
        text.setY(getHeight() / 2f - text.getHeight() / 2f);
        image.setY(getHeight() / 2f - image.getHeight() / 2f);
        text.setOrigin(text.getWidth() / 2f, text.getHeight() / 2f);

        text.setScale(0f);
        text.clearActions();
        text.getColor().a = 0;
        // The text waits 0.2s and then grows in over 0.5s. It ends at 0.7s, together with the
        // image, background and glow fades.
        text.addStep(Steps.sequence(
                Steps.delay(0.2f),
                Steps.parallel(
                    ActorSteps.alphaTo(1, 0.5f, Interpolation.circleOut),
                    ActorSteps.scaleTo(1, 1, 0.5f, Interpolation.circleOut)
            )
        ));

        image.clearActions();
        image.getColor().a = 0;
        image.addStep(ActorSteps.alphaTo(1f, 0.7f, Interpolation.circleOut));

        background.clearActions();
        background.getColor().a = 0;
        // Dims the background to 0.7 alpha, much darker than the short flash, and leaves it there.
        background.addStep(ActorSteps.alphaTo(0.7f, 0.7f, Interpolation.circleOut));

        glow.clearActions();
        // The glow's alpha is not reset first, so it fades to 1 from whatever alpha it currently
        // has.
        glow.addStep(ActorSteps.alphaTo(1f, 0.7f, Interpolation.circleOut));
        // Clearing the widget's own actions cancels a removal still pending from shortAttention.
        // No new one is added, so the widget stays on screen.
        this.clearActions();

        // Returns a fixed 3 seconds, while the fades themselves end at 0.7s.
        return 3;
    }

    //---------------------------------------------------------------------

    @Override
    public void setSize(float width, float height)
    {
        super.setSize(width, height);
        // The background stretches to fill the widget, while the glow keeps its own size and is
        // centred. The image and text are placed when an attention call runs, not here.
        background.setSize(width, height);
        glow.setPosition(width / 2f - glow.getWidth() / 2f, height / 2f - glow.getHeight() / 2f);
    }

    //---------------------------------------------------------------------

}
