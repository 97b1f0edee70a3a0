/*
 * Plays one Spine animation once on a pooled skeleton. init binds the skeleton, animation and
 * alignment flag and rewinds time to zero. Each update call advances the time, poses the skeleton
 * and reports when the animation has run out. reset hands the skeleton back through its own free
 * call and clears the animation, ready for the next init.
 */
package galrora.screens.game.render;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;

import galmetia.resources.SkeletonResource;

public final class SkeletonEffect implements Pool.Poolable
{
    //---------------------------------------------------------------------

    private SkeletonResource.PooledSkeleton skeleton;
    private Animation animation;
    private float stateTime;
    private boolean leftAlign;

    //---------------------------------------------------------------------

    public void init(SkeletonResource.PooledSkeleton skeleton, Animation animation, boolean leftAlign)
    {
        this.skeleton = skeleton;
        this.animation = animation;
        this.leftAlign = leftAlign;
        this.stateTime = 0;
    }

    //---------------------------------------------------------------------

    public boolean isLeftAlign()
    {
        return leftAlign;
    }

    //---------------------------------------------------------------------

    public Skeleton getSkeleton()
    {
        return skeleton;
    }

    //---------------------------------------------------------------------

    public boolean update(float delta)
    {
        // The animation is applied across the span from the previous time to the new one, without
        // looping. The world transform is then recomputed so that bone positions reflect the new
        // pose before drawing.
        float prevStateTime = stateTime;
        stateTime += delta;
        animation.apply(skeleton, prevStateTime, stateTime, false, null, 1f, false, false);
        skeleton.updateWorldTransform();
        // Returns true only once the time is strictly past the duration. For example, with a
        // duration of 0.5 and a delta of 0.25, the second call gives 0.5 and returns false, and
        // the third gives 0.75 and returns true.
        return stateTime > animation.getDuration();
    }

    //---------------------------------------------------------------------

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

    //---------------------------------------------------------------------

}
