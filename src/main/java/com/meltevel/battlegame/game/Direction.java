/*
 * Enumerates four directions, each with a stable integer index and a unit offset, where y grows
 * upward: UP is (0, 1).
 */
package com.meltevel.battlegame.game;

public enum Direction {
	UP(0, 0, 1),
	DOWN(1, 0, -1),
	LEFT(2, -1, 0),
	RIGHT(3, 1, 0);

	public static final Direction[] values = Direction.values();
	public final int index;
	public final int modX;
	public final int modY;

	/**
	 * Linear scan of the cached values; an index with no match, such as 4, returns null.
	 */
	public static Direction resolve(int index) {
		Direction result = null;
		for (Direction direction : values) {
			if (direction.index == index) {
				result = direction;
				break;
			}
		}
		return result;
	}

	Direction(int index, int modX, int modY) {
		this.index = index;
		this.modX = modX;
		this.modY = modY;
	}

}
