/*
 * Match results, each with a gold value (Won 100, Draw 50, Lost 0). flip() swaps Won and Lost and
 * returns Draw unchanged.
 */
package galrora.screens.game;

public enum GameEnding {
    Won(100) {
        @Override
        public GameEnding flip() {
            return Lost;
        }
    },
    Lost(0) {
        @Override
        public GameEnding flip() {
            return Won;
        }
    },
    Draw(50) {
        @Override
        public GameEnding flip() {
            return Draw;
        }
    };

    GameEnding(int goldValue) {
        this.goldValue = goldValue;
    }

    public abstract GameEnding flip();

    public final int goldValue;
}
