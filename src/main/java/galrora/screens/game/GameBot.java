/*
 * A computer opponent that passes itself twice to Game, so the view and UI callbacks here draw
 * nothing, and animations report a fixed duration. start() rolls a random loadout and begins a
 * Training match. Each round, enableActionControls and enableMovementControls record the bot's
 * player and cell. Then disableControls plans every slot into the actions array, which getAction
 * hands out. Planning reads that recorded state, so both enable calls must come first. localPlayer
 * is null until enableActionControls runs.
 */
package galrora.screens.game;

import galrora.App;
import galrora.Config;
import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.multiplayer.GamesInterface;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.RenderPlayer;
import galrora.screens.game.player.Side;
import galrora.screens.game.player.actions.BaseAction;
import galrora.screens.game.player.actions.MovementAction;
import galrora.screens.game.player.actions.PowerUpAction;
import galrora.screens.game.render.GameView;
import galrora.screens.game.stage.BoardData;
import galrora.screens.game.stage.Tile;
import galrora.screens.game.ui.GameUi;
import galrora.screens.game.ui.UiState;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import galmetia.resources.TextureRegionExt;

public final class GameBot implements GameView, GameUi {
    private final App app;
    private final Game game;

    /**
     * The room is in emulated mode and is handed to Game. Planning reads the board and the players
     * from it.
     */
    private final GameRoom gameRoom = new GameRoom(true);
    private Player localPlayer;

    /**
     * Every animate method and gameOverAttention return this value, so each effect reports the
     * same 0.2 s.
     */
    private static final float animationDuration = 0.2f;

    /**
     * The bot's cell as last passed to enableMovementControls. disableControls plans its path from
     * here.
     */
    private int playerX;
    private int playerY;

    /**
     * Used only in start(). Each pop removes a power, so the three slots never get the same power
     * twice.
     */
    private final Array<Power> powerStack = new Array<Power>();
    /**
     * Reused for each slot to hold the move directions in the order they are tried.
     */
    private final Array<Direction> directionStack = new Array<Direction>();
    /**
     * Counts the rounds planned since start(). In round 0 the first slot is always a move.
     */
    private int roundNumber;

    /**
     * The plan for the current round, one entry per action slot. A null entry means that slot does
     * nothing.
     */
    private final BaseAction[] actions = new BaseAction[Config.ActionAmount];

    public GameBot(App app) {
        this.app = app;
        this.game = new Game(app, this, gameRoom, this, true);
    }

    public void setTutorial(boolean value) {
        game.setTutorial(value, null, false, false);
    }

    public Game getGame() {
        return game;
    }

    public void update() {
        game.update(app.deltaTime.get());
    }

    /**
     * Nuke, HealthPotion and PoisonPotion are always candidates. Invisibility and Shield are added
     * only if the user's history holds them, and TileBreak also needs a BotTileBreakChance roll.
     * The stack therefore holds at least three entries, so the three pops never run it empty.
     * After the shuffle, each slot separately takes the next power when a BotPowerChance roll
     * succeeds, and gets None otherwise.
     */
    public void start(GamesInterface.MultiplayerSession multiplayerSession, String privacyCode) {
        roundNumber = 0;

        powerStack.clear();
        powerStack.add(Power.Nuke);
        powerStack.add(Power.HealthPotion);
        powerStack.add(Power.PoisonPotion);
        if (app.userData().isPowerInHistory(Power.Invisibility)) powerStack.add(Power.Invisibility);
        if (app.userData().isPowerInHistory(Power.Shield)) powerStack.add(Power.Shield);
        if (app.userData().isPowerInHistory(Power.TileBreak)) {
            if (MathUtils.randomBoolean(Config.Balance.BotTileBreakChance)) {
                powerStack.add(Power.TileBreak);
            }
        }
        powerStack.shuffle();

        final Power power1, power2, power3;
        if (MathUtils.randomBoolean(Config.Balance.BotPowerChance)) power1 = powerStack.pop();
        else power1 = Power.None;
        if (MathUtils.randomBoolean(Config.Balance.BotPowerChance)) power2 = powerStack.pop();
        else power2 = Power.None;
        if (MathUtils.randomBoolean(Config.Balance.BotPowerChance)) power3 = powerStack.pop();
        else power3 = Power.None;

        // MathUtils.random(0, n - 1) includes both ends, so any gun, body or hat can be picked
        // with equal odds.
        final ArmoryChoices botChoices = new ArmoryChoices(
                Gun.values[MathUtils.random(0, Gun.values.length - 1)],
                Body.values[MathUtils.random(0, Body.values.length - 1)],
                Hat.values[MathUtils.random(0, Hat.values.length - 1)],
                power1, power2, power3);

        game.begin(multiplayerSession, privacyCode, botChoices, EngineMode.Training);
    }

