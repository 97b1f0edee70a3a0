/*
 * Turns one round of chosen player actions into an ordered list of steps and plays that list out
 * frame by frame. simulate() first takes each used consumable power from its player. Then, for
 * each action slot, it sorts the actions into SimulatedType order as PerformerGroups, with pickup
 * and death checks between them. update() waits out an optional start delay, runs immediate checks
 * at once, and starts each group's performers. It returns finished performers to the pool. Once
 * the list is used up, processEnd applies poison and shield ticks, and update returns true after
 * the end delay.
 */
package galrora.screens.game;

import galrora.App;
import galrora.Config;
import galrora.items.Power;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.Side;
import galrora.screens.game.player.actions.BaseAction;
import galrora.screens.game.player.actions.MovementAction;
import galrora.screens.game.player.actions.PlayerActions;
import galrora.screens.game.player.actions.PowerUpAction;
import galrora.screens.game.player.actions.performers.ActionPerformer;
import galrora.screens.game.player.actions.performers.ActionPerformerPool;
import galrora.screens.game.player.actions.performers.HealActionPerformer;
import galrora.screens.game.player.actions.performers.InvisibilityActionPerformer;
import galrora.screens.game.player.actions.performers.MoveActionPerformer;
import galrora.screens.game.player.actions.performers.NukeActionPerformer;
import galrora.screens.game.player.actions.performers.PoisonActionPerformer;
import galrora.screens.game.player.actions.performers.ShieldActionPerformer;
import galrora.screens.game.player.actions.performers.ShootActionPerformer;
import galrora.screens.game.player.actions.performers.TileBreakActionPerformer;
import galrora.screens.game.render.GameView;
import galrora.screens.game.stage.Tile;
import galrora.screens.game.stage.TileItem;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public final class Simulator {
	/**
	 * Seconds that must pass on timer before update starts the next performer group; processEnd
	 * also raises endDelay to this value when poison deals damage.
	 */
	private static final float MIN_SIMULATION_TIME = 1f;

	/**
	 * A step of the round: immediate steps are run back to back by processImmediate, while the
	 * others are started by processSimulation and paced by update.
	 */
	private interface Simulation {
		void simulate(Simulator simulator);

		boolean isImmediate();
	}

	private static final class DeathCheck implements Simulation {
		@Override
		public void simulate(Simulator simulator) {
			simulator.processDeaths();
		}

		@Override
		public boolean isImmediate() {
			return true;
		}
	}

	private static final class PickupCheck implements Simulation {
		@Override
		public void simulate(Simulator simulator) {
			simulator.processPickups();
		}

		@Override
		public boolean isImmediate() {
			return true;
		}
	}

	/**
	 * Performers of one category within one slot, run at the same time; simulate only hands over
	 * those whose player is still alive.
	 */
	private static final class PerformerGroup implements Simulation {
		private Array<ActionPerformer> performers = new Array<ActionPerformer>();

		@Override
		public void simulate(Simulator simulator) {
			for (int i = 0; i < performers.size; i++) {
				ActionPerformer performer = performers.get(i);
				if (!performer.getPlayer().isDead()) {
					simulator.currentPerformers.add(performer);
				}
			}
		}

		@Override
		public boolean isImmediate() {
			return false;
		}
	}

	/**
	 * Seconds since the last reset; it is reset when the start wait ends, by each item pickup and
	 * by processEnd.
	 */
	private float timer;

	private float delayTime;
	private float startTime;
	private float endDelay;

	private boolean delay;
	private boolean starting;
	private boolean ending;

	private final DeathCheck deathCheckSimulation = new DeathCheck();
	private final PickupCheck pickupCheckSimulation = new PickupCheck();

	private final App app;

	private final GameRoom gameState;
	private final GameView gameView;
	private final GameUi gameUi;
	private EngineMode engineMode;
	private final boolean emulatedMode;

	private Array<Player> players;

	/**
	 * Scratch lists reused for each slot: actions move from In to Out when they match the current
	 * category.
	 */
	private final Array<PlayerAction> tmpPlayerActionsIn = new Array<PlayerAction>();
	private final Array<PlayerAction> tmpPlayerActionsOut = new Array<PlayerAction>();
	/**
	 * Performers now running; update ticks them and frees each one whose update returns true.
	 */
	private final Array<ActionPerformer> currentPerformers = new Array<ActionPerformer>();
	/**
	 * Ordered steps built by simulate; roundSimulationIndex points at the next step to run.
	 */
	private final Array<Simulation> roundSimulation = new Array<Simulation>();

	private final ActionPerformerPool actionPool;

	private final Pool<PlayerAction> playerActionPool = new Pool<PlayerAction>() {
		@Override
		public PlayerAction newObject() {
			return new PlayerAction();
		}
	};

	private final Array<Power> powerStack = new Array<Power>();
	private final Player.PoisonResult poisonResult = new Player.PoisonResult();
	/**
	 * Tiles whose items are cleared only after every player has been checked.
	 */
	private final Array<Tile> clearItemsArray = new Array<Tile>();

	private int roundSimulationIndex;

	private RandomGenerator random;

	public Simulator(App app, GameUi ui, GameView gameView, GameRoom gameState, boolean emulatedMode) {
		this.app = app;
		this.gameState = gameState;
		this.gameView = gameView;
		this.gameUi = ui;
		this.emulatedMode = emulatedMode;
		this.actionPool = new ActionPerformerPool(app, ui, gameView, gameState);
	}

	public void setEngineMode(EngineMode em) {
		this.engineMode = em;
	}

	/**
	 * Rebuilds all round state from scratch. Each PlayerActions.actions array is indexed by slot
	 * up to Config.ActionAmount, so it must be at least that long.
	 */
	public void simulate(Array<Player> players, PlayerActions[] actions, RandomGenerator random, boolean animatedStart) {
		this.players = players;

		ending = false;
		endDelay = 0.5F;

		this.random = random;

		starting = true;
		// Without an animated start the first steps run on the first update call.
		if (!animatedStart) {
			startTime = 0;
		} else {
			startTime = 1.5F;
		}

		roundSimulationIndex = 0;

		currentPerformers.clear();
		roundSimulation.clear();

		// Invisibility counts rounds at the start of each round. With a limit of 2, a counter of 1
		// is raised to 2, and the next round it equals 2, so the player is made visible.
		for (int i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (player.isInvisible()) {
				if (player.getInvisibleRounds() == Config.Balance.InvisibilityRounds) {
					player.makeVisible();
				} else {
					player.incrementInvisibleRounds();
				}
			}
		}

		// Consumable powers are taken from living players before anything is played out, so they
		// are used up even if the player dies before their action runs.
		for (int i = 0; i < actions.length; i++) {
			PlayerActions playerActions = actions[i];
			Player player = playerActions.player;
			if (!player.isDead()) {
				BaseAction[] baseActions = playerActions.actions;
				for (int j = 0; j < baseActions.length; j++) {
					BaseAction action = baseActions[j];
					if (action != null && action instanceof PowerUpAction) {
						PowerUpAction powerUpAction = (PowerUpAction) action;
						if (powerUpAction.power != null && powerUpAction.power.consumable) {
							player.takePower(powerUpAction.index);
							if (player.isLocal() && !emulatedMode) {
								// Consume only local players power for local now
								app.userData().removePower(powerUpAction.power);
							}
						}
					}
				}
			}
		}

		// Saved once, after all removals of this round.
		app.userData().save();

		for (int i = 0; i < Config.ActionAmount; i++) {

			// Build the round simulation objects for this action slot

			for (int j = 0; j < tmpPlayerActionsIn.size; j++) {
				playerActionPool.free(tmpPlayerActionsIn.get(j));
			}
			tmpPlayerActionsIn.clear();

			// One PlayerAction per player per slot, even when that slot's action is null.
			for (int j = 0; j < actions.length; j++) {
				PlayerActions playerActions = actions[j];
				Player player = playerActions.player;
				BaseAction action = playerActions.actions[i];

				PlayerAction playerAction = playerActionPool.obtain();
				playerAction.player = player;
				playerAction.action = action;
				tmpPlayerActionsIn.add(playerAction);
			}

			// Walks the categories in order. j-- makes up for removeIndex, so the element shifted
			// into slot j is not skipped.
			for (SimulatedType st = SimulatedType.Movement; st != null; st = st.next()) {
				for (int j = 0; j < tmpPlayerActionsIn.size; j++) {
					PlayerAction playerAction = tmpPlayerActionsIn.get(j);
					if (st.isFromCategory(playerAction.action)) {
						tmpPlayerActionsOut.add(playerAction);
						tmpPlayerActionsIn.removeIndex(j);
						j--;
					}
				}
				// All actions of this category in this slot become one group. Each PlayerAction
				// goes back to the pool once its performer is built.
				if (tmpPlayerActionsOut.size > 0) {
					PerformerGroup performerGroup = new PerformerGroup();
					for (int j = 0; j < tmpPlayerActionsOut.size; j++) {
						PlayerAction playerAction = tmpPlayerActionsOut.get(j);
						performerGroup.performers.add(getPerformer(playerAction.player, playerAction.action));
						playerActionPool.free(playerAction);
					}
					tmpPlayerActionsOut.clear();
					roundSimulation.add(performerGroup);
				}
				// Checks are appended whether or not a group was added. A slot with one move
				// becomes [group, pickup, death, death, death, death]: Movement adds the group, a
				// pickup check and a death check, and TileBreak, Heal and Invisibility each add
				// one death check.
				if (st.checkPickupsAfter) {
					roundSimulation.add(pickupCheckSimulation);
				}
				if (st.checkDeathsAfter) {
					roundSimulation.add(deathCheckSimulation);
				}
			}
		}
	}

	/**
	 * Maps an action to a pooled performer set up with its player and target. Every action sorted
	 * into a category has a branch here; null comes back only for other inputs.
	 */
	private ActionPerformer getPerformer(Player player, BaseAction baseAction) {
		if (baseAction instanceof PowerUpAction) {
			PowerUpAction action = (PowerUpAction) baseAction;
			if (action.power == Power.PoisonPotion) {
				PoisonActionPerformer performer = actionPool.obtainPoisonAction();
				performer.init(player, action.x, action.y);
				return performer;
			} else if (action.power == Power.Nuke) {
				NukeActionPerformer performer = actionPool.obtainNukeAction();
				performer.init(player, action.x, action.y);
				return performer;
			} else if (action.power == Power.HealthPotion) {
				HealActionPerformer performer = actionPool.obtainHealAction();
				performer.init(player);
				return performer;
			} else if (action.power == Power.Invisibility) {
				InvisibilityActionPerformer performer = actionPool.obtainInvisibilityAction();
				performer.init(player);
				return performer;
			} else if (action.power == Power.Shield) {
				ShieldActionPerformer performer = actionPool.obtainShieldAction();
				performer.init(player);
				return performer;
			} else if (action.power == Power.Shoot) {
				ShootActionPerformer performer = actionPool.obtainShootAction();
				performer.init(player);
				return performer;
			} else if (action.power == Power.TileBreak) {
				TileBreakActionPerformer performer = actionPool.obtainTileBreakAction();
				performer.init(player, action.x, action.y);
				return performer;
			}
		} else if (baseAction instanceof MovementAction) {
			MovementAction action = (MovementAction) baseAction;
			MoveActionPerformer performer = actionPool.obtainMoveAction();
			// The direction supplies the one-step x and y offsets of the move.
			performer.init(player, action.direction.modX, action.direction.modY);
			return performer;
		}
		return null;
	}

	/**
	 * End of round: ticks poison and shields for every player, checks deaths, then enters the
	 * ending phase with timer reset.
	 */
	private void processEnd() {
		int damaged = 0;

		for (int i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (player.isPoisoned()) {
				poisonResult.clear();
				player.consumePoisonCharge(poisonResult);
				int wantedDamage = poisonResult.getTotalDamage();
				int resultDamage = player.damage(wantedDamage, false, false, emulatedMode);

				// Splits the damage actually dealt among the poison sources in proportion. Wanted
				// 10 from sources of 6 and 4, with 5 dealt, gives a scaler of 0.5 and credits of 3
				// and 2; the int cast truncates, so 2.5 would become 2.
				float damageScaler = ((float) resultDamage) / wantedDamage;
				for (int j = 0; j < poisonResult.sources.size; j++) {
					poisonResult.sources.get(j).registerDamageDone((int) (poisonResult.damages.get(j) * damageScaler));
				}

				damaged++;
				// Keeps the ending visible for at least MIN_SIMULATION_TIME when poison struck.
				if (MIN_SIMULATION_TIME > endDelay) {
					endDelay = MIN_SIMULATION_TIME;
				}
			}
			// Shield rounds count down at the end of the round, the same way invisibility counts
			// at the start.
			if (player.isShielded()) {
				if (player.getShieldedRounds() == Config.Balance.ShieldedRounds) {
					player.disableShield();
				} else {
					player.incrementShieldedRounds();
				}
			}
		}

		if (damaged > 0) {
			if (!emulatedMode) {
				app.audioPlayer().playPoison();
			}
		}
		// Runs after the poison damage, so poison deaths are caught in this round.
		processDeaths();

		ending = true;
		timer = 0;
	}

	/**
	 * For each living player, acts on the item on their tile: health fully heals, gold is
	 * registered, and power adds a random power to the first free slot.
	 */
	private void processPickups() {
		clearItemsArray.clear();
		for (int i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (!player.isDead()) {
				int x = player.getX();
				int y = player.getY();
				TileItem item = gameState.getStage().getTile(x, y, player.getLocalSide()).getItem();
				if (item == TileItem.Health) {
					// Resetting timer makes the next performer group wait MIN_SIMULATION_TIME
					// after the pickup.
					timer = 0;

					float tileSize = gameView.getTileSize();
					// The centre of the tile in view coordinates, where the pickup animation
					// starts.
					float tileX = gameView.getTileX(x, player.getLocalSide()) + tileSize / 2;
					float tileY = gameView.getTileY(y) + tileSize / 2;

					gameUi.animatePickup(app.assets().lifeIconRegion, tileX, tileY);

					player.fullHeal();

					if (!emulatedMode) {
						app.audioPlayer().playHeal();
					}

					clearItemsArray.add(gameState.getStage().getTile(x, y, player.getLocalSide()));
				} else if (item == TileItem.Gold) {
					timer = 0;

					float tileSize = gameView.getTileSize();
					float tileX = gameView.getTileX(x, player.getLocalSide()) + tileSize / 2;
					float tileY = gameView.getTileY(y) + tileSize / 2;

					player.registerGoldCollection(engineMode);
					gameUi.animatePickup(app.assets().goldRegion, tileX, tileY);

					if (!emulatedMode) {
						app.audioPlayer().playCoins();
					}

					clearItemsArray.add(gameState.getStage().getTile(x, y, player.getLocalSide()));
				} else if (item == TileItem.Power) {
					timer = 0;

					float tileSize = gameView.getTileSize();
					float tileX = gameView.getTileX(x, player.getLocalSide()) + tileSize / 2;
					float tileY = gameView.getTileY(y) + tileSize / 2;

					powerStack.clear();
					// Offline mode: only powers from the user's history
					if (!engineMode.online) {
						if (app.userData().isPowerInHistory(Power.Invisibility)) {
							powerStack.add(Power.Invisibility);
						}
						if (app.userData().isPowerInHistory(Power.Nuke)) {
							powerStack.add(Power.Nuke);
						}
						if (app.userData().isPowerInHistory(Power.PoisonPotion)) {
							powerStack.add(Power.PoisonPotion);
						}
						if (app.userData().isPowerInHistory(Power.Shield)) {
							powerStack.add(Power.Shield);
						}
						if (app.userData().isPowerInHistory(Power.TileBreak)) {
							// TileBreak joins the candidates only when the random roll succeeds.
							if (random.generateBoolean(Config.Balance.TileBreakDropOutChange)) {
								powerStack.add(Power.TileBreak);
							}
						}
					} else {
						// Online mode
						powerStack.add(Power.Invisibility);
						powerStack.add(Power.Nuke);
						powerStack.add(Power.PoisonPotion);
						powerStack.add(Power.Shield);

						if (random.generateBoolean(Config.Balance.TileBreakDropOutChange)) {
							powerStack.add(Power.TileBreak);
						}
					}

					// The tile is queued for clearing before the draw, so the item is removed even
					// when no power is given.
					clearItemsArray.add(gameState.getStage().getTile(x, y, player.getLocalSide()));

					// generateInt is given size - 1 as its bound. In offline mode, if no power is
					// in the user's history, the stack is empty and the item is removed with no
					// power given.
					if (powerStack.size == 0) {
						continue;
					}
					Power power = powerStack.get(random.generateInt(powerStack.size - 1));

					// The power goes to the first empty slot. When all Config.PowerSlotCount slots
					// are full, nothing is given, but the item is still cleared.
					for (int j = 0; j < Config.PowerSlotCount; j++) {
						if (player.getPower(j) == Power.None) {
							player.returnPower(j, power);
							// The icon array is offset by one from Power.index.
							gameUi.animatePickup(app.assets().powerIcons[power.index - 1], tileX, tileY, 1.0f);
							break;
						}
					}
				}
			}
		}
		// Items are cleared only after the scan of all players is done.
		for (int i = 0; i < clearItemsArray.size; i++) {
			clearItemsArray.get(i).clearItemInstant();
		}

		clearItemsArray.clear();
	}

	/**
	 * Players already dying finish dying; others die if their tile is destroyed. isDead is checked
	 * again after die() rather than assumed, and a death sound plays once per check however many
	 * die.
	 */
	private void processDeaths() {
		int deathCount = 0;

		for (int i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (!player.isDead()) {
				if (player.isDying()) {
					player.die();
					if (player.isDead()) {
						deathCount++;
						gameView.animateDeath(player);
					}
				} else {
					int x = player.getX();
					int y = player.getY();
					if (gameState.getStage().getTile(x, y, player.getLocalSide()).isDestroyed()) {
						player.die();
					}
					if (player.isDead()) {
						deathCount++;
						gameView.animateDeath(player);
					}
				}
			}
		}

		if (deathCount > 0) {
			if (!emulatedMode) {
				app.audioPlayer().playDeath();
			}
		}
	}

	/**
	 * True when either side has no living player, including when both sides are empty.
	 */
	private boolean isGameEnded() {
		int leftAlive = 0;
		int rightAlive = 0;

		for (int i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (!player.isDead()) {
				if (player.getLocalSide() == Side.Left) {
					leftAlive++;
				} else {
					rightAlive++;
				}
			}
		}

		return leftAlive == 0 || rightAlive == 0;
	}

	/**
	 * Runs consecutive immediate steps from the current index and stops at the first performer
	 * group. If a death check ends the game, timer is set to twice endDelay so update finishes at
	 * once, and processEnd is skipped. If the steps run out, processEnd starts the ending.
	 */
	private void processImmediate() {
		// Fast forward any immediate actions
		if (roundSimulationIndex < roundSimulation.size) {
			Simulation simulation = roundSimulation.get(roundSimulationIndex);
			while (simulation.isImmediate()) {
				simulation.simulate(this);
				if (simulation instanceof DeathCheck) {
					if (isGameEnded()) {
						ending = true;
						timer = endDelay * 2;
						return;
					}
				}

				roundSimulationIndex++;
				if (roundSimulationIndex >= roundSimulation.size) {
					processEnd();
					return;
				}
				simulation = roundSimulation.get(roundSimulationIndex);
			}
		}
	}

	/**
	 * Starts the step at the index, which is normally a performer group because processImmediate
	 * ran just before; once the list is used up this does nothing.
	 */
	private void processSimulation() {
		if (roundSimulationIndex < roundSimulation.size) {
			Simulation simulation = roundSimulation.get(roundSimulationIndex);
			simulation.simulate(this);
			roundSimulationIndex++;
		}
	}

	/**
	 * Per-frame driver. It returns false while waiting, and true once the ending phase has lasted
	 * endDelay seconds.
	 */
	public boolean update(float delta) {
		boolean finished = false;
		timer += delta;

		if (starting) {
			if (timer >= startTime) {
				starting = false;
				timer = 0;
				// Leading immediate steps run first, then the first group starts.
				processImmediate();
				processSimulation();
			} else {
				return false;
			}
		}

		if (delay) {
			if (timer >= delayTime) {
				delay = false;
				timer = 0;
			} else {
				return false;
			}
		}

		if (ending) {
			if (timer >= endDelay) {
				finished = true;
			}
		} else {
			// i-- makes up for removeIndex, so the next performer is not skipped.
			for (int i = 0; i < currentPerformers.size; i++) {
				ActionPerformer performer = currentPerformers.get(i);
				if (performer.update(delta)) {
					actionPool.free(performer);
					currentPerformers.removeIndex(i);
					i--;
				}
			}
			// Checks run as soon as no performer is left, without waiting for MIN_SIMULATION_TIME.
			if (currentPerformers.size == 0) {
				processImmediate();
			}
			// timer is not reset when a group starts, so after the first second this wait matters
			// again only after a pickup has set timer to 0.
			if (currentPerformers.size == 0 && timer >= MIN_SIMULATION_TIME) {
				processSimulation();
			}
		}

		return finished;
	}

	/**
	 * Pooled pairing of a player with their action for one slot while actions are sorted into
	 * categories.
	 */
	private final class PlayerAction {
		public Player player;
		public BaseAction action;
	}
}
