/*
 * Plays out one battle round over time. simulate() consumes the powers used this round, then turns
 * each player's three queued actions into an ordered list of steps. Each step is either a group of
 * action performers or a pickup or death check. The game loop then calls update() every frame,
 * which starts each step in turn, waits for its performers to finish, and runs poison and shield
 * upkeep once the list is used up. Per-round state lives in shared fields, so simulate() must be
 * called before update() is driven for that round.
 */
package com.meltevel.battlegame.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.battlegame.game.player.actions.BaseAction;
import com.meltevel.battlegame.game.player.actions.MovementAction;
import com.meltevel.battlegame.game.player.actions.PlayerActions;
import com.meltevel.battlegame.game.player.actions.PowerUpAction;
import com.meltevel.battlegame.game.player.actions.performers.ActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.ActionPerformerPool;
import com.meltevel.battlegame.game.player.actions.performers.HealActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.InvisibilityActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.MoveActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.NukeActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.PoisonActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.ShieldActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.ShootActionPerformer;
import com.meltevel.battlegame.game.player.actions.performers.TileBreakActionPerformer;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.stage.Tile;
import com.meltevel.battlegame.game.stage.TileItem;
import com.meltevel.battlegame.game.ui.GameUi;

public final class Simulator {
	
	/**
	 * Minimum time in seconds between starting one performer step and the next, measured from the
	 * last timer reset. It also sets the lower bound of the end delay when poison deals damage.
	 */
	private static final float MIN_SIMULATION_TIME = 1.0f;
	
	/**
	 * One non-immediate step holding the performers built for a single action category. It runs
	 * only when update() reaches it.
	 */
	private static final class PerformerGroup implements Simulation {
		
		private Array<ActionPerformer> performers = new Array<ActionPerformer>();
		
		@Override
		public boolean isImmediate() {
			return false;
		}
		
		@Override
		public void simulate(Simulator simulator) {
			// Performers whose player died in an earlier step are dropped, so dead players never
			// act. They are not freed back to the pool here.
			for (int i = 0; i < performers.size; i++) {
				ActionPerformer performer = performers.get(i);
				if (!performer.getPlayer().isDead()) {
					simulator.currentPerformers.add(performer);
				}
			}
		}
		
	}
	
	/**
	 * Pooled pairing of a player with one of their queued actions, used only while simulate()
	 * sorts actions into categories.
	 */
	private final class PlayerAction {
		
		public Player player;
		public BaseAction action;
		
	}
	
	/**
	 * Immediate steps run back to back inside processImmediate(). Non-immediate steps start one at
	 * a time from processSimulation().
	 */
	private static interface Simulation {
		
		public boolean isImmediate();
		
		public void simulate(Simulator simulator);
		
	}
	
	private static final class DeathCheck implements Simulation {
		
		@Override
		public boolean isImmediate() {
			return true;
		}
		
		@Override
		public void simulate(Simulator simulator) {
			simulator.processDeaths();
		}
		
	}
	
	private static final class PickupCheck implements Simulation {

		@Override
		public boolean isImmediate() {
			return true;
		}

		@Override
		public void simulate(Simulator simulator) {
			simulator.processPickups();
		}
		
	}
	
	private final App app;
	private final GameRoom gameState;
	private EngineMode engineMode;
	
	private final DeathCheck deathCheckSimulation = new DeathCheck();
	private final PickupCheck pickupCheckSimulation = new PickupCheck();
	/**
	 * Per-step scratch lists: actions still to be sorted, and those matched to the current
	 * category.
	 */
	private final Array<PlayerAction> tmpPlayerActionsIn = new Array<PlayerAction>();
	private final Array<PlayerAction> tmpPlayerActionsOut = new Array<PlayerAction>();
	/**
	 * Performers currently animating. update() ticks them and frees each one back to actionPool
	 * when it reports completion.
	 */
	private final Array<ActionPerformer> currentPerformers = new Array<ActionPerformer>();
	/**
	 * Ordered step list for the round, walked by roundSimulationIndex.
	 */
	private final Array<Simulation> roundSimulation = new Array<Simulation>();
	private final Pool<PlayerAction> playerActionPool = new Pool<PlayerAction>() {
		
		@Override
		public PlayerAction newObject() {
			return new PlayerAction();
		}
		
	};
	private final Array<Power> powerStack = new Array<Power>();
	private final Player.PoisonResult poisonResult = new Player.PoisonResult();
	private final GameView gameView;
	private final GameUi gameUi;
	private final Array<Tile> clearItemsArray = new Array<Tile>();
	