    /**
     * The bot has no screen, so the view and UI callbacks below do nothing. Those that must return
     * a value give animationDuration or 0.
     */
    @Override
    public void startTutorial(Gun playerGun, float currentSlideMovement, GamesInterface.MatchMode multiplayerMatchMode, boolean multiplayerHost, boolean defaultMessages) {

    }

    @Override
    public void setWaitingDisabled(boolean disabled) {

    }

    @Override
    public void begin(BoardData boardData, float leftGridX, float rightGridX, float gridY, float gridSize) {

    }

    @Override
    public void begin(RenderPlayer[] renderPlayers) {

    }

    @Override
    public void hideMessage() {

    }

    @Override
    public void makeSpaceForUi() {

    }

    @Override
    public void fullScreen() {

    }

    @Override
    public void showMessage(String message, float messageDuration, boolean instant, Runnable runnable) {

    }

    @Override
    public void showMessage(String message, float messageDuration, boolean s) {

    }

    @Override
    public void setTimeScale(float timeScale) {

    }

    @Override
    public void setAttention(TextureRegionExt treExt2) {

    }

    @Override
    public float gameOverAttention(TextureRegionExt gameOverTRE, TextureRegionExt resultTRE) {
        return animationDuration;
    }

    @Override
    public void animatePickup(TextureRegionExt icon, float x, float y) {

    }

    @Override
    public void animatePickup(TextureRegionExt icon, float x, float y, float delay) {

    }

    @Override
    public void glowHit() {

    }

    @Override
    public void glowShield() {

    }

    @Override
    public void glowHeal() {

    }

    /**
     * Grid geometry is reported as 0 because the bot has no layout.
     */
    @Override
    public float getGridSize() {
        return 0;
    }

