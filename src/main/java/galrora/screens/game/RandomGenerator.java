/*
 * Wraps libGDX's RandomXS128 with a seed, so the same seed gives the same sequence. The two state
 * words are exposed through getSeed1 and getSeed2.
 */
package galrora.screens.game;

import com.badlogic.gdx.math.RandomXS128;

public final class RandomGenerator {
    private final RandomXS128 random;

    public RandomGenerator(int seed) {
        random = new RandomXS128(seed);
    }

    public long getSeed1() {
        return random.getState(0);
    }

    public long getSeed2() {
        return random.getState(1);
    }

    public float generateFloat() {
        return random.nextFloat();
    }

    /**
     * The bound includes max: generateInt(5) returns 0 to 5.
     */
    public int generateInt(int max) {
        return random.nextInt(max + 1);
    }

    public boolean generateBoolean() {
        return random.nextBoolean();
    }

    /**
     * nextFloat is in [0, 1), so a chance of 0 never returns true and a chance of 1 always does.
     */
    public boolean generateBoolean(float chance) {
        return random.nextFloat() < chance;
    }
}
