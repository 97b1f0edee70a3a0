/*
 * Kinds of cell content with a numeric index and flags: the pickups Gold, Health and Power cast a
 * shadow, and only Wall blocks.
 */
package com.meltevel.battlegame.game.stage;

public enum TileItem 
{
    None(0, false, false),
    Wall(1, false, true),
    Gold(2, true, false),
    Health(3, true, false),
    Power(4, true, false);
    
    public final int index;
    public final boolean hasShadow;
    /*
     * Whether the item blocks its tile.
     */
    public final boolean blocker;
    
    
    TileItem(final int index, final boolean hasShadow, final boolean blocker)
    {
        this.index = index;
        this.hasShadow = hasShadow;
        this.blocker = blocker;
    }
}
