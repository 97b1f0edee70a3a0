package com.meltevel.battlegame.game;

/**
 * Kind of match being played: whether it is online, how much gold it pays out and whether it counts as a victory.
 */
public enum EngineMode {
	/**
	 * Training and Invitees pay half the gold, and only Battle counts as a victory.
	 */
	Training(false, 0.5f, false),
	Invitees(true, 0.5f, false),
	Battle(true, 1, true);

	public final boolean online;
	public final float goldMultiplier;
	public final boolean victory;

	EngineMode(boolean online, float goldMultiplier, boolean victory) {
		this.online = online;
		this.goldMultiplier = goldMultiplier;
		this.victory = victory;
	}
}
