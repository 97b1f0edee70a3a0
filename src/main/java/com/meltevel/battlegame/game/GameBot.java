/*
 * Plays the opponent in training matches: it builds its own GameRoom and Game, passes itself to
 * the Game as both view and UI, and answers the callbacks without drawing or reading input. start
 * picks a random loadout and begins the match. disableControls uses the player and tile stored by
 * enableActionControls and enableMovementControls, so those two must run first. It then plans up
 * to three actions into the actions array, which getAction returns slot by slot.
 */
package com.meltevel.battlegame.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Body;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.RenderPlayer;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.battlegame.game.player.actions.BaseAction;
import com.meltevel.battlegame.game.player.actions.MovementAction;
import com.meltevel.battlegame.game.player.actions.PowerUpAction;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.stage.BoardData;
import com.meltevel.battlegame.game.stage.Tile;
import com.meltevel.battlegame.game.ui.GameUi;
import com.meltevel.battlegame.game.ui.UiState;
import com.meltevel.utils.TextureRegionExt;

public final class GameBot implements GameView, GameUi {
	/**
	 * The single value returned by each animate callback that reports a duration.
	 */
	private static final float animationDuration = 0.2f;
	private final GameRoom gameRoom;
	private final Game game;
	/**
	 * Candidate powers for start; it is refilled and shuffled on each call, and up to three are
	 * popped off for the loadout.
	 */
	private final Array<Power> powerStack = new Array<Power>();
	/**
	 * Scratch list reused by disableControls for the movement directions to try, in order.
	 */
	private final Array<Direction> directionStack = new Array<Direction>();
	/**
	 * Three planned action slots read through getAction; a null slot means no action for that
	 * step.
	 */
	private final BaseAction[] actions = new BaseAction[3];
	private final App app;
	/**
	 * Tile last reported to enableMovementControls; disableControls starts planning from here.
	 */
	private int playerX, playerY;
	private Player localPlayer;
	/**
	 * Turns planned since start; round 0 forces the first slot to be a move.
	 */
	private int roundNumber;
	
	public GameBot(App app) {
		this.gameRoom = new GameRoom(true);
		this.app = app;
		this.game = new Game(app, this, this.gameRoom, this, true);
	}
	
	public void setTutorial(boolean tutorial) {
		this.game.setTutorial(tutorial, null, false, false);
	}
	
	public Game getGame() {
		return this.game;
	}
	
	/**
	 * Advances the game by the app's frame delta; the bot has no loop of its own, so the match
	 * only progresses when this is called.
	 */
	public void update() {
		this.game.update(this.app.deltaTime.get());
	}
	
	public void start(GamesInterface.MultiplayerSession session, String name) {
		// Resetting the counter makes the first planned turn of the new match force a move.
		this.roundNumber = 0;
		this.powerStack.clear();
		// Nuke, HealthPotion and PoisonPotion are always offered. Invisibility and Shield are
		// added only if the user has them in history, and TileBreak only then and on a 20% roll,
		// so the stack holds three to six powers.
		this.powerStack.add(Power.Nuke);
		this.powerStack.add(Power.HealthPotion);
		this.powerStack.add(Power.PoisonPotion);
		if (this.app.getUserData().isPowerInHistory(Power.Invisibility)) {
			this.powerStack.add(Power.Invisibility);	
		}
		
		if (this.app.getUserData().isPowerInHistory(Power.Shield)) {
			this.powerStack.add(Power.Shield);
		}
		
		if (this.app.getUserData().isPowerInHistory(Power.TileBreak)) {
			if (MathUtils.randomBoolean(0.2f)) {
				this.powerStack.add(Power.TileBreak);
			}
		}
		
		this.powerStack.shuffle();
		
		Power power1;
		Power power2;
		Power power3;
		
		// Each of the three slots takes the top of the shuffled stack on an 80% roll, otherwise
		// Power.None; at most three pops against at least three entries means the stack never runs
		// empty.
		if (MathUtils.randomBoolean(0.8f)) {
			power1 = this.powerStack.pop();
		}else {
			power1 = Power.None;
		}
		
		if (MathUtils.randomBoolean(0.8f)) {
			power2 = this.powerStack.pop();
		}else {
			power2 = Power.None;
		}
		
		if (MathUtils.randomBoolean(0.8f)) {
			power3 = this.powerStack.pop();
		}else {
			power3 = Power.None;
		}
		
		// Gun, body and hat are drawn uniformly; MathUtils.random(int, int) includes both bounds,
		// hence length-1.
		final ArmoryChoices choices = new ArmoryChoices(
				Gun.values[MathUtils.random(0, Gun.values.length-1)],
				Body.values[MathUtils.random(0, Body.values.length-1)],
				Hat.values[MathUtils.random(0, Hat.values.length-1)],
				power1, power2, power3);
		
		this.game.begin(session, name, choices, EngineMode.Training);
	}

