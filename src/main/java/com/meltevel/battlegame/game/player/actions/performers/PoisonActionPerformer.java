/*
 * Poisons every player fetched at the single target tile, on the side opposite the player's local
 * side, and makes each of them visible. It then waits until the poison animation's duration has
 * elapsed. The effects, the sound and the start of the animation all happen once, in the first
 * update.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * Executes the poison action.
 */
public final class PoisonActionPerformer extends ActionPerformer {

  private float timer;
  private float targetTime;
  private int targetX;
  private int targetY;
  private boolean started;

  public PoisonActionPerformer(final App app,
                               final GameUi ui,
                               final GameView gameView,
                               final GameRoom gameRoom) {
    super(app, ui, gameView, gameRoom);
  }

  /**
   * The target coordinates are kept until the first update reads them; reset returns them to 0.
   */
  public void init(final Player player, int targetX, int targetY) {
    super.init(player);
    this.targetX = targetX;
    this.targetY = targetY;
  }

  /**
   * Call {@link #init(Player, int, int)} instead
   */
  @Override
  @Deprecated
  public void init(final Player player) {
    throw new UnsupportedOperationException("Call init(player, int, int)");
  }

  @Override
  public boolean update(float delta) {
    boolean finished = false;
    // invoke action effects
    if (!started) {
      started = true;
      // The sound plays even if no player stands on the tile, unlike the nuke, which needs a hit
      // tile.
      if (!gameRoom.emulatedMode)
        app.getAudioPlayer().playPoison();

      final Array<Player> hittedPlayers = gameRoom.fetchPlayersAt(targetX, targetY, player.getLocalSide().flip(), false);
      for (int i = 0; i < hittedPlayers.size; i++) {
        final Player target = hittedPlayers.get(i);
        target.applyPoison(3, 40, player);
        target.makeVisible();
      }

      // The animation starts after the effects are applied, and its returned duration sets when
      // update reports completion.
      targetTime = gameView.animatePoison(targetX, targetY, player.getLocalSide().flip());
    }

    timer += delta;
    if (timer >= targetTime)
      finished = true;

    return finished;
  }

  @Override
  public void reset() {
    super.reset();
    targetX = 0;
    targetY = 0;
    started = false;
    timer = 0.0f;
    targetTime = 0.0f;
  }
}
