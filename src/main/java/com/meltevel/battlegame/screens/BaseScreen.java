/*
 * Base scene2d group for screens. It holds a full-size black transition sprite for fades and a
 * contentGroup that slides vertically by one screen height. Subclasses must assign contentGroup
 * before calling the slide methods. setSize keeps the transition sprite the same size as the
 * screen.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.meltevel.battlegame.App;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public abstract class BaseScreen extends Group {
    protected final App app;
    protected Group contentGroup;
    protected final SpriteActor transition = new SpriteActor();

    public BaseScreen(App app) {
        this.app = app;
        // Children are drawn without this group's transform matrix, so rotating or scaling the
        // group does not affect them.
        setTransform(false);
        transition.setRegion(app.getAssets().block);
        transition.setColor(0, 0, 0, 1);
    }

    protected void onShow() {
        // Removes a transition sprite left fully covering the screen by fadeOut.
        transition.remove();
    }

    protected void onHide() {
    }

    public void slideDown(final Runnable callback) {
        // Snaps contentGroup to the centre and then moves it down one full height in 0.3 s.
        contentGroup.setPosition(getWidth() / 2 - contentGroup.getWidth() / 2, getHeight() / 2 - contentGroup.getHeight() / 2);
        contentGroup.clearActions();
        contentGroup.addAction(Steps.action(Steps.sequence(
                ActorSteps.yTo(contentGroup.getY() - getHeight(), .3f, Interpolation.pow2Out),
                Steps.run(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed callback is queued on the stage, not on contentGroup, so a
                        // later clearActions on contentGroup cannot drop it.
                        app.getStage().addAction(Steps.action(Steps.wait(1, Steps.run(callback))));
                    }
                })
        )));
    }

    public void slideUp() {
        // Starts one height below the centre and animates up to it.
        contentGroup.setPosition(getWidth() / 2 - contentGroup.getWidth() / 2, getHeight() / 2 - contentGroup.getHeight() / 2 - getHeight());
        contentGroup.clearActions();
        contentGroup.addAction(Steps.action(
                ActorSteps.yTo(contentGroup.getY() + getHeight(), .3f, Interpolation.pow2Out)
        ));
    }

    public void fadeIn() {
        // Re-adding places the sprite last, so it draws above all other children.
        addActor(transition);
        transition.getColor().a = 1;
        transition.clearActions();
        // Fades the cover from opaque to clear, then detaches it.
        transition.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(0, .3f, Interpolation.circleOut),
                ActorSteps.remove()
        )));
    }

    public void fadeOut(final Runnable callback) {
        addActor(transition);
        transition.getColor().a = 0;
        transition.clearActions();
        // The sprite stays opaque after the fade, hiding the screen until onShow removes it.
        transition.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(1, .3f, Interpolation.circleOut),
                Steps.run(callback)
        )));
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        transition.setSize(width, height);
    }
}