	private final boolean emulatedMode;
	
	private final ActionPerformerPool actionPool;
	
	/**
	 * Seconds the ending phase lasts before update() returns true. It is reset to 0.5 per round
	 * and raised to MIN_SIMULATION_TIME when poison hits.
	 */
	private float endDelay;
	private float startTime;
	/**
	 * Shared clock for every phase. It is reset on phase changes, on pickups and in processEnd(),
	 * so MIN_SIMULATION_TIME counts from the latest reset.
	 */
	private float timer;
	private boolean ending;
	private boolean starting;
	private boolean delay;
	private float delayTime;
	private int roundSimulationIndex;
	private Array<Player> players;
	private RandomGenerator random;
	
	public Simulator(App app, GameUi gameUi, GameView gameView, GameRoom gameState, boolean emulatedMode) {
		this.app = app;
		this.gameState = gameState;
		this.gameView = gameView;
		this.gameUi = gameUi;
		this.emulatedMode = emulatedMode;
		actionPool = new ActionPerformerPool(app, gameUi, gameView, gameState);
	}
	
	public void setEngineMode(EngineMode engineMode) {
		this.engineMode = engineMode;
	}
	
	/**
	 * Each PlayerActions.actions array is indexed 0 to 2 by step number, so it needs at least
	 * three slots. Null entries are allowed.
	 */
	public void simulate(Array<Player> players, PlayerActions[] actions, RandomGenerator random, boolean animated) {
		this.players = players;
		ending = false;
		endDelay = 0.5f;
		this.random = random;
		starting = true;
		// With animation, playback waits 1.5 s (1.0 + 0.5) before the first step. Without it, the
		// first step starts on the first update.
		if (!animated) {
			startTime = 0.0f;
		} else {
			startTime = MIN_SIMULATION_TIME + 0.5f;
		}
		roundSimulationIndex = 0;
		currentPerformers.clear();
		roundSimulation.clear();
		int i;
		// Invisibility ticks once per round before actions. Its counter is incremented until it
		// reads 2, and the player becomes visible on the round that finds it at 2.
		for (i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (player.isInvisible()) {
				if (player.getInvisibleRounds() == 2) {
					player.makeVisible();
				} else {
					player.incrementInvisibleRounds();
				}
			}
		}
		// Consumable powers are removed from the player's slots before any step plays, even if the
		// player dies before the power's step is reached.
		for (i = 0; i < actions.length; i++) { // Take powers
			PlayerActions playerActions = actions[i];
			Player player = playerActions.player;
			if (!player.isDead()) {
				BaseAction[] baseActions = playerActions.actions;
				for (int j = 0; j < baseActions.length; j++) {
					BaseAction action = baseActions[j];
					if (action != null) {
						if (action instanceof PowerUpAction) {
							PowerUpAction powerUpAction = (PowerUpAction) action;
							if (powerUpAction.power != null) {
								if (powerUpAction.power.consumable) {
									player.takePower(powerUpAction.index);
									if (player.isLocal()) {
										if (!emulatedMode) {
											app.getUserData().removePower(powerUpAction.power);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Saves the user data after the loop, so removals made above are persisted in one write.
		app.getUserData().save();
		// Builds three action steps. For step i, every player's i-th action is sorted by
		// SimulatedType in the order given by next(), starting at Movement.
		for (i = 0; i < 3; i++) {
			// Entries that matched no category in the previous step are still in
			// tmpPlayerActionsIn, and are returned to the pool here.
			for (int j = 0; j < tmpPlayerActionsIn.size; j++) {
				playerActionPool.free(tmpPlayerActionsIn.get(j));
			}
			tmpPlayerActionsIn.clear();
			for (int j = 0; j < actions.length; j++) {
				PlayerActions playerActions = actions[j];
				Player player = playerActions.player;
				BaseAction action = playerActions.actions[i];
				PlayerAction playerAction = playerActionPool.obtain();
				playerAction.player = player;
				playerAction.action = action;
				tmpPlayerActionsIn.add(playerAction);
			}
			SimulatedType simulatedType = SimulatedType.Movement;
			while (simulatedType != null) {
				for (int j = 0; j < tmpPlayerActionsIn.size; j++) {
					PlayerAction playerAction = tmpPlayerActionsIn.get(j);
					if (simulatedType.isFromCategory(playerAction.action)) {
						tmpPlayerActionsOut.add(playerAction);
						// Removing shifts the next element into slot j, so j is decremented to
						// avoid skipping it.
						tmpPlayerActionsIn.removeIndex(j);
						j--;
					}
				}
				if (tmpPlayerActionsOut.size > 0) {
					// A new group is created per category and step, because each group keeps its
					// own performer list for the whole round.
					PerformerGroup performerGroup = new PerformerGroup();
					for (int j = 0; j < tmpPlayerActionsOut.size; j++) {
						PlayerAction playerAction = tmpPlayerActionsOut.get(j);
						performerGroup.performers.add(getPerformer(playerAction.player, playerAction.action));
						playerActionPool.free(playerAction);
					}
					tmpPlayerActionsOut.clear();
					roundSimulation.add(performerGroup);
				}
				// Check steps are appended even when no action of this category existed, so
				// pickups and deaths are still evaluated at that point.
				if (simulatedType.checkPickupsAfter) {
					roundSimulation.add(pickupCheckSimulation);
				}
				if (simulatedType.checkDeathsAfter) {
					roundSimulation.add(deathCheckSimulation);
				}
				simulatedType = simulatedType.next();
			}
		}
	}
	
	/**
	 * Maps an action to a pooled performer initialised for the given player. Power-ups that target
	 * a cell pass the cell coordinates, self powers pass only the player, and moves pass the
	 * direction offsets. Unlisted powers and non-movement actions yield null.
	 */
	private ActionPerformer getPerformer(Player player, BaseAction action) {
		ActionPerformer performer;
		if (action instanceof PowerUpAction) {
			PowerUpAction powerUpAction = (PowerUpAction) action;
			if (powerUpAction.power == Power.PoisonPotion) {
				PoisonActionPerformer poisonPerformer = actionPool.obtainPoisonAction();
				performer = poisonPerformer;
				poisonPerformer.init(player, powerUpAction.x, powerUpAction.y);
				return performer;
			}
			if (powerUpAction.power == Power.Nuke) {
				NukeActionPerformer nukePerformer = actionPool.obtainNukeAction();
				performer = nukePerformer;
				nukePerformer.init(player, powerUpAction.x, powerUpAction.y);
				return performer;
			}
			if (powerUpAction.power == Power.HealthPotion) {
				HealActionPerformer healPerformer = actionPool.obtainHealAction();
				performer = healPerformer;
				healPerformer.init(player);
				return performer;
			}
			if (powerUpAction.power == Power.Invisibility) {
				InvisibilityActionPerformer invisibilityPerformer = actionPool.obtainInvisibilityAction();
				performer = invisibilityPerformer;
				invisibilityPerformer.init(player);
				return performer;
			}
			if (powerUpAction.power == Power.Shield) {
				ShieldActionPerformer shieldPerformer = actionPool.obtainShieldAction();
				performer = shieldPerformer;
				shieldPerformer.init(player);
				return performer;
			}
			if (powerUpAction.power == Power.Shoot) {
				ShootActionPerformer shootPerformer = actionPool.obtainShootAction();
				performer = shootPerformer;
				shootPerformer.init(player);
				return performer;
			}
			if (powerUpAction.power == Power.TileBreak) {
				TileBreakActionPerformer tileBreakPerformer = actionPool.obtainTileBreakAction();
				performer = tileBreakPerformer;
				tileBreakPerformer.init(player, powerUpAction.x, powerUpAction.y);
				return performer;
			}
		} else if (action instanceof MovementAction) {
			MovementAction movementAction = (MovementAction) action;
			MoveActionPerformer movePerformer = actionPool.obtainMoveAction();
			performer = movePerformer;
			movePerformer.init(player, movementAction.direction.modX, movementAction.direction.modY);
			return performer;
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * End-of-round upkeep: applies poison, ages shields, resolves deaths, then switches update()
	 * into the ending phase.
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
				// Splits the damage actually dealt back onto each poison source in proportion. For
				// example, if 10 damage is wanted but only 5 is dealt, the scaler is 0.5, and a
				// source that contributed 6 is credited (int)(6 × 0.5) = 3.
				float damageScaler = (float) resultDamage / wantedDamage;
				for (int k = 0; k < poisonResult.sources.size; k++) {
					poisonResult.sources.get(k).registerDamageDone((int) (poisonResult.damages.get(k) * damageScaler));
				}
				damaged++;
				if (MIN_SIMULATION_TIME > endDelay) {
					endDelay = MIN_SIMULATION_TIME;
				}
			}
			// Shields are checked after poison, so a shield still active this round can affect the
			// damage above. A shield is disabled when its counter reads 1, and incremented
			// otherwise.
			if (player.isShielded()) {
				if (player.getShieldedRounds() == 1) {
					player.disableShield();
				} else {
					player.incrementShieldedRounds();
				}
			}
		}
		if (damaged > 0) {
			if (!emulatedMode) {
				app.getAudioPlayer().playPoison();
			}
		}
		processDeaths();
		ending = true;
		timer = 0.0f;
	}
	
	/**
	 * Tiles are gathered and cleared only after every player has been checked, so each player
	 * standing on the same item tile in this pass collects it.
	 */
	private void processPickups() {
		clearItemsArray.clear();
		int i;
		for (i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (!player.isDead()) {
				int x = player.getX();
				int y = player.getY();
				TileItem item = gameState.getStage().getTile(x, y, player.getLocalSide()).getItem();
				if (item == TileItem.Health) {
					// Resetting the timer makes update() wait MIN_SIMULATION_TIME after the pickup
					// before starting the next performer step.
					timer = 0.0f;
					float tileSize = gameView.getTileSize();
					float tileX = gameView.getTileX(x, player.getLocalSide()) + tileSize / 2f;
					float tileY = gameView.getTileY(y) + tileSize / 2f;
					gameUi.animatePickup(app.getAssets().shared.lifeIcon, tileX, tileY);
					player.fullHeal();
					if (!emulatedMode) {
						app.getAudioPlayer().playHeal();
					}
					clearItemsArray.add(gameState.getStage().getTile(x, y, player.getLocalSide()));
				} else if (item == TileItem.Gold) {
					timer = 0.0f;
					float tileSize = gameView.getTileSize();
					float tileX = gameView.getTileX(x, player.getLocalSide()) + tileSize / 2f;
					float tileY = gameView.getTileY(y) + tileSize / 2f;
					player.registerGoldCollection(engineMode);
					gameUi.animatePickup(app.getAssets().shared.goldIcon, tileX, tileY);
					if (!emulatedMode) {
						app.getAudioPlayer().playCoins();
					}
					clearItemsArray.add(gameState.getStage().getTile(x, y, player.getLocalSide()));
				} else if (item == TileItem.Power) {
					timer = 0.0f;
					float tileSize = gameView.getTileSize();
					float tileX = gameView.getTileX(x, player.getLocalSide()) + tileSize / 2f;
					float tileY = gameView.getTileY(y) + tileSize / 2f;
					powerStack.clear();
					// Offline, the candidates are limited to powers found in the user's history.
					// Online, the full set is offered. In both modes TileBreak joins the
					// candidates only with probability 0.1 per pickup.
					if (!engineMode.online) {
						if (app.getUserData().isPowerInHistory(Power.Invisibility)) {
							powerStack.add(Power.Invisibility);
						}
						if (app.getUserData().isPowerInHistory(Power.Nuke)) {
							powerStack.add(Power.Nuke);
						}
						if (app.getUserData().isPowerInHistory(Power.PoisonPotion)) {
							powerStack.add(Power.PoisonPotion);
						}
						if (app.getUserData().isPowerInHistory(Power.Shield)) {
							powerStack.add(Power.Shield);
						}
						if (app.getUserData().isPowerInHistory(Power.TileBreak)) {
							if (random.generateBoolean(0.1f)) {
								powerStack.add(Power.TileBreak);
							}
						}
					} else {
						powerStack.add(Power.Invisibility);
						powerStack.add(Power.Nuke);
						powerStack.add(Power.PoisonPotion);
						powerStack.add(Power.Shield);
						if (random.generateBoolean(0.1f)) {
							powerStack.add(Power.TileBreak);
						}
					}
					// The tile is cleared even when no power was chosen or every slot is full, so
					// the item can be lost.
					clearItemsArray.add(gameState.getStage().getTile(x, y, player.getLocalSide()));
					Power power = powerStack.size > 0 ? powerStack.get(random.generateInt(powerStack.size - 1)) : Power.None;
					// The power goes into the first empty slot among four. If no slot is free,
					// nothing is granted and no pickup animation plays.
					for (int slot = 0; power != Power.None && slot < 4; slot++) {
						if (player.getPower(slot) == Power.None) {
							player.returnPower(slot, power);
							gameUi.animatePickup(app.getAssets().icons.powerIcons[power.index - 1], tileX, tileY, 1f);
							break;
						}
					}
				}
			}
		}
		for (i = 0; i < clearItemsArray.size; i++) {
			clearItemsArray.get(i).clearItemInstant();
		}
		clearItemsArray.clear();
	}
	
	/**
	 * Players flagged as dying die now. Otherwise, a player standing on a destroyed tile dies. The
	 * death sound plays once per call, however many players died.
	 */
	private void processDeaths() {
		int deathCount = 0;
		for (int i = 0; i < players.size; i++) {
			Player player = players.get(i);
			if (!player.isDead()) {
				if (player.isDying()) {
					player.die();
				} else {
					int x = player.getX();
					int y = player.getY();
					if (gameState.getStage().getTile(x, y, player.getLocalSide()).isDestroyed()) {
						player.die();
					}
				}
				if (player.isDead()) {
					deathCount++;
					gameView.animateDeath(player);
				}
			}
		}
		if (deathCount > 0) {
			if (!emulatedMode) {
				app.getAudioPlayer().playDeath();
			}
		}
	}
	
	/**
	 * Treats every side other than Left as the right team, and reports the end as soon as either
	 * team has no living player.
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
	 * Runs consecutive immediate check steps until it reaches a performer step or the end of the
	 * list. Reaching the end triggers processEnd().
	 */
	private void processImmediate() {
		if (roundSimulationIndex >= roundSimulation.size) {
			return;
		}
		Simulation simulation = roundSimulation.get(roundSimulationIndex);
		while (simulation.isImmediate()) {
			simulation.simulate(this);
			if (simulation instanceof DeathCheck) {
				if (isGameEnded()) {
					ending = true;
					// Setting the timer to twice endDelay means the ending branch of update()
					// finishes on the next frame. For example, with endDelay 0.5 the timer becomes
					// 1.0. processEnd() is skipped, so poison and shields are not processed.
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
	
	/**
	 * Starts exactly one step regardless of its type. For a performer group, this fills
	 * currentPerformers.
	 */
	private void processSimulation() {
		if (roundSimulationIndex >= roundSimulation.size) {
			return;
		}
		Simulation simulation = roundSimulation.get(roundSimulationIndex);
		simulation.simulate(this);
		roundSimulationIndex++;
	}
	
	/**
	 * Returns true only on the frame when the ending phase's delay has elapsed. Callers keep
	 * calling it each frame until then.
	 */
	public boolean update(float delta) {
		boolean finished = false;
		timer += delta;
		if (starting) {
			if (timer >= startTime) {
				starting = false;
				timer = 0.0f;
				// Leading checks run first, then the first performer step starts at once, without
				// waiting for MIN_SIMULATION_TIME.
				processImmediate();
				processSimulation();
			} else {
				return finished;
			}
		}
		if (delay) {
			if (timer >= delayTime) {
				delay = false;
				timer = 0.0f;
			} else {
				return finished;
			}
		}
		if (!ending) {
			// Finished performers are freed and removed in place, and the index is stepped back so
			// the shifted element is still ticked.
			for (int i = 0; i < currentPerformers.size; i++) {
				ActionPerformer performer = currentPerformers.get(i);
				if (performer.update(delta)) {
					actionPool.free(performer);
					currentPerformers.removeIndex(i);
					i--;
				}
			}
			// Checks run as soon as every performer finishes. The next performer step also waits
			// until at least MIN_SIMULATION_TIME has passed since the last timer reset.
			if (currentPerformers.size == 0) {
				processImmediate();
			}
			if (currentPerformers.size == 0 && timer >= MIN_SIMULATION_TIME) {
				processSimulation();
			}
		} else {
			if (timer >= endDelay) {
				finished = true;
			}
		}
		return finished;
	}
	
}
