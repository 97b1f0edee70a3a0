/*
 * Base for pooled performers that run one player's action across frames. init binds the player,
 * update is called each frame until it returns true, and reset clears the player when the instance
 * goes back to its pool. Subclasses read player in update, so init must come first.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * Execute action bound to a player; graphics invocation, game state update.
 */
public abstract class ActionPerformer implements Pool.Poolable {

  protected final App app;
  protected final GameUi ui;
  protected final GameView gameView;
  protected final GameRoom gameRoom;

  protected Player player;

  public ActionPerformer(final App app,
                         final GameUi ui,
                         final GameView gameView,
                         final GameRoom gameRoom) {
    this.app = app;
    this.ui = ui;
    this.gameView = gameView;
    this.gameRoom = gameRoom;
  }

  public Player getPlayer() {
    return player;
  }

  public void init(final Player player) {
    this.player = player;
  }

  @Override
  public void reset() {
    player = null;
  }

  /**
   * Advances the action by delta seconds and returns true once the action has finished.
   */
  public abstract boolean update(final float delta);
}
