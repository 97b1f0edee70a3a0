/*
 * Shows a one-line message on a coloured strip that slides up into view, stays for a given time,
 * slides back down, then hides itself and runs a callback. show rebuilds the strip, text and box
 * animations on every call and clears any still running, so a new message replaces the current
 * one.
 */
package galrora.screens.game.ui;

import galrora.App;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.SpriteActor;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class NotificationBox extends GroupExt {

    private static final Color positiveColor = Color.valueOf("5b8a14");
    private static final Color negativeColor = Color.valueOf("bd1b1b");

    private final SpriteActor background = new SpriteActor();
    private final LabelExt text;

    public NotificationBox(App app) {
        background.setRegion(app.assets().notificationBoxRegion);
        text = new LabelExt("TEXT", new Label.LabelStyle(app.assets().smallFont, new Color(1.0F, 1.0F, 1.0F, 1.0F)));
        text.setIncludeDescent(false);
        text.setFontScale(0.4f);

        addActor(background);
        addActor(text);

        setTransform(false);
        setVisible(false);
        setTouchable(Touchable.disabled);

        background.setColor(negativeColor);
    }

    /**
     * Centres the strip horizontally; show drives its vertical position.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        background.setX(width / 2 - background.getWidth() / 2);
    }

    /**
     * show resets the colour to negativeColor, so a choice made here before show does not last.
     */
    public void setPositive(boolean positive) {
        if (positive)
            background.setColor(positiveColor);
        else
            background.setColor(negativeColor);
    }

    public void show(String message, float duration, Runnable callback, boolean blocking) {
        background.setColor(negativeColor);

        // A blocking notification takes touches while it is shown; a non-blocking one lets them
        // pass.
        if(blocking) {
            setTouchable(Touchable.enabled);
        } else {
            setTouchable(Touchable.disabled);
        }

        clearActions();

        text.clearActions();
        background.clearActions();

        setVisible(true);
        text.setText(message);
        text.pack();

        // The strip starts one full height below the box's bottom, so the slide begins out of
        // view.
        background.setY(-background.getHeight());

        text.setPosition(
                getWidth() / 2 - text.getWidth() / 2,
                background.getY() + background.getHeight() / 2 - text.getHeight() / 2
        );


        // The text rises by the strip's height, matching the strip's travel from minus its height
        // up to 0, and later returns to the Y it had when the animation was built.
        float yOffset = background.getHeight();
        // Slide time in each direction. The final hide waits duration2 + 0.3 + duration, which
        // with duration2 at 0.3 equals the strip's slide in, hold and slide out, so the callback
        // runs once the strip is back out of view.
        final float duration2 = 0.3F;

        // slide the background in, hold it, then slide it back out
        background.addStep(Steps.sequence(
                ActorSteps.yTo(0.0F, duration2, Interpolation.circleOut),
                Steps.delay(duration),
                ActorSteps.yTo(-background.getHeight(), duration2, Interpolation.circleOut)
        ));

        // move the text along with the background
        text.addStep(Steps.sequence(
            ActorSteps.moveBy(0, yOffset, duration2, Interpolation.circleOut),
            Steps.delay(duration),
            ActorSteps.yTo(text.getY(), duration2, Interpolation.circleOut)
        ));

        // hide the box and notify the caller
        addStep(Steps.sequence(
                Steps.delay(duration2 + 0.3F + duration),
                ActorSteps.visible(false),
                Steps.run(callback)
        ));
    }
}
