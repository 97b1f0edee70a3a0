/*
 * Plays one Spine animation once on a pooled skeleton: init binds skeleton, animation and
 * alignment flag, update advances it each frame, and reset returns the skeleton to its pool so the
 * effect itself can be pooled.
 */
package com.meltevel.battlegame.game.render;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.meltevel.utils.SkeletonPool;

public final class SkeletonEffect implements Pool.Poolable
{
    private SkeletonPool.PooledSkeleton skeleton;
    private Animation animation;
    private float stateTime;
    private boolean leftAlign;


    public void init(final SkeletonPool.PooledSkeleton skeleton,
                     final Animation animation,
                     final boolean leftAlign)
    {
        this.skeleton = skeleton;
        this.animation = animation;
        this.leftAlign = leftAlign;
        stateTime = 0;
    }



    public boolean isLeftAlign()
    {
        return leftAlign;
    }



    public Skeleton getSkeleton()
    {
        return skeleton;
    }



    /**
     * Applies keys between the previous and new time, with looping off and no event list, then
     * refreshes bones; returns true once time passes the duration, e.g. a 1 s animation at 0.25 s
     * steps finishes on the fifth call.
     */
    public boolean update(final float delta)
    {
        final float lastTime = stateTime;

        stateTime += delta;

        animation.apply(skeleton, lastTime, stateTime, false, null);
        skeleton.updateWorldTransform();

        return stateTime > animation.getDuration();
    }



    @Override
    public void reset()
    {
        if (skeleton != null)
        {
            skeleton.free();
        }

        animation = null;
        stateTime = 0;
    }
}
