/*
 * Displays a banner whose coloured background and text slide up from below the box's bottom edge,
 * hold for a given time, slide back down, and then hide themselves and run a callback. Each call
 * to show restarts the whole animation, and setSize centres the background horizontally.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.meltevel.battlegame.App;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class NotificationBox extends Group {
    private static final Color positiveColor = Color.valueOf("5b8a14");
    private static final Color negativeColor = Color.valueOf("bd1b1b");

    private final SpriteActor background = new SpriteActor();
    private final Label text;

    public NotificationBox(App app) {
        background.setRegion(app.getAssets().gameplayUi.notificationBox);

        text = new Label("TEXT", new Label.LabelStyle(app.getAssets().fontSmall, new Color(1,1,1,1)));
        text.setFontScale(.4f);

        addActor(background);
        addActor(text);

        setTransform(false);
        setVisible(false);
        setTouchable(Touchable.disabled);
        background.setColor(negativeColor);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        background.setX(width/2 - background.getWidth()/2);
    }

    public void setPositive(boolean positive) {
        if (positive) {
            background.setColor(positiveColor);
        }
        else {
            background.setColor(negativeColor);
        }
    }

    /**
     * Cancels any previous show, including its pending callback. Resets the colour to negative, so
     * setPositive must be called after show to change it. A blocking box accepts touches while
     * shown; otherwise touches pass through it.
     */
    public void show(String text, float duration, Runnable over, boolean blocking) {
        background.setColor(negativeColor);

        if (blocking) {
            setTouchable(Touchable.enabled);
        } else {
            setTouchable(Touchable.disabled);
        }
        clearActions();
        this.text.clearActions();
        background.clearActions();
        setVisible(true);
        this.text.setText(text);
        this.text.pack();
        // The background starts just below the box, and the text is centred on the background's
        // starting position.
        background.setY(-background.getHeight());
        this.text.setPosition(getWidth()/2 - this.text.getWidth()/2, background.getY() + background.getHeight()/2 - this.text.getHeight()/2);

        background.addAction(Steps.action(Steps.sequence(
                ActorSteps.yTo(0, .3f, Interpolation.circleOut),
                Steps.delay(duration),
                ActorSteps.yTo(-background.getHeight(), .3f, Interpolation.circleOut)
        )));

        // The text rises by the background's height so it stays centred on the background; getY is
        // read here before the move, so the return step brings the text back to its starting
        // place.
        this.text.addAction(Steps.action(Steps.sequence(
                ActorSteps.moveBy(0, background.getHeight(), .3f, Interpolation.circleOut),
                Steps.delay(duration),
                ActorSteps.yTo(this.text.getY(), .3f, Interpolation.circleOut)
        )));

        // Hides the box and calls over once both slides and the hold are done; for example, a
        // duration of 2 gives 0.3 + 0.3 + 2 = 2.6 s.
        addAction(Steps.action(Steps.sequence(
                Steps.delay(.3f + .3f + duration),
                ActorSteps.visible(false),
                Steps.run(over)
        )));
    }
}
