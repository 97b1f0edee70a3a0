/*
 * Keeps one libGDX Pool per concrete action type and hands out recycled performers instead of
 * allocating a new one for every action. Each pool builds instances on demand, giving each one the
 * app, UI, view and room captured by the constructor. Callers obtain a performer, initialize it
 * with init before its first update, and drive it until update returns true. They then return it
 * through free, which picks the pool from the performer's runtime type.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.screens.game.GameRoom;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.Pool;

public final class ActionPerformerPool {

    /**
     * The newObject overrides read app, ui, gameView and gameState, which are only assigned in the
     * constructor. This works because newObject runs from obtain, and obtain can only be called
     * once construction has finished.
     */
    private final Pool<HealActionPerformer> healActionPool = new Pool<HealActionPerformer>() {
        @Override
        protected HealActionPerformer newObject() {
            return new HealActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final Pool<InvisibilityActionPerformer> invisibilityActionPool = new Pool<InvisibilityActionPerformer>() {
        @Override
        protected InvisibilityActionPerformer newObject() {
            return new InvisibilityActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final Pool<MoveActionPerformer> moveActionPool = new Pool<MoveActionPerformer>() {
        @Override
        protected MoveActionPerformer newObject() {
            return new MoveActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final Pool<NukeActionPerformer> nukeActionPool = new Pool<NukeActionPerformer>() {
        @Override
        protected NukeActionPerformer newObject() {
            return new NukeActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final Pool<PoisonActionPerformer> poisonActionPool = new Pool<PoisonActionPerformer>() {
        @Override
        protected PoisonActionPerformer newObject() {
            return new PoisonActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final Pool<ShieldActionPerformer> shieldActionPool = new Pool<ShieldActionPerformer>() {
        @Override
        protected ShieldActionPerformer newObject() {
            return new ShieldActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final Pool<ShootActionPerformer> shootActionPool = new Pool<ShootActionPerformer>() {
        @Override
        protected ShootActionPerformer newObject() {
            return new ShootActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final Pool<TileBreakActionPerformer> tileBreakActionPool = new Pool<TileBreakActionPerformer>() {
        @Override
        protected TileBreakActionPerformer newObject() {
            return new TileBreakActionPerformer(app, ui, gameView, gameState);
        }
    };

    private final App app;
    private final GameUi ui;
    private final GameView gameView;
    private final GameRoom gameState;

    /**
     * gameState is handed to every performer as its GameRoom.
     */
    public ActionPerformerPool(App app, GameUi ui, GameView gameView, GameRoom gameState) {
        this.app = app;
        this.ui = ui;
        this.gameView = gameView;
        this.gameState = gameState;
    }

    /**
     * obtain returns a previously freed instance if there is one and otherwise builds a new one.
     * Either way the player is null until init is called, so init must come before update.
     */
    public HealActionPerformer obtainHealAction() {
        return healActionPool.obtain();
    }

    public InvisibilityActionPerformer obtainInvisibilityAction() {
        return invisibilityActionPool.obtain();
    }

    /**
     * Initialize the result with init(player, moveX, moveY); the one-argument init throws
     * UnsupportedOperationException.
     */
    public MoveActionPerformer obtainMoveAction() {
        return moveActionPool.obtain();
    }

    /**
     * Initialize the result with init(player, targetX, targetY); the one-argument init throws.
     */
    public NukeActionPerformer obtainNukeAction() {
        return nukeActionPool.obtain();
    }

    /**
     * Initialize the result with init(player, targetX, targetY); the one-argument init throws.
     */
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
     * Returns the performer to the pool matching its runtime type, and libGDX resets it there
     * because every performer is Poolable. A performer that matches none of the branches is
     * dropped without error and is not reused.
     */
    public void free(ActionPerformer actionPerformer) {
        if (actionPerformer instanceof HealActionPerformer) {
            healActionPool.free((HealActionPerformer) actionPerformer);
        } else if (actionPerformer instanceof InvisibilityActionPerformer) {
            invisibilityActionPool.free((InvisibilityActionPerformer) actionPerformer);
        } else if (actionPerformer instanceof MoveActionPerformer) {
            moveActionPool.free((MoveActionPerformer) actionPerformer);
        } else if (actionPerformer instanceof NukeActionPerformer) {
            nukeActionPool.free((NukeActionPerformer) actionPerformer);
        } else if (actionPerformer instanceof PoisonActionPerformer) {
            poisonActionPool.free((PoisonActionPerformer) actionPerformer);
        } else if (actionPerformer instanceof ShieldActionPerformer) {
            shieldActionPool.free((ShieldActionPerformer) actionPerformer);
        } else if (actionPerformer instanceof ShootActionPerformer) {
            shootActionPool.free((ShootActionPerformer) actionPerformer);
        } else if (actionPerformer instanceof TileBreakActionPerformer) {
            tileBreakActionPool.free((TileBreakActionPerformer) actionPerformer);
        }
    }

}
