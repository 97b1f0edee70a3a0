/*
 * Scene2d actor that hosts a Spine skeleton. act advances an optional SkeletonAnimation on it.
 * draw temporarily moves the skeleton to the actor's position plus a displacement, tints it with
 * the actor color and parent alpha, renders it, then puts back the skeleton's own coordinates.
 * updateSize asks a SkeletonBoundingBox for the skeleton's bounds and uses them as the actor's
 * size and displacement, so the drawn skeleton fits the actor's rectangle. Most accessors return
 * null or do nothing without a skeleton, but draw requires one.
 */
package galmetia;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SkeletonActor extends Actor
{
	private SkeletonRenderer renderer;
	private Skeleton skeleton;
	private SkeletonAnimation animation;
	private SkeletonBoundingBox boundingBox;
	private float displacementX;
	private float displacementY;
	
	
	public SkeletonActor()
	{
		this(new SkeletonRenderer(), null);
	}
	
	
	public SkeletonActor(SkeletonRenderer renderer)
	{
		this(renderer, null, null);
	}
	
	
	public SkeletonActor(SkeletonRenderer renderer, Skeleton skeleton)
	{
		this(renderer, skeleton, null);
	}
	
	
	public SkeletonActor(SkeletonRenderer renderer, Skeleton skeleton, SkeletonAnimation animation)
	{
		this.renderer = renderer;
		this.skeleton = skeleton;
		this.animation = animation;
	}
	
	
	/**
	 * Places the new skeleton at the center of the actor's current size and updates its bones, so
	 * a later bounds scan sees that placement.
	 */
	public SkeletonActor setSkeleton(Skeleton skeleton)
	{
		this.skeleton = skeleton;
		
		if(skeleton != null)
		{
			skeleton.setX(getWidth() / 2);
			skeleton.setY(getHeight() / 2);
			skeleton.updateWorldTransform();
		}
		
		return this;
	}
	
	
	public Skeleton getSkeleton()
	{
		return skeleton;
	}
	
	
	public SkeletonActor setRenderer(SkeletonRenderer renderer)
	{
		this.renderer = renderer;
		return this;
	}
	
	
	public SkeletonRenderer getRenderer()
	{
		return renderer;
	}
	
	
	public SkeletonActor setAnimation(SkeletonAnimation animation)
	{
		this.animation = animation;
		return this;
	}
	
	
	public SkeletonAnimation getAnimation()
	{
		return animation;
	}
	
	
	/**
	 * Runs the actor's scene2d actions without advancing the skeleton animation, for callers that
	 * drive the animation themselves.
	 */
	public void onlyAct(float delta)
	{
		super.act(delta);
	}
	
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		// The animation advances only when both a skeleton and an animation are set, using the
		// same delta as the actions.
		if(skeleton != null && animation != null)
			animation.play(delta, skeleton);
	}
	
	
	public SkeletonActor setToSetupPose()
	{
		if(skeleton != null)
			skeleton.setToSetupPose();
		
		return this;
	}
	
	
	public SkeletonActor setBoundingBox(SkeletonBoundingBox boundingBox)
	{
		this.boundingBox = boundingBox;
		return this;
	}
	
	
	public SkeletonBoundingBox getBoundingBox()
	{
		return boundingBox;
	}
	
	
	public SkeletonActor updateSize()
	{
		return updateSize(true);
	}
	
	
	/**
	 * With updateVertices true, each attachment's world vertices are recomputed from the current
	 * bones before the scan; with false, the vertices already stored are measured.
	 */
	public SkeletonActor updateSize(boolean updateVertices)
	{
		if(skeleton != null && boundingBox != null)
		{
			// Example: bounds from x = 70 to 150 with the skeleton at x = 100 give a width of 80
			// and a displacement of 30. At draw time the skeleton origin then lands 30 units right
			// of the actor's left edge.
			boundingBox.scan(skeleton, updateVertices);
			displacementX = boundingBox.getDisplacementX();
			displacementY = boundingBox.getDisplacementY();
			setSize(boundingBox.getWidth(), boundingBox.getHeight());
		}
		
		return this;
	}
	
	
	public Attachment getAttachment(String slotName, String attachmentName)
	{
		return skeleton != null ? skeleton.getAttachment(slotName, attachmentName) : null;
	}
	
	
	public Attachment getSlotAttachment(String slotName)
	{
		// slotName must name an existing slot, because the result of findSlot is used directly.
		return skeleton != null ? skeleton.findSlot(slotName).getAttachment() : null;
	}
	
	
	public RegionAttachment getSlotRegionAttachment(String slotName)
	{
		Attachment slotAttachment = getSlotAttachment(slotName);
		RegionAttachment regionAttachment = null;
		
		// Any attachment that is not a region, such as a mesh, gives null.
		if(slotAttachment != null && ClassReflection.isInstance(RegionAttachment.class, slotAttachment))
			regionAttachment = (RegionAttachment)slotAttachment;
		
		return regionAttachment;
	}
	
	
	public Slot getSlot(String slotName)
	{
		return skeleton != null ? skeleton.findSlot(slotName) : null;
	}
	
	
	public Bone getBone(String boneName)
	{
		return skeleton != null ? skeleton.findBone(boneName) : null;
	}
	
	
	public Bone getRootBone()
	{
		return skeleton != null ? skeleton.getRootBone() : null;
	}
	
	
	public SkeletonActor updateWorldTransform()
	{
		if(skeleton != null)
			skeleton.updateWorldTransform();
		
		return this;
	}
	
	
	public SkeletonActor setDisplacementX(float displacementX)
	{
		this.displacementX = displacementX;
		return this;
	}
	
	
	public float getDisplacementX()
	{
		return displacementX;
	}
	
	
	public SkeletonActor setDisplacementY(float displacementY)
	{
		this.displacementY = displacementY;
		return this;
	}
	
	
	public float getDisplacementY()
	{
		return displacementY;
	}
	
	
	public SkeletonActor setDisplacement(float x, float y)
	{
		displacementX = x;
		displacementY = y;
		return this;
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// The skeleton's own position is saved here and restored after rendering, so placing it in
		// actor coordinates does not change the position that other code reads.
		float oldSkeletonX = skeleton.getX();
		float oldSkeletonY = skeleton.getY();
		skeleton.setX(getX() + displacementX);
		skeleton.setY(getY() + displacementY);
		skeleton.updateWorldTransform();
		
		Color color = getColor();
		Color skeletonColor = skeleton.getColor();
		// The actor color is copied into the skeleton's color object in place. Alpha is multiplied
		// by the parent alpha so that fading a group also fades the skeleton.
		skeletonColor.r = color.r;
		skeletonColor.g = color.g;
		skeletonColor.b = color.b;
		skeletonColor.a = color.a * parentAlpha;
		
		// A batch of neither type draws nothing.
		if(batch instanceof SpriteBatch)
			renderer.draw(batch, skeleton);
		else if(batch instanceof PolygonSpriteBatch)
			renderer.draw((PolygonSpriteBatch)batch, skeleton);
		
		skeleton.setX(oldSkeletonX);
		skeleton.setY(oldSkeletonY);
	}
}
