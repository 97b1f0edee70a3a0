/*
 * Pairs a Spine animation with a Playback whose position is read as a fraction of the animation's
 * duration. play and mix read that position, step the Playback, and apply the animation to a
 * skeleton between the old time and the new one, both converted to seconds. play applies at full
 * alpha and mix applies at a caller-given alpha. Events fired in that span go into the optional
 * receiver array. Both methods do nothing until an animation and a playback are set.
 */
package galmetia;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import galmetia.playback.Playback;

public final class SkeletonAnimation
{
	private Animation animation;
	private Playback playback;
	private Array<Event> animationEventReceiver;
	
	
	/**
	 * With everything null, play and mix do nothing until setAnimation and setPlayback are called.
	 */
	public SkeletonAnimation()
	{
		this(null, null, null);
	}
	
	
	/**
	 * Creates a fresh Playback and no event receiver.
	 */
	public SkeletonAnimation(Animation animation)
	{
		this(animation, new Playback(), null);
	}
	
	
	public SkeletonAnimation(Playback playback)
	{
		this(null, playback, null);
	}
	
	
	public SkeletonAnimation(Animation animation, Playback playback)
	{
		this(animation, playback, null);
	}
	
	
	public SkeletonAnimation(Animation animation, Playback playback, Array<Event> animationEventReceiver)
	{
		this.animation = animation;
		this.playback = playback;
		this.animationEventReceiver = animationEventReceiver;
	}
	
	
	public SkeletonAnimation setAnimation(Animation animation)
	{
		this.animation = animation;
		return this;
	}
	
	
	public Animation getAnimation()
	{
		return animation;
	}
	
	
	public SkeletonAnimation setPlayback(Playback playback)
	{
		this.playback = playback;
		return this;
	}
	
	
	public Playback getPlayback()
	{
		return playback;
	}
	
	
	public SkeletonAnimation setAnimationEventReceiver(Array<Event> animationEventReceiver)
	{
		this.animationEventReceiver = animationEventReceiver;
		return this;
	}
	
	
	public Array<Event> getAnimationEventReceiver()
	{
		return animationEventReceiver;
	}
	
	
	public void play(float deltaTime, Skeleton skeleton)
	{
		if(animation != null && playback != null)
		{
			float duration = animation.getDuration();
			// Example: with a duration of 2 s, a position of 0.25 and a deltaTime of 0.1, lastTime
			// is 0.5 s and step receives 0.1 and 0.05 (the frame as a fraction of the animation).
			float lastTime = duration * playback.getPosition();
			float delta = playback.step(deltaTime, deltaTime / duration);
			// The value returned by step, multiplied by the duration, is the time the pose is
			// applied at. Looping is off, so Spine does not wrap the times itself.
			animation.apply(skeleton, lastTime, duration * delta, false, animationEventReceiver, 1f, false, false);
		}
	}
	
	
	public void mix(float deltaTime, Skeleton skeleton, float alpha)
	{
		if(animation != null && playback != null)
		{
			float duration = animation.getDuration();
			float lastTime = duration * playback.getPosition();
			float delta = playback.step(deltaTime, deltaTime / duration);
			// Same as play, except the keyed pose is blended into the current pose by alpha, for
			// example 0.5 for halfway.
			animation.apply(skeleton, lastTime, duration * delta, false, animationEventReceiver, alpha, false, false);
		}
	}
}
