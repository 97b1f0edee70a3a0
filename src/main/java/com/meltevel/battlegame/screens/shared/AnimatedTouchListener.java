/*
 * Gives an actor a press animation and subclasses supply performAction. Touching shrinks the actor
 * about its center to the given scale (0.75 by default) over 0.2 seconds. Releasing springs it
 * back to full size over 0.3 seconds. With instant set, the action runs at the moment of release;
 * otherwise it runs only after the spring-back finishes.
 */
package com.meltevel.battlegame.screens.shared;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public abstract class AnimatedTouchListener extends TouchListener
{
	private static final float DEFAULT_SCALE = 0.75f;
	/**
	 * Wraps performAction as a Runnable so it can be queued as the last step of the release
	 * sequence.
	 */
	private final Runnable runAction = new Runnable()
	{
		@Override
		public void run()
		{
			performAction();
		}
	};
	private final Actor actor;
	private final boolean instant;
	private final float scale;
	
	
	public AnimatedTouchListener(Actor actor)
	{
		this(actor, false, DEFAULT_SCALE);
	}
	
	public AnimatedTouchListener(Actor actor, boolean instant)
	{
		this(actor, instant, DEFAULT_SCALE);
	}
	
	public AnimatedTouchListener(Actor actor, boolean instant, float scale)
	{
		this.actor = actor;
		this.instant = instant;
		this.scale = scale;
	}
	
	public AnimatedTouchListener(Actor actor, float scale)
	{
		this(actor, false, scale);
	}
	
	
	@Override
	public void touched()
	{
		// Clearing also drops any release sequence still running, including a performAction step
		// queued but not yet reached.
		actor.clearActions();
		// The origin is recomputed on each touch so the scaling stays centered even if the actor
		// was resized.
		actor.setOrigin(actor.getWidth()/2, actor.getHeight()/2);
		actor.addAction(Steps.action(ActorSteps.scaleTo(scale, scale, 0.20f, Interpolation.circleOut)));
	}
	
	
	@Override
	public void untouched()
	{
		actor.clearActions();
		actor.setOrigin(actor.getWidth()/2, actor.getHeight()/2);
		if(instant)
		{
			runAction.run();
			actor.addAction(Steps.action(ActorSteps.scaleTo(1, 1, 0.30f, Interpolation.swingOut)));
		}
		else
		{
			actor.addAction(Steps.action(Steps.sequence
				(
					ActorSteps.scaleTo(1, 1, 0.30f, Interpolation.swingOut),
					Steps.run(runAction)
				)));
		}
	}
	
	public abstract void performAction(); 
}
