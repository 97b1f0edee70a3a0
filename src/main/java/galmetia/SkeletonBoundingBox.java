/*
 * Measures the axis-aligned box that encloses all region and mesh attachment vertices of a
 * skeleton. scan first updates the skeleton's world transform and then has the shared Scanner find
 * the extreme world coordinates. The Scanner writes the size and minus the minimum corner into two
 * vectors. scan then adds the skeleton's position, so the displacement becomes the offset from the
 * box's lower-left corner to the skeleton origin. The results stay in those vectors until the next
 * scan.
 */
package galmetia;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public final class SkeletonBoundingBox
{
	/**
	 * The Scanner keeps no fields, so one static instance serves every box.
	 */
	public static final Scanner SCANNER = new Scanner();
	private final Vector2 size = new Vector2();
	private final Vector2 displacement = new Vector2();
	
	
	public SkeletonBoundingBox scan(Skeleton skeleton, boolean updateVertices)
	{
		if(skeleton == null)
			throw new IllegalArgumentException("skeleton cannot be null.");
		
		final Array<Slot> tmpSlots = skeleton.getSlots();
		// World positions are refreshed first so the vertices follow the current bone pose.
		skeleton.updateWorldTransform();
		float skeletonX = skeleton.getX();
		float skeletonY = skeleton.getY();
		SCANNER.scanSize(tmpSlots, updateVertices, size, displacement);
		// Example: with the skeleton at x = 100 and the leftmost vertex at 70, displacement.x is
		// -70 + 100 = 30.
		displacement.x += skeletonX;
		displacement.y += skeletonY;
		
		return this;
	}
	
	
	public float getDisplacementX()
	{
		return displacement.x;
	}
	
	
	public float getDisplacementY()
	{
		return displacement.y;
	}
	
	
	public float getWidth()
	{
		return size.x;
	}
	
	
	public float getHeight()
	{
		return size.y;
	}
	
	
	public static final class Scanner
	{
		/**
		 * Fills both holders and returns sizeHolder for chaining.
		 */
		public final Vector2 scanSize(Array<Slot> slots, boolean updateVertices, Vector2 sizeHolder, Vector2 displacementHolder)
		{
			float minX = Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;

			float[] vertices;
			// Slots without an attachment, or with any kind other than region or mesh, are
			// skipped.
			for(Slot slot : slots)
			{
				Attachment attachment = slot.getAttachment();
				if(attachment instanceof RegionAttachment)
				{
					RegionAttachment regionAttachment = (RegionAttachment)attachment;
					if(updateVertices)
						regionAttachment.updateWorldVertices(slot, false);
					
					vertices = regionAttachment.getWorldVertices();
				} 
				else if(attachment instanceof MeshAttachment)
				{
					MeshAttachment meshAttachment = (MeshAttachment)attachment;
					if(updateVertices)
						meshAttachment.updateWorldVertices(slot, false);
					
					vertices = meshAttachment.getWorldVertices();
				} 
				else continue;
				
				float x, y;
				float tempMinX = Float.MAX_VALUE;
				float tempMinY = Float.MAX_VALUE;
				float tempMaxX = -Float.MAX_VALUE;
				float tempMaxY = -Float.MAX_VALUE;
				// Reads x and y from each five-float vertex record, where x and y are the first
				// two values.
				for(int i = 0, n = vertices.length; i < n; i += 5)
				{
					x = vertices[i];
					y = vertices[i + 1];
					
					if(x < tempMinX)
						tempMinX = x;
					
					if(x > tempMaxX)
						tempMaxX = x;
					
					if(y < tempMinY)
						tempMinY = y;
					
					if(y > tempMaxY)
						tempMaxY = y;
				}
				
				if(tempMinX < minX)
					minX = tempMinX;
				
				if(tempMaxX > maxX)
					maxX = tempMaxX;
				
				if(tempMinY < minY)
					minY = tempMinY;
				
				if(tempMaxY > maxY)
					maxY = tempMaxY;
			}
			
			// Example: x extremes of 70 and 150 give a width of 80 and a displacement.x of -70.
			// With no region or mesh attachments, the extremes keep their ±Float.MAX_VALUE start
			// values, so the size comes out infinite.
			sizeHolder.x = Math.abs(maxX - minX);
			sizeHolder.y = Math.abs(maxY - minY);
			displacementHolder.x = -minX;
			displacementHolder.y = -minY;
			
			return sizeHolder;
		}
	}
}
