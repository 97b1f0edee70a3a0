/*
 * On the first update, heals the bound player by 250 and plays the healing sound unless the room
 * is in emulated mode. It then reports completion once the accumulated time reaches the duration
 * returned by the heal animation.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * Executes heal action.
 */
public final class HealActionPerformer extends ActionPerformer {

  private float timer;
  private float targetTime;
  private boolean started;

  public HealActionPerformer(final App app,
                             final GameUi ui,
                             final GameView gameView,
                             final GameRoom gameRoom) {
    super(app, ui, gameView, gameRoom);
  }

  @Override
  public boolean update(float delta) {
    // invoke action effects
    boolean finished = false;
    if (!started) {
      started = true;
      if (!gameRoom.emulatedMode)
        app.getAudioPlayer().playHealingPotion();
      targetTime = gameView.animateHeal(player);
      player.heal(250);
    }

    // Example: with targetTime 1.0 and 0.4-second frames, the action finishes on the third call
    // (timer 1.2); a zero duration finishes on the first call.
    timer += delta;
    if (timer >= targetTime)
      finished = true;

    return finished;
  }

  @Override
  public void reset() {
    super.reset();
    timer = 0.0f;
    targetTime = 0.0f;
    started = false;
  }
}
