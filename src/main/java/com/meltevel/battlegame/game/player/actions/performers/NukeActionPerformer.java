/*
 * On the first update, strikes a 3x3 block of tiles centred on the target, on the side opposite
 * the player's local side. Each tile that is neither destroyed nor holding a blocking item gets a
 * nuke animation. Every player fetched there takes 40 damage; if any damage lands, that player is
 * poisoned and the damage is credited to the attacker. Later updates only wait for the animation
 * to end.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.stage.Tile;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * Executes the nuke action.
 */
public final class NukeActionPerformer extends ActionPerformer {

  private float timer;
  private float targetTime;
  private int targetX;
  private int targetY;
  private boolean started;

  public NukeActionPerformer(final App app, 
                             final GameUi ui,
                             final GameView gameView,
                             final GameRoom gameState) {
    super(app, ui, gameView, gameState);
  }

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
    throw new UnsupportedOperationException("call init(player, int, int)");
  }

  @Override
  public boolean update(float delta) {
    boolean finished = false;
    // invoke action effects
    if (!started) {
      started = true;

      int minX = targetX - 1;
      int maxX = targetX + 1;
      int minY = targetY - 1;
      int maxY = targetY + 1;

      // Clamping keeps the block on the grid. For example, target (0, 7) on a grid of size 8
      // covers x 0..1 and y 6..7, which is four tiles.
      if (minX < 0)
        minX = 0;
      if (minY < 0)
        minY = 0;

      final int gridSize = gameRoom.getStage().getBoardData().gridSize;
      if (maxX >= gridSize)
        maxX = gridSize - 1;
      if (maxY >= gridSize)
        maxY = gridSize - 1;

      int tilesHit = 0;
      for (int y = minY; y <= maxY; y++) {
        for (int x = minX; x <= maxX; x++) {
          Tile nukeTile = gameRoom.getStage().getTile(x, y, player.getLocalSide().flip());
          if (nukeTile.isDestroyed() || nukeTile.getItem().blocker)
            continue;

          tilesHit++;
          // targetTime holds the duration from the last animated tile; if no tile qualifies it
          // stays 0 and the action finishes on the first update.
          targetTime = gameView.animateNuke(x, y, player.getLocalSide().flip());

          final Array<Player> hittedPlayers = gameRoom.fetchPlayersAt(x, y, player.getLocalSide().flip(), false);
          for (int i = 0; i < hittedPlayers.size; i++) {
            final Player target = hittedPlayers.get(i);
            final int damageDone = target.damage(40, true, false, gameRoom.emulatedMode);
            if (damageDone > 0) {
              player.registerDamageDone(damageDone);
              target.applyPoison(2, 10, player);
            }
          }
        }
      }

      // The nuke sound plays once for the whole blast, and only if at least one tile was hit.
      if (tilesHit > 0 && !gameRoom.emulatedMode)
        app.getAudioPlayer().playNuke();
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
