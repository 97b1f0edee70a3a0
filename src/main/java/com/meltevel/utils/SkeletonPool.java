package com.meltevel.utils;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Pools skeletons of one SkeletonData, each returned to setup pose when created and when freed.
 */
public final class SkeletonPool extends Pool<SkeletonPool.PooledSkeleton>
{
	public final SkeletonData skeletonData;
	
	
	public SkeletonPool(SkeletonData skeletonData)
	{
		if(skeletonData == null)
			throw new IllegalArgumentException("skeletonData cannot be null.");
		
		this.skeletonData = skeletonData;
	}

	
	@Override
	protected PooledSkeleton newObject()
	{
		PooledSkeleton newSkeleton = new PooledSkeleton(skeletonData);
		newSkeleton.reset();
		
		return newSkeleton;
	}

	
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

		
		/**
		 * Returns this skeleton to the pool that made it; do not use it afterwards.
		 */
		public void free()
		{
			SkeletonPool.this.free(this);
		}
	}
}
