/*
 * Provides exactly four shared movement actions, one per Direction, and a LIST array that maps
 * each Direction's index to the matching action. The constructor is private, so these four are the
 * only instances and can be compared by identity.
 */
package com.meltevel.battlegame.game.player.actions;

import com.meltevel.battlegame.game.Direction;

/**
 * Holds player's movement data.
 */
public final class MovementAction extends BaseAction {

    public static final MovementAction LEFT = new MovementAction(Direction.LEFT);
    public static final MovementAction RIGHT = new MovementAction(Direction.RIGHT);
    public static final MovementAction UP = new MovementAction(Direction.UP);
    public static final MovementAction DOWN = new MovementAction(Direction.DOWN);

    /**
     * The static block fills this array, which has 4 slots, so every Direction.index must fall in
     * 0..3 or class initialization fails.
     */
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
