/*
 * Lists the kinds of item a tile can hold. Each has a fixed index from 0 to 4, a flag for drawing
 * a shadow, and a flag for blocking; only Wall blocks.
 */
package galrora.screens.game.stage;

public enum TileItem
{
    None(0, false, false),

    Wall(1, false, true),

    Gold(2, true, false),

    Health(3, true, false),

    Power(4, true, false),

    ;

    //---------------------------------------------------------------------

    public final int index;
    public final boolean hasShadow;
    public final boolean blocker;

    TileItem(int index, boolean hasShadow, boolean blocker)
    {
        this.index = index;
        this.hasShadow = hasShadow;
        this.blocker = blocker;
    }

    //---------------------------------------------------------------------

}
