/*
 * Pairs a player with a fixed array of three action slots, all null until filled.
 */
package com.meltevel.battlegame.game.player.actions;

import com.meltevel.battlegame.game.player.Player;

/**
 * Holds info about player's actions.
 */
public final class PlayerActions {

  public Player player;
  public BaseAction[] actions;

  public PlayerActions() {
    actions = new BaseAction[3];
  }
}
