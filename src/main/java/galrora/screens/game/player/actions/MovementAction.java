/*
 * Provides exactly four shared movement actions, one per direction, since the constructor is
 * private. LIST maps a direction's index to its action, so it relies on Direction indices being 0
 * to 3. Any other index would fail while the class initializes.
 */
package galrora.screens.game.player.actions;

import galrora.screens.game.Direction;

public final class MovementAction extends BaseAction {
    
    public static final MovementAction LEFT = new MovementAction(Direction.LEFT);
    public static final MovementAction RIGHT = new MovementAction(Direction.RIGHT);
    public static final MovementAction UP = new MovementAction(Direction.UP);
    public static final MovementAction DOWN = new MovementAction(Direction.DOWN);
    public static final MovementAction[] LIST = new MovementAction[4];

    static {
        LIST[Direction.LEFT.index] = LEFT;
        LIST[Direction.RIGHT.index] = RIGHT;
        LIST[Direction.UP.index] = UP;
        LIST[Direction.DOWN.index] = DOWN;
    }

    public final Direction direction;

    private MovementAction(final Direction direction) {
        this.direction = direction;
    }
}
