/*
 * Pools skeletons built from one SkeletonData: getInstance hands out a skeleton in its setup pose,
 * and PooledSkeleton.free returns it to the pool that made it, where libGDX's Pool calls reset
 * again.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

public final class SkeletonResource extends Pool<SkeletonResource.PooledSkeleton>
{
	public final SkeletonData skeletonData;
	
	
	public SkeletonResource(SkeletonData skeletonData)
	{
		if(skeletonData == null)
			throw new IllegalArgumentException("skeletonData cannot be null.");
		
		this.skeletonData = skeletonData;
	}

	
	public Animation findAnimation(String name)
	{
		return skeletonData.findAnimation(name);
	}
	
	
	public PooledSkeleton getInstance()
	{
		return obtain();
	}
	
	
	@Override
	protected PooledSkeleton newObject()
	{
		PooledSkeleton newSkeleton = new PooledSkeleton(skeletonData);
		// A new skeleton starts in the setup pose, the same as a reused one.
		newSkeleton.reset();
		
		return newSkeleton;
	}

	
	/**
	 * An inner class, so free() reaches its owning pool.
	 */
	public final class PooledSkeleton extends Skeleton implements Pool.Poolable
	{
		public PooledSkeleton(SkeletonData skeletonData)
		{
			super(skeletonData);
		}

		
		@Override
		public void reset()
		{
			setToSetupPose();
		}

		
		public void free()
		{
			SkeletonResource.this.free(this);
		}
	}
}
