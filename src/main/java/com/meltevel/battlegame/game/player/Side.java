/*
 * The two team sides; each returns its opposite through flip.
 */
package com.meltevel.battlegame.game.player;

public enum Side {
    Left {
        @Override
        public Side flip() {
            return Right;
        }
    },
    Right {
        @Override
        public Side flip() {
            return Left;
        }
    };

    public abstract Side flip();
}
