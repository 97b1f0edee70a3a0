/*
 * Holds one board cell's ground region and the item on it, with the item's scale animated over
 * 0.2s. setItem starts a grow (placing an item) or a shrink (passing None). Later update calls
 * advance that animation, and when a shrink completes, update empties the item. The instant
 * setters and destroy skip the animation. update must keep being called for itemScale to change.
 */
package galrora.screens.game.stage;

import galmetia.resources.TextureRegionExt;

public final class Tile
{
    //---------------------------------------------------------------------

    private static final float ANIMATION_DURATION = 0.2f;

    private TileItem item;
    private TextureRegionExt region;
    private float itemAnimationStateTime;
    private float itemScale;
    private boolean animationDirectionGrowth;
    private boolean destroyed;

    //---------------------------------------------------------------------

    public void init(TextureRegionExt region)
    {
        this.region = region;
        this.destroyed = false;
        this.item = TileItem.None;
        this.itemScale = 0f;
        this.animationDirectionGrowth = false;
        this.itemAnimationStateTime = 0f;
    }

    public float getItemScale()
    {
        return itemScale;
    }

    //---------------------------------------------------------------------

    public void update(float delta)
    {
        itemAnimationStateTime += delta;
        // Progress is clamped to 1. Example: 0.05s elapsed gives 0.25, so a growing item is at
        // scale 0.25 and a shrinking item at 0.75.
        float normalized = itemAnimationStateTime / ANIMATION_DURATION;
        if (normalized > 1f)
        {
            normalized = 1f;
        }

        itemScale = animationDirectionGrowth ? normalized : 1f - normalized;
        // During a shrink the item stays set so it can still be drawn. It becomes None only when
        // the shrink reaches its end.
        if (!animationDirectionGrowth && normalized >= 1f)
        {
            item = TileItem.None;
        }
    }

    //---------------------------------------------------------------------

    public float setItem(TileItem item)
    {
        float duration = 0;
        // Placing onto a tile that already holds an item does nothing and returns 0, which tells
        // the caller that no animation started.
        if (item != TileItem.None && this.item != TileItem.None)
        {
            return duration;
        }

        // Passing None keeps the current item and only flips the direction, so update can shrink
        // the item away.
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
        // Returns 0.2, the length of the animation just started, so callers can wait for it.
        duration = ANIMATION_DURATION;

        return duration;
    }

    //---------------------------------------------------------------------

    public void setItemInstant(TileItem item)
    {
        if (item != TileItem.None)
        {
            this.item = item;
            // Setting the time to the full duration makes the next update produce scale 1 at once.
            // None is ignored here.
            itemAnimationStateTime = ANIMATION_DURATION;
            animationDirectionGrowth = true;
        }
    }

    //---------------------------------------------------------------------

    public void clearItemInstant()
    {
        // Removes the item immediately, with no shrink.
        this.item = TileItem.None;
        this.itemAnimationStateTime = 0f;
        this.animationDirectionGrowth = true;
    }

    //---------------------------------------------------------------------

    public TileItem getItem()
    {
        return item;
    }

    //---------------------------------------------------------------------

    public TextureRegionExt getRegion()
    {
        return region;
    }

    //---------------------------------------------------------------------

    public void destroy()
    {
        // Drops the item at once and flags the tile. Only init clears the flag again.
        destroyed = true;
        item = TileItem.None;
        animationDirectionGrowth = false;
        itemAnimationStateTime = 0;
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }

    //---------------------------------------------------------------------

}