	@Override
	public void enableActionControls(Player player, IntArray disabledPositions) {
		// Only records the player to plan for; the disabled positions are ignored.
		this.localPlayer = player;
	}

	@Override
	public void enableMovementControls(int x, int y, IntArray disabledPositions) {
		this.playerX = x;
		this.playerY = y;
	}
	
	/**
	 * Plans the bot's three actions for this turn. Where its slot allows, each slot tries, in
	 * order, a heal or shield, invisibility, an area power, a shot, a 5% idle and otherwise a
	 * move.
	 */
	@Override
	public void disableControls() {
		for (int i=0; i<this.actions.length; i++) {
			this.actions[i] = null;
		}
		
		int shots = 0;
		final int maxShots = this.localPlayer.getGun().quantity;
		// A player who is already invisible counts as having used invisibility, so it is not cast
		// again this turn.
		boolean usedInvisibility = this.localPlayer.isInvisible();
		boolean usedOffensive = false;
		// Guarded means a blocker stands on the bot's row at or beyond its own column (see
		// isGuarded); a guarded bot skips healing.
		final boolean guarded = isGuarded(this.localPlayer);
		// Healing triggers below 70% of max health: with max 100, health 69 heals and health 70
		// does not.
		final boolean needsHeal = this.localPlayer.getHealth() < this.localPlayer.getBody().maxHealth * 0.7f;
		
		// Predicted tile after the moves planned so far; later slots check shots and moves from
		// here, not from the start tile.
		int modifiedPositionX = this.playerX;
		int modifiedPositionY = this.playerY;
		
		// On the first round slot 0 skips every decision and moves; the flag is cleared once a
		// move slot is reached.
		boolean enforceMovement = this.roundNumber == 0;
		this.roundNumber++;
		
		for (int i=0; i<3; i++) {
			if (!enforceMovement) {

				// Healing is only tried in slot 0, with HealthPotion preferred and Shield as the
				// fallback.
				if (i == 0 && !guarded && needsHeal) {
					if (this.indexOfPower(Power.HealthPotion) != -1) {
						this.actions[i] = consumePower(Power.HealthPotion);
						continue;
					}else if (this.indexOfPower(Power.Shield) != -1) {
						this.actions[i] = consumePower(Power.Shield);
						continue;
					}
				}
				
				// Invisibility is cast at most once per turn, only in slot 0 or 1, and on a 50%
				// roll.
				if ((i == 0 || i == 1) && !usedInvisibility && this.indexOfPower(Power.Invisibility) != -1 && MathUtils.randomBoolean(0.5f)) {
					usedInvisibility = true;
					this.actions[i] = consumePower(Power.Invisibility);
					continue;
				}
				
				// At most one area power is used per turn, in priority TileBreak, PoisonPotion,
				// then Nuke, aimed around the lowest-health living opponent.
				if (!usedOffensive) {
					final Player target = getTarget();
					
					PowerUpAction damageAction = null;
					
					if (this.indexOfPower(Power.TileBreak) != -1) {
						damageAction = consumePower(Power.TileBreak);
					}else if (this.indexOfPower(Power.PoisonPotion) != -1) {
						damageAction = consumePower(Power.PoisonPotion);
					}else if (this.indexOfPower(Power.Nuke) != -1) {
						damageAction = consumePower(Power.Nuke);
					}
					
					if (damageAction != null) {
						// pickOffensivePosition returns a flat index that modulo and division by
						// gridSize split back: gridSize 6 and index 15 give x 3, y 2.
						final int position = pickOffensivePosition(target.getX(), target.getY());
						damageAction.x = position % this.gameRoom.getStage().getBoardData().gridSize;
						damageAction.y = position / this.gameRoom.getStage().getBoardData().gridSize;
						this.actions[i] = damageAction;
						usedOffensive = true;
						continue;
					}
				}
				
				// A shot needs an 80% roll, a shot left from the gun's quantity this turn, and an
				// opponent within two rows of the predicted tile.
				if (MathUtils.randomBoolean(0.8f) && shots < maxShots && shouldTryShoot(modifiedPositionX, modifiedPositionY, 3)) {
					// While invisible only slots 0 and 1 may shoot, and such a shot forces the
					// next slot to be a move.
					if (!usedInvisibility || i < 2) {
						shots++;
						final PowerUpAction shootAction = new PowerUpAction();
						shootAction.power = Power.Shoot;
						shootAction.index = 0;
						
						if (usedInvisibility) {
							enforceMovement = true;
						}
						
						this.actions[i] = shootAction;
						continue;
					}
				}
				
				// A 5% roll leaves the slot empty instead of moving.
				if (MathUtils.randomBoolean(0.05f)) {
					this.actions[i] = null;
					continue;
				}
			}
			
			// This point is reached by a forced move or after every other option declined;
			// clearing the flag lets the next slot decide normally.
			enforceMovement = false;
			
			MovementAction action = null;
			Direction direction;
			
			this.directionStack.clear();
			
			// Both outcomes queue one vertical and then one horizontal direction, each chosen by a
			// coin flip, so the vertical one is always tried first.
			if (MathUtils.randomBoolean(0.65f)) {
				if (MathUtils.randomBoolean()) {
					this.directionStack.add(Direction.UP);
				}else {
					this.directionStack.add(Direction.DOWN);
				}
				
				if (MathUtils.randomBoolean()) {
					this.directionStack.add(Direction.LEFT);
				}else {
					this.directionStack.add(Direction.RIGHT);
				}
			}else {
				if (MathUtils.randomBoolean()) {
					this.directionStack.add(Direction.UP);
				}else {
					this.directionStack.add(Direction.DOWN);
				}
				
				if (MathUtils.randomBoolean()) {
					this.directionStack.add(Direction.LEFT);
				}else {
					this.directionStack.add(Direction.RIGHT);
				}
			}
			
			// The first direction whose destination is free wins; if both are blocked or off the
			// grid, the slot stays empty and the predicted tile is unchanged.
			for (int ii=0; ii<this.directionStack.size; ii++) {
				direction = this.directionStack.get(ii);
				action = this.attemptMovement(direction, modifiedPositionX, modifiedPositionY);
				if (action != null) {
					break;
				}
			}
			
			if (action != null) {
				// Advancing the predicted tile lets the next slot plan from where this move lands.
				modifiedPositionX += action.direction.modX;
				modifiedPositionY += action.direction.modY;
				this.actions[i] = action;	
			}else {
				this.actions[i] = null;
			}
		}
	}
	
