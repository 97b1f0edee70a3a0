/*
 * Holds an atlas, a scale and an integer-metrics switch, and turns each named atlas region into a
 * new TextureRegionExt sized to the region's size times the scale. The scale starts at 1 and the
 * switch starts off.
 */
package galmetia.resources;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Builds regions from an atlas, scaling their preferred size.
 */
public final class AtlasResource
{
	private TextureAtlas atlas;
	private float scale = 1;
	private boolean usesIntMetrics;
	
	
	public AtlasResource() { }
	
	
	public AtlasResource(float scale)
	{
		this.scale = scale;
	}
	
	
	public AtlasResource(TextureAtlas atlas)
	{
		this.atlas = atlas;
	}
	
	
	public AtlasResource(TextureAtlas atlas, float scale)
	{
		this.atlas = atlas;
		this.scale = scale;
	}
	

	public void setUsesIntMetrics(boolean usesIntMetrics)
	{
		this.usesIntMetrics = usesIntMetrics;
	}


	public boolean getUsesIntMetrics()
	{
		return usesIntMetrics;
	}
	

	public void setAtlas(TextureAtlas atlas)
	{
		this.atlas = atlas;	
	}
	
	
	public TextureAtlas getAtlas()
	{
		return atlas;
	}
	
	
	public void setScale(float scale)
	{
		this.scale = scale;
	}
	
	
	public float getScale()
	{
		return scale;
	}
	
	
	/**
	 * Uses the resource's current scale, while fetch takes a scale for a single call.
	 */
	public TextureRegionExt find(String name)
	{
		return fetch(name, scale);
	}

	public TextureRegionExt fetch(String name, float scale)
	{
		// The atlas must be set before fetching.
		TextureRegionExt extRegion = new TextureRegionExt(atlas.findRegion(name));
		// The switch is passed on to the region, and below it also decides whether the scaled size
		// is cut to whole numbers.
		extRegion.setUsesIntMetrics(usesIntMetrics);
		// Integer metrics truncate, e.g. a width of 101 at scale 0.5 gives 50, not 50.5.
		if(usesIntMetrics) {
			extRegion.setSize((int)(extRegion.getWidth() * scale), (int)(extRegion.getHeight() * scale));
		} else {
			extRegion.setSize(extRegion.getWidth() * scale, extRegion.getHeight() * scale);
		}
		return extRegion;
	}
}