    @Override
    public float getGridY() {
        return 0;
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
    public float getTileX(int x, Side side) {
        return 0;
    }

    @Override
    public float getTileY(int y) {
        return 0;
    }

    @Override
    public float getTileSize() {
        return 0;
    }

    @Override
    public float getSlideSize() {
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
    public float animateTileBreak(int x, int y, Side side) {
        return animationDuration;
    }

    @Override
    public float animatePoison(int x, int y, Side side) {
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
    public float animateNuke(int x, int y, Side side) {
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
    public float animateGunFire(float fromX, float toX, float y, Gun gun) {
        return animationDuration;
    }

    /**
     * Only the player is stored. The allowed positions are ignored because planning checks tiles
     * itself through positionAvailable.
     */
    @Override
    public void enableActionControls(Player localPlayer, IntArray allowedPositions) {
        this.localPlayer = localPlayer;
    }

    /**
     * Stores the starting cell for this round's plan. The move list offered by the caller is not
     * used.
     */
    @Override
    public void enableMovementControls(int playerX, int playerY, IntArray intArray) {
        this.playerX = playerX;
        this.playerY = playerY;
    }

    /**
     * Fills each of Config.ActionAmount slots in order of priority. Slot 0 heals or shields when
     * the bot is hurt and unguarded. Slot 0 or 1 may turn invisible. At most one offensive power
     * is aimed near the weakest enemy. Then comes a shot, then a rare empty slot, and otherwise a
     * single step. modifiedPositionX/Y follow where the earlier planned moves leave the bot, so
     * each later move is checked from that cell.
     */
    @Override
    public void disableControls() {
        for (int i = 0; i < actions.length; i++) this.actions[i] = null;

        int shots = 0;
        // The gun's quantity caps how many shots one round may hold.
        final int maxShots = localPlayer.getGun().quantity;
        boolean usedInvisibility = localPlayer.isInvisible();
        boolean usedOffensive = false;
        // A blocker on the bot's row, at its own column or beyond, counts as a buff already in
        // place, so no heal or shield is spent.
        boolean usedBuff = isGuarded(localPlayer);
        // The bot counts as hurt below 70% of its maximum health. For example, with a maximum of
        // 10, any health under 7 qualifies.
        boolean curable = localPlayer.getHealth() < (localPlayer.getBody().maxHealth * 0.7f);
        int modifiedPositionX = playerX;
        int modifiedPositionY = playerY;
        // Only the first slot of round 0 is forced to be a move. The counter advances on every
        // call.
        boolean forceMove = roundNumber == 0;
        roundNumber++;

        for (int i = 0; i < Config.ActionAmount; i++) {
            if (!forceMove) {
                // Prefers HealthPotion and falls back to Shield. Both are tried only in the first
                // slot.
                if (i == 0 && !usedBuff && curable) {
                    if (indexOfPower(Power.HealthPotion) != -1) {
                        actions[i] = consumePower(Power.HealthPotion);
                        continue;
                    } else if (indexOfPower(Power.Shield) != -1) {
                        actions[i] = consumePower(Power.Shield);
                        continue;
                    }
                }

                // Invisibility can take slot 0 or 1 on a 50% roll. usedInvisibility limits it to
                // once per round.
                if ((i == 0 || i == 1) && !usedInvisibility && indexOfPower(Power.Invisibility) != -1) {
                    if (MathUtils.randomBoolean(0.5f)) {
                        usedInvisibility = true;
                        actions[i] = consumePower(Power.Invisibility);
                        continue;
                    }
                }

                // At most one offensive power per round, chosen in the order TileBreak,
                // PoisonPotion, Nuke. It is placed at or next to the living enemy with the lowest
                // health.
                if (!usedOffensive) {
                    final Player target = getTarget();
                    PowerUpAction powerUpAction = null;
                    if (indexOfPower(Power.TileBreak) != -1) powerUpAction = consumePower(Power.TileBreak);
                    else if (indexOfPower(Power.PoisonPotion) != -1)
                        powerUpAction = consumePower(Power.PoisonPotion);
                    else if (indexOfPower(Power.Nuke) != -1) powerUpAction = consumePower(Power.Nuke);
                    if (powerUpAction != null) {
                        final int position = pickOffensivePosition(target.getX(), target.getY());
                        // Splits the flat index back into x and y. With gridSize 4, index 6 gives
                        // x 2 and y 1.
                        powerUpAction.x = position % gameRoom.getStage().getBoardData().gridSize;
                        powerUpAction.y = position / gameRoom.getStage().getBoardData().gridSize;
                        actions[i] = powerUpAction;
                        usedOffensive = true;
                        continue;
                    }
                }

                // A shot needs an 80% roll, room under the shot cap, and an enemy within 2 rows.
                // Once invisible, only slots 0 and 1 may shoot, and a shot taken after
                // invisibility forces the next slot to be a move.
                if (MathUtils.randomBoolean(0.8f) && (shots < maxShots)) {
                    if (shouldTryShoot(modifiedPositionX, modifiedPositionY, 3)) {
                        if (!usedInvisibility || i < 2) {
                            shots++;
                            final PowerUpAction powerUpAction = new PowerUpAction();
                            powerUpAction.power = Power.Shoot;
                            powerUpAction.index = 0;
                            if (usedInvisibility) forceMove = true;
                            actions[i] = powerUpAction;
                            continue;
                        }
                    }
                }
                // About 5% of the slots that reach this point are left empty.
                if (MathUtils.randomBoolean(0.05f)) {
                    actions[i] = null;
                    continue;
                }
            }
            // Reached when the move is forced or when no power, shot or empty slot was chosen. The
            // force applies to this one slot only.
            forceMove = false;

            MovementAction movementAction = null;
            directionStack.clear();
            int ii;
            // Both branches build the same kind of list: one vertical direction, tried first, then
            // one horizontal direction, each picked on a coin flip.
            if (MathUtils.randomBoolean(0.65f)) {
                Direction direction;
                if (MathUtils.randomBoolean()) direction = Direction.UP;
                else direction = Direction.DOWN;
                directionStack.add(direction);
                if (MathUtils.randomBoolean()) direction = Direction.LEFT;
                else direction = Direction.RIGHT;
                directionStack.add(direction);
            } else {
                Direction direction;
                if (MathUtils.randomBoolean()) direction = Direction.UP;
                else direction = Direction.DOWN;
                directionStack.add(direction);
                if (MathUtils.randomBoolean()) direction = Direction.LEFT;
                else direction = Direction.RIGHT;
                directionStack.add(direction);
            }

            // The first direction whose target cell is open wins. If both are blocked, the slot
            // stays empty.
            for (ii = 0; ii < directionStack.size; ii++) {
                final Direction direction = directionStack.get(ii);
                movementAction = attemptMovement(direction, modifiedPositionX, modifiedPositionY);
                if (movementAction != null) break;
            }

            // Moves the simulated position so that the next slot's step starts from the new cell.
            if (movementAction != null) {
                modifiedPositionX += movementAction.direction.modX;
                modifiedPositionY += movementAction.direction.modY;
                actions[i] = movementAction;
            } else {
                actions[i] = null;
                continue;
            }
        }
    }

    /**
     * Returns the matching MovementAction.LIST entry itself, not a new action, when the target
     * cell on the bot's own side is inside the grid, not destroyed and not blocked. Returns null
     * otherwise.
     */
    private MovementAction attemptMovement(Direction targetDirection, int currentX, int currentY) {
        final int dstPosX = currentX + targetDirection.modX;
        final int dstPosY = currentY + targetDirection.modY;
        if (positionAvailable(dstPosX, dstPosY, localPlayer.getLocalSide())) {
            for (int i = 0; i < MovementAction.LIST.length; i++) {
                if (MovementAction.LIST[i].direction == targetDirection) return MovementAction.LIST[i];
            }
        }
        return null;
    }

    /**
     * True if any tile on the player's row holds a blocker item, from the player's own column to
     * the last column.
     */
    private boolean isGuarded(Player player) {
        for (int x = player.getX(); x < gameRoom.getStage().getBoardData().gridSize; x++) {
            final Tile tile = gameRoom.getStage().getTile(x, player.getY(), player.getLocalSide());
            if (tile.getItem().blocker) return true;
        }
        return false;
    }

    /**
     * Returns a flat index, y * gridSize + x, on the opponent's side. A roll above 0.6 tries a
     * horizontal neighbour, a roll above 0.2 a vertical one, and anything else the target cell
     * itself. Within a branch, a coin flip picks left or top when that cell is open. Otherwise the
     * other neighbour is used, and if neither fits, the target cell. With gridSize 5 and target
     * (2, 3), the right neighbour gives 3 * 5 + 3 = 18.
     */
    private int pickOffensivePosition(int playerX, int playerY) {
        final float direction = MathUtils.random();
        if (direction > 0.6f) {
            final boolean availableLeft = positionAvailable(playerX - 1, playerY, localPlayer.getLocalSide().flip());
            final boolean availableRight = positionAvailable(playerX + 1, playerY, localPlayer.getLocalSide().flip());
            if (MathUtils.randomBoolean() && availableLeft) return playerY * gameRoom.getStage().getBoardData().gridSize + (playerX - 1);
            else if (availableRight) return playerY * gameRoom.getStage().getBoardData().gridSize + (playerX + 1);
        } else if (direction > 0.2f) {
            final boolean availableTop = positionAvailable(playerX, playerY + 1, localPlayer.getLocalSide().flip());
            final boolean availableBottom = positionAvailable(playerX, playerY - 1, localPlayer.getLocalSide().flip());
            if (MathUtils.randomBoolean() && availableTop) return (playerY + 1) * gameRoom.getStage().getBoardData().gridSize + playerX;
            else if (availableBottom) return (playerY - 1) * gameRoom.getStage().getBoardData().gridSize + playerX;
        }
        return playerY * gameRoom.getStage().getBoardData().gridSize + playerX;
    }

    @Override
    public void setListener(GameUi.Listener listener) {

    }

    @Override
    public void setState(UiState state) {

    }

    @Override
    public void setRoundTime(int seconds) {

    }

    /**
     * Only rows are compared, not columns. With range 3, an enemy 2 rows away counts and one 3
     * rows away does not.
     */
    private boolean shouldTryShoot(int playerX, int playerY, int range) {
        final Array<Player> players = gameRoom.getPlayers();
        for (int i = 0; i < players.size; i++) {
            final Player currentPlayer = players.get(i);
            if (!currentPlayer.isDead() && currentPlayer.getLocalSide() != localPlayer.getLocalSide()) {
                if (Math.abs(currentPlayer.getY() - playerY) < range) return true;
            }
        }
        return false;
    }

    /**
     * Checks the bounds first, so getTile is only called for cells inside the grid.
     */
    private boolean positionAvailable(int x, int y, Side side) {
        if (x < 0 || y < 0 || x > gameRoom.getStage().getBoardData().gridSize - 1 || y > gameRoom.getStage().getBoardData().gridSize - 1)
            return false;
        final Tile tile = gameRoom.getStage().getTile(x, y, side);
        return !tile.isDestroyed() && !tile.getItem().blocker;
    }

    /**
     * Returns the living enemy with the lowest health. On a tie the earlier player in the list
     * stays. Returns null when no enemy is alive.
     */
    private Player getTarget() {
        final Array<Player> players = gameRoom.getPlayers();
        Player target = null;
        for (int i = 0; i < players.size; i++) {
            final Player currentPlayer = players.get(i);
            if (currentPlayer.getLocalSide() == localPlayer.getLocalSide() || currentPlayer.isDead()) continue;
            if (target == null || target.getHealth() > currentPlayer.getHealth()) {
                target = currentPlayer;
            }
        }
        return target;
    }

    /**
     * Writes the slot that holds the power into the action and passes that same slot to takePower.
     * Callers check indexOfPower first, so the index is not -1.
     */
    private PowerUpAction consumePower(Power power) {
        final PowerUpAction powerUpAction = new PowerUpAction();
        powerUpAction.power = power;
        powerUpAction.index = indexOfPower(power);
        localPlayer.takePower(powerUpAction.index);
        return powerUpAction;
    }

    /**
     * Returns the first slot holding the power, or -1 if there is none.
     */
    private int indexOfPower(Power power) {
        for (int i = 0; i < Config.PowerSlotCount; i++) {
            if (localPlayer.getPower(i) == power) return i;
        }
        return -1;
    }

    /**
     * Gives the slot planned by the last disableControls call. Null means that slot does nothing.
     */
    @Override
    public BaseAction getAction(int index) {
        return actions[index];
    }
}
