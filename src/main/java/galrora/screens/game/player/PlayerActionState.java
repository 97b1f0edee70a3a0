/*
 * States a player can hold at once; value ranks them for the dominant state, and temporal is set
 * for every state except Idle.
 */
package galrora.screens.game.player;

public enum PlayerActionState
{
    Idle(0, false),
    Jumping(1, true),
    Falling(2, true),
    Damaged(3, true),
    Shooting(4, true);

    public final int value;
    public final boolean temporal;

    private PlayerActionState(int value, boolean temporal)
    {
        this.value = value;
        this.temporal = temporal;
    }
}
