/*
 * The four grid directions, each with an index and the unit step it adds to x and y. UP adds 1 to
 * y.
 */
package galrora.screens.game;

public enum Direction {
    UP(0, 0, +1),
    DOWN(1, 0, -1),
    LEFT(2, -1, 0),
    RIGHT(3, +1, 0);

    public final int index;
    public final int modX;
    public final int modY;

    /**
     * A copy of values() kept once, because values() builds a new array on every call.
     */
    public final static Direction[] values = values();

    /**
     * Searches the values one by one and returns null for any index other than 0 to 3.
     */
    public static Direction resolve(int index) {
        for (Direction direction : values) {
            if (direction.index == index) return direction;
        }
        return null;
    }

    Direction(int index, int modX, int modY) {
        this.index = index;
        this.modX = modX;
        this.modY = modY;
    }
}
