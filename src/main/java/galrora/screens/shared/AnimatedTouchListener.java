/*
 * Gives an actor press feedback. Pressing shrinks it around its centre, and releasing springs it
 * back to full size. The subclass's performAction runs either at release or after the spring-back
 * finishes.
 */
package galrora.screens.shared;

import com.badlogic.gdx.math.Interpolation;

import galmetia.ActorExt;
import galmetia.TouchListener;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public abstract class AnimatedTouchListener extends TouchListener
{
    /**
     * The pressed scale used when none is given; 0.75 shrinks the actor to three quarters of its
     * size.
     */
    private static final float DEFAULT_SCALE = 0.75f;

    private final ActorExt actor;
    private final boolean instant;
    private final float scale;

    private final Runnable runAction = new Runnable()
    {
        @Override
        public void run()
        {
            performAction();
        }
    };

    public AnimatedTouchListener(ActorExt actor)
    {
        this(actor, false, DEFAULT_SCALE);
    }

    public AnimatedTouchListener(ActorExt actor, boolean instant)
    {
        this(actor, instant, DEFAULT_SCALE);
    }

    public AnimatedTouchListener(ActorExt actor, float scale)
    {
        this(actor, false, scale);
    }

    public AnimatedTouchListener(ActorExt actor, boolean instant, float scale)
    {
        this.actor = actor;
        this.instant = instant;
        this.scale = scale;
    }

    @Override
    public void touched()
    {
        // Clearing first cancels any half-finished scale so quick taps do not stack animations.
        // The origin is recentred each time in case the actor was resized.
        actor.clearActions();
        actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
        actor.addStep(ActorSteps.scaleTo(scale, scale, 0.2f, Interpolation.circleOut));
    }

    @Override
    public void untouched()
    {
        actor.clearActions();
        actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);

        // With instant set, the action fires at once and the spring-back plays alongside it.
        // Otherwise the action waits until the 0.3 second spring-back completes.
        if (instant)
        {
            runAction.run();
            actor.addStep(ActorSteps.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut));
        }
        else
        {
            actor.addStep
            (
                Steps.sequence
                (
                    ActorSteps.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut),
                    Steps.run(runAction)
                )
            );
        }
    }

    public abstract void performAction();
}
