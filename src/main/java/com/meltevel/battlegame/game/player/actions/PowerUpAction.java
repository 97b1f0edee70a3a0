/*
 * A pooled power-up action that carries a power, a target x/y and an index; reset clears all four
 * so a reused instance starts empty.
 */
package com.meltevel.battlegame.game.player.actions;

import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.Power;

/**
 * Holds player's power up action data.
 */
public final class PowerUpAction extends BaseAction implements Pool.Poolable {

  public Power power;
  public int x;
  public int y;
  public int index;

  @Override
  public void reset() {
    power = null;
    x = 0;
    y = 0;
    index = 0;
  }
}
