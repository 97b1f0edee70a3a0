/*
 * Moves the bound player by the offset given to init along a fixed 0.9-second timeline of jump,
 * flight and landing, driven by the timer that update advances. The player's action states and
 * target position change at set times, and the final position is applied only at the end.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.PlayerActionState;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * Executes the move action.
 */
public final class MoveActionPerformer extends ActionPerformer {

  private int moveX;
  private int moveY;
  private int finalX;
  private int finalY;
  private boolean started;
  private boolean moving;
  private boolean falling;

  private float timer;
  private final float targetTime = 0.9f;
  private final float jumpTime = 0.297f;
  private final float fallTime = 0.297f;

  public MoveActionPerformer(final App app,
                             final GameUi ui,
                             final GameView gameView,
                             final GameRoom gameRoom) {
    super(app, ui, gameView, gameRoom);
  }

  public void init(final Player player, int moveX, int moveY) {
    super.init(player);
    this.moveX = moveX;
    this.moveY = moveY;
  }

  /**
   * Call {@link #init(Player, int, int)} instead
   */
  @Override
  @Deprecated
  public void init(final Player player) {
    throw new UnsupportedOperationException("call init(player, int, int)");
  }

  @Override
  public boolean update(float delta) {
    boolean finished = true;
    if (!started) {
      started = true;
      moving = true;
      // The destination is taken from the player's position at the first update, not at init, so
      // any change to the position in between is added to the offset.
      finalX = player.getX() + moveX;
      finalY = player.getY() + moveY;
      timer = 0.0f;
      player.addActionState(PlayerActionState.Jumping);
    }

    timer += delta;
    // At 0.297 s the player is sent toward the destination over 0.306 s. That ends at 0.603 s,
    // when the Falling stage begins.
    if (timer >= jumpTime && moving) {
      moving = false;
      player.setTargetPosition(finalX, finalY, 0.306f);
      if (!gameRoom.emulatedMode)
        app.getAudioPlayer().playJump();
    }

    if (timer >= 0.603f && !falling) {
      falling = true;
      player.removeActionState(PlayerActionState.Jumping);
      player.addActionState(PlayerActionState.Falling);
      if (!gameRoom.emulatedMode)
        app.getAudioPlayer().playLand();
    }

    // One large delta can cross several thresholds in a single call. For example, a first delta of
    // 1.0 starts the jump, sets the target, switches to Falling and snaps the player to the
    // destination all at once.
    if (timer >= targetTime) {
      player.setPosition(finalX, finalY);
      player.removeActionState(PlayerActionState.Falling);
    } else
      finished = false;

    return finished;
  }

  @Override
  public void reset() {
    super.reset();
    moveX = 0;
    moveY = 0;
    finalX = 0;
    finalY = 0;
    started = false;
    falling = false;
    timer = 0.0f;
  }
}
