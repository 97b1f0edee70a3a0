/*
 * Keeps one libGDX Pool per performer type, and each pool builds new performers wired to the same
 * app, UI, view and room. Callers obtain a performer of a specific type, init it, call update
 * until it finishes, then hand it back through free. free picks the matching pool by runtime type,
 * and Pool.free calls the performer's reset so that the next obtain gets a cleared instance.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * A pool of action performers.
 */
public final class ActionPerformerPool {

  /**
   * The anonymous newObject reads app, ui, gameView and gameState only when obtain finds the pool
   * empty. That can only happen after the constructor has assigned those fields, so declaring
   * these pools above the fields does no harm.
   */
  private final Pool<HealActionPerformer> healActionPool =
          new Pool<HealActionPerformer>() {
            @Override
            protected HealActionPerformer newObject() {
              return new HealActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final Pool<InvisibilityActionPerformer> invisibilityActionPool =
          new Pool<InvisibilityActionPerformer>() {
            @Override
            protected InvisibilityActionPerformer newObject() {
              return new InvisibilityActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final Pool<MoveActionPerformer> moveActionPool =
          new Pool<MoveActionPerformer>() {
            @Override
            protected MoveActionPerformer newObject() {
              return new MoveActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final Pool<NukeActionPerformer> nukeActionPool =
          new Pool<NukeActionPerformer>() {
            @Override
            protected NukeActionPerformer newObject() {
              return new NukeActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final Pool<PoisonActionPerformer> poisonActionPool =
          new Pool<PoisonActionPerformer>() {
            @Override
            protected PoisonActionPerformer newObject() {
              return new PoisonActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final Pool<ShieldActionPerformer> shieldActionPool =
          new Pool<ShieldActionPerformer>() {
            @Override
            protected ShieldActionPerformer newObject() {
              return new ShieldActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final Pool<ShootActionPerformer> shootActionPool =
          new Pool<ShootActionPerformer>() {
            @Override
            protected ShootActionPerformer newObject() {
              return new ShootActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final Pool<TileBreakActionPerformer> tileBreakActionPool =
          new Pool<TileBreakActionPerformer>() {
            @Override
            protected TileBreakActionPerformer newObject() {
              return new TileBreakActionPerformer(app, ui, gameView, gameState);
            }
          };

  private final App app;
  private final GameUi ui;
  private final GameView gameView;
  /**
   * Passed to each performer as its gameRoom.
   */
  private final GameRoom gameState;

  public ActionPerformerPool(final App app,
                             final GameUi ui,
                             final GameView gameView,
                             final GameRoom gameState) {
    this.app = app;
    this.ui = ui;
    this.gameView = gameView;
    this.gameState = gameState;
  }

  /**
   * Returns a previously freed HealActionPerformer if one is available and otherwise builds a new
   * one; the result has no player until init is called.
   */
  public HealActionPerformer obtainHealAction() {
    return healActionPool.obtain();
  }

  public InvisibilityActionPerformer obtainInvisibilityAction() {
    return invisibilityActionPool.obtain();
  }

  /**
   * A MoveActionPerformer must be initialised with init(player, moveX, moveY), because its
   * single-argument init throws.
   */
  public MoveActionPerformer obtainMoveAction() {
    return moveActionPool.obtain();
  }

  /**
   * The nuke and poison performers likewise need the three-argument init with target coordinates.
   */
  public NukeActionPerformer obtainNukeAction() {
    return nukeActionPool.obtain();
  }

  public PoisonActionPerformer obtainPoisonAction() {
    return poisonActionPool.obtain();
  }

  public ShieldActionPerformer obtainShieldAction() {
    return shieldActionPool.obtain();
  }

  public ShootActionPerformer obtainShootAction() {
    return shootActionPool.obtain();
  }

  public TileBreakActionPerformer obtainTileBreakAction() {
    return tileBreakActionPool.obtain();
  }

  /**
   * Sends the performer to the pool of its concrete class. A null argument matches no branch and
   * is ignored, and so is any performer class not listed here. Callers must stop using the
   * performer after this call, because a later obtain may hand it out again.
   */
  public void free(final ActionPerformer actionPerformer) {
    if (actionPerformer instanceof HealActionPerformer) {
      healActionPool.free((HealActionPerformer)actionPerformer);
    } else if (actionPerformer instanceof InvisibilityActionPerformer) {
      invisibilityActionPool.free((InvisibilityActionPerformer)actionPerformer);
    } else if (actionPerformer instanceof MoveActionPerformer) {
      moveActionPool.free((MoveActionPerformer)actionPerformer);
    } else if (actionPerformer instanceof NukeActionPerformer) {
      nukeActionPool.free((NukeActionPerformer)actionPerformer);
    } else if (actionPerformer instanceof PoisonActionPerformer) {
      poisonActionPool.free((PoisonActionPerformer)actionPerformer);
    } else if (actionPerformer instanceof ShieldActionPerformer) {
      shieldActionPool.free((ShieldActionPerformer)actionPerformer);
    } else if (actionPerformer instanceof ShootActionPerformer) {
      shootActionPool.free((ShootActionPerformer)actionPerformer);
    } else if (actionPerformer instanceof TileBreakActionPerformer) {
      tileBreakActionPool.free((TileBreakActionPerformer)actionPerformer);
    }
  }
}
