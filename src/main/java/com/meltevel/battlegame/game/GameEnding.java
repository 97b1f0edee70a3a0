/*
 * Match outcomes, each with a gold value (win 100, draw 50, loss 0); flip gives the opposing
 * side's outcome.
 */
package com.meltevel.battlegame.game;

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
	
	public final int goldValue;
	
	private GameEnding(int goldValue) {
		this.goldValue = goldValue;
	}
	
	public abstract GameEnding flip();
}
