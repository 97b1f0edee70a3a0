/*
 * One board cell: its texture, a destroyed flag and at most one TileItem whose scale animates
 * between 0 and 1 over 0.2 s; setItem starts grow or shrink, update advances it and drops a shrunk
 * item, and the instant setters skip the animation.
 */
package com.meltevel.battlegame.game.stage;

import com.meltevel.utils.TextureRegionExt;

public final class Tile 
{
    private static final float ANIMATION_DURATION = 0.2f;
    private TextureRegionExt region;
    private TileItem item;
    private float itemScale;
    private boolean animationDirectionGrowth;
    private float itemAnimationStateTime;
    private boolean destroyed;
    
    
    /**
     * Resets every field, since a pooled tile comes back with the previous board's item, animation
     * and destroyed flag.
     */
    public void init(final TextureRegionExt region)
    {
        this.region = region;
        destroyed = false;
        item = TileItem.None;
        itemScale = 0;
        animationDirectionGrowth = false;
        itemAnimationStateTime = 0;
    }
    
    
    
    
    public float getItemScale()
    {
        return itemScale;
    }
    
    
    /**
     * When growing, 0.1 s after start gives scale 0.5; when shrinking, the item is dropped once
     * the full 0.2 s has passed.
     */
    public void update(final float delta)
    {
        itemAnimationStateTime += delta;
        float percent = itemAnimationStateTime / ANIMATION_DURATION;
        if (percent > 1f)
        {
            percent = 1f;
        }
        itemScale = animationDirectionGrowth ? percent : 1f - percent;
        if (!animationDirectionGrowth && percent >= 1f)
        {
            item = TileItem.None;
        }
    }

    
    
    /**
     * Only fills an empty tile or clears one; swapping one item for another changes nothing and
     * returns 0, and a cleared item stays until update finishes shrinking it.
     */
    public float setItem(final TileItem item)
    {
        float duration = 0;
        if (item == TileItem.None || this.item == TileItem.None)
        {
            if (item != TileItem.None)
            {
                this.item = item;
            }
            if (item == TileItem.None)
            {
                animationDirectionGrowth = false;
            }
            else
            {
                animationDirectionGrowth = true;
            }
            itemAnimationStateTime = 0;
            duration = ANIMATION_DURATION;
        }
        return duration;
    }
    
    
    public void setItemInstant(final TileItem item)
    {
        if (item != TileItem.None)
        {
            this.item = item;
            // Starting at the full duration makes the next update give scale 1 without growing.
            itemAnimationStateTime = ANIMATION_DURATION;
            animationDirectionGrowth = true;
        }
    }
    
    
    public void clearItemInstant()
    {
        item = TileItem.None;
        itemAnimationStateTime = 0;
        animationDirectionGrowth = true;
    }

    
    
    /*
     * returned value is item (if any) on that tile
     */
    public TileItem getItem()
    {
        return item;
    }
    
    
    
    public TextureRegionExt getRegion()
    {
        return region;
    }
    
    
    
    /**
     * Only init clears the destroyed flag again.
     */
    public void destroy()
    {
        destroyed = true;
        item = TileItem.None;
        animationDirectionGrowth = false;
        itemAnimationStateTime = 0;
    }
    
    
    
    public boolean isDestroyed()
    {
        return destroyed;
    }
}
