/*
 * Two sides of the arena, each able to report the opposite one through flip.
 */
package galrora.screens.game.player;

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