	/**
	 * Returns the matching shared entry of MovementAction.LIST, not a new object, if the
	 * destination on the bot's own side is in bounds, intact and unblocked; otherwise null.
	 */
	private MovementAction attemptMovement(Direction direction, int currentX, int currentY) {
		final int dstPosX = currentX + direction.modX;
		final int dstPosY = currentY + direction.modY;
		if (this.positionAvailable(dstPosX, dstPosY, this.localPlayer.getLocalSide())) {
			for (int i=0; i<MovementAction.LIST.length; i++) {
				if (MovementAction.LIST[i].direction == direction) {
					return MovementAction.LIST[i];
				}
			}
		}
		return null;
	}
	
	/**
	 * Scans the player's row on its own side from its own column, that tile included, to the last
	 * column, and returns true at the first tile whose item is a blocker.
	 */
	private boolean isGuarded(Player player) {
		for (int i=player.getX(); i<this.gameRoom.getStage().getBoardData().gridSize; i++) {
			final Tile tile = this.gameRoom.getStage().getTile(i, player.getY(), player.getLocalSide());
			if (tile.getItem().blocker) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Picks a flat tile index on the opposing side: a roll above 0.6 (40%) tries a horizontal
	 * neighbour, 0.2 to 0.6 (40%) a vertical one, and the rest aims at the target. Left or up is
	 * used on a won coin flip if free, else right or down if free, else the target tile; e.g.
	 * gridSize 5, target (2,3), left gives 16.
	 */
	private int pickOffensivePosition(int targetX, int targetY) {
		final float directionRoll = MathUtils.random();
		
		if (directionRoll > 0.6f) {
			boolean possibilityLeft = this.positionAvailable(targetX-1, targetY, this.localPlayer.getLocalSide().flip());
			boolean possibilityRight = this.positionAvailable(targetX+1, targetY, this.localPlayer.getLocalSide().flip());
			if (MathUtils.randomBoolean() && possibilityLeft) {
				return this.gameRoom.getStage().getBoardData().gridSize * targetY + (targetX - 1);
			}else if (possibilityRight) {
				return this.gameRoom.getStage().getBoardData().gridSize * targetY + (targetX + 1);
			}
		}else if (directionRoll > 0.2f) {
			boolean possibilityUp = this.positionAvailable(targetX, targetY+1, this.localPlayer.getLocalSide().flip());
			boolean possibilityDown = this.positionAvailable(targetX, targetY-1, this.localPlayer.getLocalSide().flip());
			
			if (MathUtils.randomBoolean() && possibilityUp) {
				return (targetY + 1) * this.gameRoom.getStage().getBoardData().gridSize + targetX;
			}else if (possibilityDown) {
				return (targetY - 1) * this.gameRoom.getStage().getBoardData().gridSize + targetX;
			}
		}
		
		// if no possible position found, used target as damage position
		return this.gameRoom.getStage().getBoardData().gridSize * targetY + targetX;
	}
	
	/**
	 * Only rows are compared: it returns true if any living opponent's row differs from y by less
	 * than dst, whatever its column; y 4 and dst 3 accept rows 2 to 6.
	 */
	private boolean shouldTryShoot(int x, int y, int dst) {
		final Array<Player> players = this.gameRoom.getPlayers();
		for (int i=0; i<players.size; i++) {
			final Player player = players.get(i);
			if (!player.isDead()) {
				if (player.getLocalSide() != this.localPlayer.getLocalSide()) {
					if (Math.abs(player.getY() - y) < dst) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * A tile is usable when it lies inside the square grid, is not destroyed and holds no blocker
	 * item.
	 */
	private boolean positionAvailable(int x, int y, Side side) {
		if (x < 0 || y < 0 || x > this.gameRoom.getStage().getBoardData().gridSize-1 ||
				y > this.gameRoom.getStage().getBoardData().gridSize-1) {
			return false;
		}
		
		final Tile tile = this.gameRoom.getStage().getTile(x, y, side);
		
		if (tile.isDestroyed()) {
			return false;
		}
		
		if (tile.getItem().blocker) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Picks the living opponent with the lowest health, keeps the earlier one in the list on ties,
	 * and returns null when no opponent is alive.
	 */
	private Player getTarget() {
		final Array<Player> players = this.gameRoom.getPlayers();
		Player target = null;
		for (int i=0; i<players.size; i++) {
			final Player player = players.get(i);
			
			if (player.getLocalSide() == this.localPlayer.getLocalSide()) {
				continue;
			}
			
			if (!player.isDead()) {
				if (target == null) {
					target = player;
				}else if (target.getHealth() > player.getHealth()) {
					target = player;
				}
			}
		}
		return target;
	}
	
	/**
	 * Looks up the slot holding the power and passes that index to takePower; callers check
	 * indexOfPower first, because an absent power would give index -1.
	 */
	private PowerUpAction consumePower(Power power) {
		final PowerUpAction action = new PowerUpAction();
		action.power = power;
		action.index = this.indexOfPower(power);
		this.localPlayer.takePower(action.index);
		return action;
	}
	
	/**
	 * Searches the player's four power slots, 0 to 3, and returns the first match or -1.
	 */
	private int indexOfPower(Power power) {
		for (int i=0; i<4; i++) {
			if (this.localPlayer.getPower(i) == power) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public BaseAction getAction(int index) {
		return this.actions[index];
	}
	
	@Override
	public void setState(UiState state) {}

	@Override
	public void setRoundTime(int seconds) {}

	@Override
	public void showMessage(String message, float duration, boolean citizenAdges, Runnable action) {}

	@Override
	public void showMessage(String message, float duration, boolean playerTurn) {}

	@Override
	public void setAttention(TextureRegionExt region) {}

	/**
	 * No title is shown; it returns the same fixed 0.2 as the animation callbacks.
	 */
	@Override
	public float gameOverAttention(TextureRegionExt title, TextureRegionExt subtitle) {
		return 0.2f;
	}

	@Override
	public float getLeftGridX() {
		return 0;
	}

	@Override
	public float getRightGridX() {
		return 0;
	}

	@Override
	public float getGridY() {
		return 0;
	}

	@Override
	public float getGridSize() {
		return 0;
	}

	@Override
	public float getTileSize() {
		return 0;
	}

	@Override
	public float getTileX(int x, Side localSide) {
		return 0;
	}

	@Override
	public float getTileY(int y) {
		return 0;
	}

	@Override
	public float animateDeath(Player player) {
		return animationDuration;
	}

	@Override
	public float animateHeal(Player player) {
		return animationDuration;
	}

	@Override
	public float animateInvisibility(Player player) {
		return animationDuration;
	}

	@Override
	public float animateShield(Player player) {
		return animationDuration;
	}

	@Override
	public float animateTileBreak(int x, int y, Side localSide) {
		return animationDuration;
	}

	@Override
	public float animatePoison(int x, int y, Side localSide) {
		return animationDuration;
	}

	@Override
	public float animateDamage(Player player) {
		return animationDuration;
	}

	@Override
	public float animatePoison(Player player) {
		return animationDuration;
	}

	@Override
	public float animateNuke(int x, int y, Side localSide) {
		return animationDuration;
	}

	@Override
	public float getWidth() {
		return 0;
	}

	@Override
	public float getHeight() {
		return 0;
	}

	@Override
	public float animateGunFire(float startX, float rangeLimitX, float y, Gun gun) {
		return animationDuration;
	}

	@Override
	public void setWaitingDisabled(boolean disabled) {
	}

	@Override
	public void begin(BoardData board, float leftGridX, float rightGridX, float gridY, float tileSize) { }

	@Override
	public void setTimeScale(float scale) { }

	@Override
	public void setListener(GameUi.Listener listener) { }

	@Override
	public void hideMessage() { }

	@Override
	public void fullScreen() { }

	@Override
	public void makeSpaceForUi() { }

	@Override
	public void animatePickup(TextureRegionExt region, float x, float y, float duration) { }

	@Override
	public void glowHit() { }

	@Override
	public void glowShield() { }

	@Override
	public void glowHeal() { }

	@Override
	public void animatePickup(TextureRegionExt region, float x, float y) { }

	@Override
	public float getSlideSize() {
		return 0;
	}

	@Override
	public void begin(RenderPlayer[] players) {
	}

	@Override
	public void startTutorial(Gun playerGun, float slideMovement, GamesInterface.MatchMode tutorialRedirectMatchMode,
			boolean tutorialRedirectOnline, boolean tutorialRedirectRandomPlayers) {
	}

}
