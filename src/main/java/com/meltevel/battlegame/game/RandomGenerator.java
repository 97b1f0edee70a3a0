/*
 * Seeded wrapper over libGDX RandomXS128: the same master seed gives the same sequence, and both
 * state words can be read back.
 */
package com.meltevel.battlegame.game;

import com.badlogic.gdx.math.RandomXS128;

public final class RandomGenerator {
	private final RandomXS128 random;

	public RandomGenerator(int master) {
		this.random = new RandomXS128(master);
	}
	
	public long getSeed1() {
		return this.random.getState(0);
	}
	
	public long getSeed2() {
		return this.random.getState(1);
	}
	
	public float generateFloat() {
		return this.random.nextFloat();
	}

	/**
	 * The bound is inclusive: maxValue 3 yields 0 to 3.
	 */
	public int generateInt(int maxValue) {
		return this.random.nextInt(maxValue+1);
	}
	
	public boolean generateBoolean() {
		return this.random.nextBoolean();
	}
	
	public boolean generateBoolean(float chance) {
		return this.random.nextFloat() < chance;
	}

}
