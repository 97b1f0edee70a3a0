/*
 * On the first update, enables the bound player's shield, with sound unless the room is in
 * emulated mode. It then returns false each frame until the shield animation's duration has
 * passed.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * Executes the shield action.
 */
public final class ShieldActionPerformer extends ActionPerformer {

  private float timer;
  private float targetTime;
  private boolean started;

  public ShieldActionPerformer(final App app,
          final GameUi ui,
          final GameView gameView,
          final GameRoom gameRoom) {
    super(app, ui, gameView, gameRoom);
  }

  @Override
  public boolean update(float delta) {
    boolean finished = false;
    // invoke action effects
    if (!started) {
      started = true;
      if (!gameRoom.emulatedMode)
        app.getAudioPlayer().playShield();
      targetTime = gameView.animateShield(player);
      player.enableShield();
    }

    timer += delta;
    if (timer >= targetTime)
      finished = true;

    return finished;
  }

  /**
   * Clearing started and both times lets a pooled instance run its effects again for the next
   * player passed to init.
   */
  @Override
  public void reset() {
    super.reset();
    started = false;
    timer = 0.0f;
    targetTime = 0.0f;
  }
}
