/*
 * Runs one match on this client as a mode-driven state machine. begin seats every participant from
 * the sorted participant ids, creates the local player and broadcasts its loadout. Once every
 * other participant's info has arrived, it builds the board and starts the countdown. Each round
 * then cycles through action input, waiting for all live players' actions, simulation seeded by
 * the shared session seed, tile rerolls, and waiting for every ready signal. Received action and
 * ready messages are only stored and counted, and the update-driven wait modes compare those
 * counts with livePlayers. Departures are queued and applied at wait points, and the match
 * switches to the ending once a side has nobody alive.
 */
package galrora.screens.game;

import galrora.App;
import galrora.Config;
import galrora.items.Power;
import galrora.multiplayer.GamesInterface;
import galrora.screens.ArmoryScreen;
import galrora.screens.BaseScreen;
import galrora.screens.GameOverScreen;
import galrora.screens.MenuScreen;
import galrora.screens.game.messages.MessageSerialization;
import galrora.screens.game.messages.PlayerActionsMessage;
import galrora.screens.game.messages.PlayerInfoMessage;
import galrora.screens.game.messages.ReadyForActionMessage;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.RenderPlayer;
import galrora.screens.game.player.Side;
import galrora.screens.game.player.actions.BaseAction;
import galrora.screens.game.player.actions.PlayerActions;
import galrora.screens.game.render.GameView;
import galrora.screens.game.stage.BoardFactory;
import galrora.screens.game.stage.Tile;
import galrora.screens.game.stage.TileItem;
import galrora.screens.game.ui.GameUi;
import galrora.screens.game.ui.UiState;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;

import java.util.Comparator;

public final class Game {
	private final MessageSerialization messager;
	/**
	 * Flattened indices (iy * gridSize + ix) of left-side tiles that are destroyed or hold a
	 * blocker, rebuilt at each action start and handed to the movement controls; e.g. gridSize 4,
	 * tile (1, 2) gives 9.
	 */
	private final IntArray leftDisabledPositionsArray;
	/**
	 * Same indexing for the right side, handed to the action controls instead.
	 */
	private final IntArray rightDisabledPositionsArray;
	private final Array<Player> players;
	private final Array<RenderPlayer> renderPlayers;
	private final App app;
	private final GameUi ui;
	private final GameRoom gameRoom;
	private final GameView gameView;
	private final Simulator simulator;
	/**
	 * When set, audio, overlay screens and the disconnect screen change are skipped, while the
	 * match logic still runs.
	 */
	private final boolean emulatedMode;

	private final GamesInterface.SessionListener sessionListener = new GamesInterface.SessionListener() {
		@Override
		public void onParticipantLeft (String participantId) {
			handleClientLeft(participantId);
		}

		@Override
		public void onDisconnected () {
			handleDisconnect(false);
		}

		@Override
		public void onDataReceived (String sourceParticipantId, byte[] data) {
			handleReceivedData(sourceParticipantId, data);
		}

		@Override
		public void onForceDisconnect () {
			// A forced disconnect bypasses the gameEnded and leave-queue checks that
			// handleDisconnect applies.
			performDisconnect(false);
		}
	};

	private final GameUi.Listener uiListener = new GameUi.Listener() {
		@Override
		public boolean isTutorial () {
			return tutorial;
		}

		@Override
		public void onLeave () {
			// give reward:
			if (tutorial) {
				// A first-time tutorial exit goes straight to the menu with no reward. A repeated
				// tutorial exit falls through to the armory branch below.
				if (!app.userData().isTutorialShown()) {
					app.getGameScreen().fadeOut(new Runnable() {
						@Override
						public void run () {
							active = false;
							session.disconnect();
							app.audioPlayer().activateNoMusic();
							app.audioPlayer().activateMenuMusic();
							app.screenManager().changeTo(MenuScreen.class, BaseScreen.ScreenTransition.Fade);
						}
					});

					return;
				}
			} else {
				// Outside the tutorial, gold is credited using the same calculation getReward
				// reports, and saved locally and to the cloud before fading out.
				app.userData().addGold(localPlayer.calculateReward(null, true, engineMode));
				app.userData().save();
				app.saveToCloud();
			}

			if (app.userData().isTutorialShown()) {
				app.getGameScreen().fadeOut(new Runnable() {
					@Override
					public void run () {
						active = false;
						session.disconnect();
						app.audioPlayer().activateMenuMusic();
						app.screenManager().changeTo(ArmoryScreen.class, BaseScreen.ScreenTransition.Fade);
					}
				});
			} else {
				app.getGameScreen().fadeOut(new Runnable() {
					@Override
					public void run () {
						active = false;
						session.disconnect();
						app.audioPlayer().activateMenuMusic();
						app.screenManager().changeTo(MenuScreen.class, BaseScreen.ScreenTransition.Fade);
					}
				});
			}
		}

		@Override
		public int getReward () {
			return localPlayer.calculateReward(null, true, engineMode);
		}

		@Override
		public void onAskActionApply () {
			// Zeroing the action timer makes the next handleActionMode call send this round's
			// actions. Offline, the bots are forced to submit too.
			flushActions();

			// single player also needs the bots to flush their actions:
			if (!engineMode.online) {
				app.singlePlayer.forceFlushActions();
			}
		}
	};

	private float simulationTimer;
	/**
	 * Longest tile-item animation from the latest delayed reroll. It is reset at each simulation
	 * start, and handleSimulationEndMode waits this long before signalling readiness.
	 */
	private float simulationDelay;
	private float countdownTimer;
	private float actionTimer;
	/**
	 * Multiplies every update delta. It is 3 while offline bots finish after the local player
	 * dies, and goes back to 1 at the ending.
	 */
	private float timeScale;
	private boolean ticking;
	private boolean tickingSound;
	private GamesInterface.MultiplayerSession session;
	/**
	 * Counts of messages received from other participants in the current phase, compared with
	 * livePlayers. The matching sources arrays let a departing player's message be taken back out
	 * of these counts.
	 */
	private int receivedReadyForActionCount;
	private int receivedPlayerActionsCount;
	private int receivedPlayerInfoCount;
	private final Array<String> tmpParticipantIds;
	/**
	 * Seat data keyed by participant id, filled in begin before any player info arrives.
	 * receivePlayerInfoMessage reads it to place each remote player.
	 */
	private final ArrayMap<String, PrematurePlayerInfo> prematurePlayerInfos;
	/**
	 * Action slots indexed by sorted player order: two for a one-on-one match and four otherwise.
	 */
	private final PlayerActions[] v1Actions;
	private final PlayerActions[] v2Actions;
	private final Array<String> readyForActionSources;
	private final Array<String> playerActionsSources;
	/**
	 * Ids of participants who left. The listener only records them here, and processLeftQueue
	 * applies them at mode transitions.
	 */
	private final Array<String> leftQueue;
	private boolean gameEnded;
	private GameEnding ending;
	private RandomGenerator random;
	private Player localPlayer;
	/**
	 * Last whole-second values shown, so the UI and sounds change once per second rather than
	 * every frame.
	 */
	private long lastReportedCountdownTime;
	private long lastReportedActionTime;
	private final Pool<PrematurePlayerInfo> prematurePlayerInfoPool;
	private final Comparator<Player> playerSort;
	private final Comparator<RenderPlayer> renderPlayerSort;
	private RenderPlayer localRenderPlayer;
	private float endingTimer;
	private float endingDelay;
	private GameMode mode;
	/**
	 * Number of other participants whose messages are still awaited: total players minus the local
	 * one, lowered by each departure.
	 */
	private int livePlayers;
	private EngineMode engineMode;
	private boolean active;
	private boolean tutorial;
	private GamesInterface.MatchMode tutorialRedirectMatchMode;
	private boolean tutorialRedirectRandomPlayers;
	private boolean tutorialRedirectOnline;

	public Game (App app, GameUi ui, GameRoom gameRoom, GameView gameView, boolean emulatedMode) {
		this.messager = new MessageSerialization();
		this.leftDisabledPositionsArray = new IntArray();
		this.rightDisabledPositionsArray = new IntArray();
		this.players = new Array<Player>(Player.class);
		this.renderPlayers = new Array<RenderPlayer>(RenderPlayer.class);
		this.tmpParticipantIds = new Array<String>(4);
		this.prematurePlayerInfos = new ArrayMap<String, PrematurePlayerInfo>(4);
		this.v1Actions = new PlayerActions[] {
			new PlayerActions(),
			new PlayerActions()
		};
		this.v2Actions = new PlayerActions[] {
			new PlayerActions(),
			new PlayerActions(),
			new PlayerActions(),
			new PlayerActions()
		};
		this.readyForActionSources = new Array<String>();
		this.playerActionsSources = new Array<String>();
		this.leftQueue = new Array<String>();
		// Starts true so that leave and disconnect callbacks are ignored until begin runs.
		this.gameEnded = true;
		this.prematurePlayerInfoPool = new Pool<PrematurePlayerInfo>() {
			@Override
			protected PrematurePlayerInfo newObject () {
				return new PrematurePlayerInfo();
			}
		};
		// Ordering by orderIndex gives every client the same order for players, render players and
		// action slots.
		this.playerSort = new Comparator<Player>() {
			@Override
			public int compare (Player a, Player b) {
				return a.getOrderIndex() - b.getOrderIndex();
			}
		};
		this.renderPlayerSort = new Comparator<RenderPlayer>() {
			@Override
			public int compare (RenderPlayer a, RenderPlayer b) {
				return a.getPlayer().getOrderIndex() - b.getPlayer().getOrderIndex();
			}
		};

		this.app = app;
		this.ui = ui;
		this.gameRoom = gameRoom;
		this.gameView = gameView;
		this.simulator = new Simulator(app, ui, gameView, gameRoom, emulatedMode);
		this.emulatedMode = emulatedMode;
	}

	public void setTutorial (boolean value, GamesInterface.MatchMode redirectMatchMode, boolean redirectRandomPlayers,
		boolean redirectOnline) {
		this.tutorial = value;
		this.tutorialRedirectMatchMode = redirectMatchMode;
		this.tutorialRedirectRandomPlayers = redirectRandomPlayers;
		this.tutorialRedirectOnline = redirectOnline;
	}

	public void onPause () {
		// In an active online game, pausing counts as leaving. The resume flag makes the
		// disconnect force-stop the game music instead of switching to menu music.
		if (active && engineMode.online) {
			handleDisconnect(true);
		}
	}

	public void begin (final GamesInterface.MultiplayerSession session, String displayName, ArmoryChoices armoryChoices,
		EngineMode engineMode) {
		this.active = true;
		this.session = session;
		this.engineMode = engineMode;
		this.ui.setWaitingDisabled(!engineMode.online);
		this.ui.setListener(uiListener);
		this.simulator.setEngineMode(engineMode);
		// All clients seed from the same session seed. Board creation, tile rerolls and simulation
		// draw from this one generator, so their call order must match across clients.
		this.random = new RandomGenerator(session.getSeed());
		this.mode = GameMode.Init;
		this.livePlayers = session.getMatchMode().totalPlayerAmount - 1;
		this.timeScale = 1f;
		this.gameEnded = false;
		this.players.clear();
		this.renderPlayers.clear();
		this.leftQueue.clear();
		// Infos from a previous match go back to the pool before the map is cleared.
		for (int i = 0; i < prematurePlayerInfos.size; i++) {
			PrematurePlayerInfo info = this.prematurePlayerInfos.getValueAt(i);
			this.prematurePlayerInfoPool.free(info);
		}
		this.prematurePlayerInfos.clear();
		this.receivedPlayerInfoCount = 0;
		this.receivedPlayerActionsCount = 0;
		this.receivedReadyForActionCount = 0;
		this.readyForActionSources.clear();
		this.playerActionsSources.clear();
		this.endingTimer = 0f;
		this.endingDelay = 0f;

		// get ids:
		tmpParticipantIds.clear();
		session.getParticipantIds(tmpParticipantIds);
		int i;
		for (i = 0; i < tmpParticipantIds.size; i++) {
			String participantId = tmpParticipantIds.get(i);
			PrematurePlayerInfo info = this.prematurePlayerInfoPool.obtain();
			info.value = calculateParticipantIdValue(participantId);
			this.prematurePlayerInfos.put(participantId, info);
		}

		// sort by ids:
		for (i = 0; i < this.prematurePlayerInfos.size - 1; i++) {
			PrematurePlayerInfo a = prematurePlayerInfos.getValueAt(i);
			String aKey = this.prematurePlayerInfos.getKeyAt(i);
			for (int ii = i + 1; ii < this.prematurePlayerInfos.size; ii++) {
				PrematurePlayerInfo b = prematurePlayerInfos.getValueAt(ii);
				String bKey = this.prematurePlayerInfos.getKeyAt(ii);
				if (b.value < a.value) {
					this.prematurePlayerInfos.setKey(ii, aKey);
					this.prematurePlayerInfos.setValue(ii, a);
					this.prematurePlayerInfos.setKey(i, bKey);
					this.prematurePlayerInfos.setValue(i, b);
					a = b;
					aKey = bKey;
				}
			}
		}

		// default global and local sides:
		for (i = 0; i < this.prematurePlayerInfos.size; i++) {
			PrematurePlayerInfo info = this.prematurePlayerInfos.getValueAt(i);
			info.orderIndex = i;
			// The first half of the sorted order is globally Left; e.g. with four players, order
			// indices 0 and 1 are Left and 2 and 3 are Right.
			info.localSide = i < session.getMatchMode().totalPlayerAmount / 2 ? Side.Left : Side.Right;
			info.globalSide = info.localSide;
		}

		// set default sides depending on my id:
		PrematurePlayerInfo localInfo = this.prematurePlayerInfos.get(session.getMyParticipantId());
		// A client seated on the Right flips every local side, so each client sees itself on its
		// local Left while globalSide stays shared.
		if (localInfo.localSide == Side.Right) {
			for (i = 0; i < prematurePlayerInfos.size; i++) {
				PrematurePlayerInfo info = prematurePlayerInfos.getValueAt(i);
				info.localSide = info.localSide.flip();
			}
		}

		// local player:
		PrematurePlayerInfo info = prematurePlayerInfos.get(session.getMyParticipantId());
		this.localPlayer = new Player(app, ui, session.getMyParticipantId(), displayName, info.orderIndex, armoryChoices.getBody(),
			armoryChoices.getHat(), armoryChoices.getGun(), armoryChoices.getPower1(), armoryChoices.getPower2(),
			armoryChoices.getPower3(), true, info.localSide, info.globalSide, random, false);
		this.localRenderPlayer = createRenderPlayer(localPlayer);
		registerPlayer(localPlayer, localRenderPlayer);

		// session listener:
		this.session.setSessionListener(this.sessionListener);

		// send info:
		sendPlayerInfoMessage();
	}

	/**
	 * Runs once the info count reaches livePlayers. It wires action slots, board, view and UI,
	 * then starts the countdown.
	 */
	private void onAllPlayerInfoReceived () {
		// sort players:
		players.sort(playerSort);
		renderPlayers.sort(renderPlayerSort);

		// init action instances:
		if (session.getMatchMode() == GamesInterface.MatchMode.vs1) {
			// Slot i receives the i-th sorted player, so slot indices agree on every client.
			for (int i = 0; i < players.size; i++) {
				v1Actions[i].player = players.get(i);
			}
		} else {
			for (int i = 0; i < players.size; i++) {
				v2Actions[i].player = players.get(i);
			}
		}

		// init room:
		gameRoom.getStage().init(BoardFactory.createDefault(app, session.getMatchMode().totalPlayerAmount, random));
		gameRoom.init(players);
		if (!tutorial) {
			// Both branches reroll global Left before global Right, which keeps the generator's
			// draw order identical on every client. The tutorial keeps the factory board
			// unchanged.
			if (localPlayer.getGlobalSide() == Side.Left) {
				updateTileItems(localPlayer.getGlobalSide(), false);
				updateTileItems(localPlayer.getGlobalSide().flip(), false);
			} else {
				updateTileItems(localPlayer.getGlobalSide().flip(), false);
				updateTileItems(localPlayer.getGlobalSide(), false);
			}
		}

		// init view:
		gameView.begin(renderPlayers.toArray());

		// init ui:
		ui.begin(gameRoom.getStage().getBoardData(), gameView.getLeftGridX(), gameView.getRightGridX(), gameView.getGridY(),
			gameView.getGridSize());

		ui.setState(UiState.Preview);
		startCountdownMode();

		// the tutorial skips the countdown and goes straight to action mode
		if (tutorial) {
			// Setting Countdown first lets startActionMode's mode.next advance the same way it
			// would after a normal countdown.
			this.mode = GameMode.Countdown;
			startActionMode();
			ui.startTutorial(localPlayer.getGun(), gameView.getSlideSize(), tutorialRedirectMatchMode, tutorialRedirectOnline,
				tutorialRedirectRandomPlayers);
		}
	}

	private void onAllReadyForActionReceived () {
		receivedReadyForActionCount = 0;
		readyForActionSources.clear();
		startActionMode();
	}

	private void onAllPlayerActionsReceived () {
		receivedPlayerActionsCount = 0;
		playerActionsSources.clear();
		startSimulationMode();
	}

	/**
	 * Counts live players per local side. It returns null while both sides have someone alive,
	 * Draw when both are empty, and otherwise the empty side loses; e.g. local on Left, leftAlive
	 * 0 and rightAlive 1 gives Lost.
	 */
	private GameEnding getEnding () {
		int leftAlive = 0;
		int rightAlive = 0;
		Player player;
		for (int i = 0; i < players.size; i++) {
			player = players.get(i);
			if (!player.isDead()) {
				if (player.getLocalSide() == Side.Left) {
					leftAlive++;
				} else {
					rightAlive++;
				}
			}
		}

		if (leftAlive == 0 && rightAlive == 0) {
			return GameEnding.Draw;
		} else if (leftAlive == 0) {
			return localPlayer.getLocalSide() == Side.Left ? GameEnding.Lost : GameEnding.Won;
		} else if (rightAlive == 0) {
			return localPlayer.getLocalSide() == Side.Right ? GameEnding.Lost : GameEnding.Won;
		}

		return null;
	}

	public void update (float delta) {
		// Scaling here speeds up player animation, tiles and every mode timer together.
		delta *= timeScale;

		for (int i = 0; i < players.size; i++) {
			players.get(i).update(delta);
		}

		// Players animate from the start, but tiles and the mode machine only run once
		// startCountdownMode has set ticking.
		if (!ticking) {
			return;
		}

		gameRoom.getStage().updateTiles(delta);

		switch (mode) {
		case Ending:
			handleEndingMode(delta);
			break;
		case Action:
			handleActionMode(delta);
			break;
		case Simulation:
			handleSimulationMode(delta);
			break;
		case Countdown:
			handleCountdownMode(delta);
			break;
		case WaitForAction:
			handleWaitForActionMode(delta);
			break;
		case WaitForSimulation:
			handleWaitForSimulationMode(delta);
			break;
		case SimulationEnd:
			handleSimulationEndMode(delta);
			break;
		default:
			break;
		}
	}

	private void startWaitForActionMode () {
		ui.setState(UiState.Preview);
		// Queued departures are applied before waiting, and mode.next receives whether one of them
		// ended the match.
		mode = mode.next(processLeftQueue());
	}

	private void handleWaitForActionMode (float delta) {
		// Proceeds only when no departure ended the match and every other live participant has
		// sent a ready signal.
		if (!processLeftQueue() && receivedReadyForActionCount == livePlayers) {
			onAllReadyForActionReceived();
		}
	}

	private void startWaitForSimulationMode () {
		ui.setState(UiState.Preview);
		mode = mode.next(processLeftQueue());
	}

	private void handleWaitForSimulationMode (float delta) {
		if (!processLeftQueue() && receivedPlayerActionsCount == livePlayers) {
			onAllPlayerActionsReceived();
		}
	}

	private void startCountdownMode () {
		session.reportPlayStart();
		ticking = true;

		if (!emulatedMode) {
			app.screenManager().clearOverlayScreens();
			app.audioPlayer().activateGameMusic();
		}

		// With 3 seconds, the truncated second reads 2, 1 and then 0, which plays ready, set and
		// go in turn.
		countdownTimer = 3f;
		ui.setState(UiState.Countdown);
		mode = mode.next(false);
	}

	private void handleCountdownMode (float delta) {
		countdownTimer -= delta;
		// Clamping to exactly 0 makes the equality check below reliable.
		if (countdownTimer <= 0) {
			countdownTimer = 0f;
		}

		int time = (int)countdownTimer;
		if (lastReportedCountdownTime != time) {
			lastReportedCountdownTime = time;

			if (!emulatedMode) {
				if (time == 2) {
					ui.setAttention(app.assets().readyRegion);
					app.audioPlayer().playCountdown();
				} else if (time == 1) {
					ui.setAttention(app.assets().setRegion);
					app.audioPlayer().playCountdown();
				} else {
					ui.setAttention(app.assets().goRegion);
					app.audioPlayer().playGo();
				}
			}
		}

		if (countdownTimer == 0f) {
			startActionMode();
		}
	}

	private void startActionMode () {
		if (tutorial) {
			ui.setRoundTime(15);
		}

		tickingSound = false;

		// reset visibility of all boxes:
		if (!localPlayer.isDead() || engineMode.online) {
			Player player;
			for (int i = 0; i < players.size; i++) {
				player = players.get(i);
				player.getPlayerBox().hide();
			}
		}

		// Just under 15 so the displayed (int)(timer + 1) starts at 15 rather than 16.
		actionTimer = 14.99f;

		int ix;
		int iy;
		int gridSize;

		// A dead local player gets the spectator UI online and no input UI offline.
		if (localPlayer.isDead()) {
			if (engineMode.online) {
				gameView.makeSpaceForUi();
				ui.setState(UiState.Spectation);
			}
		} else {
			gameView.makeSpaceForUi();
			ui.setState(UiState.Action);
		}

		// create disabled positions:
		gridSize = gameRoom.getStage().getBoardData().gridSize;
		leftDisabledPositionsArray.clear();
		for (iy = 0; iy < gridSize; iy++) {
			for (ix = 0; ix < gridSize; ix++) {
				Tile tile = gameRoom.getStage().getTile(ix, iy, Side.Left);
				if (tile.isDestroyed() || tile.getItem().blocker) {
					leftDisabledPositionsArray.add(iy * gridSize + ix);
				}
			}
		}

		rightDisabledPositionsArray.clear();
		for (iy = 0; iy < gridSize; iy++) {
			for (ix = 0; ix < gridSize; ix++) {
				Tile tile = gameRoom.getStage().getTile(ix, iy, Side.Right);
				if (tile.isDestroyed() || tile.getItem().blocker) {
					rightDisabledPositionsArray.add(iy * gridSize + ix);
				}
			}
		}

		// A dying player also gets no controls, even though it is not yet dead.
		if (!localPlayer.isDead() && !localPlayer.isDying()) {
			ui.enableActionControls(localPlayer, rightDisabledPositionsArray);
			ui.enableMovementControls(localPlayer.getX(), localPlayer.getY(), leftDisabledPositionsArray);
		}

		for (int i = 0; i < players.size; i++) {
			players.get(i).updatePlayerBox();
		}

		mode = mode.next(false);

		if (!engineMode.online) {
			debugSeed();
		}
	}

	/**
	 * In the tutorial this handler does nothing, so the round timer does not run.
	 */
	private void handleActionMode (float delta) {
		if (tutorial) {
			return;
		}

		actionTimer -= delta;

		// flush action for single player and online mode:
		if (localPlayer.isDead() && !engineMode.online && actionTimer < 14.79f && actionTimer >= 0f) {
			flushActions();
			app.singlePlayer.forceFlushActions();
		}
		if (engineMode.online && localPlayer.isDead() && actionTimer < 14.49f && actionTimer >= 0f) {
			flushActions();
		}

		if (actionTimer <= 0) {
			actionTimer = 0f;
		}

		// Below five seconds the tick sound starts once and the UI switches to its ticking state.
		// tickingSound is reset at each action start.
		if (actionTimer < 5.0f && !tickingSound) {
			tickingSound = true;

			if (!emulatedMode) {
				app.audioPlayer().playTick();
			}

			ui.setState(UiState.TickingAction);
		}

		// Rounded up for display: 4.2 s left shows 5, and 0 shows 1 for the final frame.
		int time = (int)(actionTimer + 1f);
		if (lastReportedActionTime != time) {
			lastReportedActionTime = time;
			ui.setRoundTime(time);
		}

		// Reaching zero, whether by countdown or by flushActions, locks input, sends the actions
		// and waits for everyone else's.
		if (actionTimer == 0f) {
			ui.disableControls();
			sendPlayerActionsMessage();

			gameView.fullScreen();
			if (!emulatedMode) {
				app.audioPlayer().stopTick();
			}

			startWaitForSimulationMode();
		}
	}

	private void startSimulationMode () {
		Player player;
		for (int i = 0; i < this.players.size; i++) {
			player = players.get(i);
			player.getPlayerBox().show();
		}

		ui.setState(UiState.Simulation);

		this.simulationTimer = 0f;
		this.simulationDelay = 0f;

		// vs1 uses the two-slot array, and every other match mode uses the four-slot one.
		simulator.simulate(players, session.getMatchMode() == GamesInterface.MatchMode.vs1 ? v1Actions : v2Actions, random,
			!localPlayer.isDead() || engineMode.online);

		if (!emulatedMode) {
			app.audioPlayer().playGo();
		}

		// Offline with the local player dead, the game switches once to triple speed and tells the
		// bots to match it.
		if (localPlayer.isDead() && !engineMode.online) {
			if (timeScale == 1f) {
				activateTimescale();

				if (!emulatedMode) {
					app.singlePlayer.timescaleBots();
				}
			}
		} else {
			ui.setAttention(app.assets().actionRegion);
		}

		mode = mode.next(false);
	}

	public void activateTimescale () {
		timeScale = 3f;
		gameView.setTimeScale(timeScale);
		ui.showMessage("Please wait while bots finish the game", 9999999f, true);
	}

	private void handleSimulationMode (float delta) {
		boolean finished = simulator.update(delta);

		if (finished) {
			// A finished simulation either ends the match or moves on to rerolling tiles.
			GameEnding ending = getEnding();

			if (ending != null) {
				startEndingMode();
				handleGameEnding(ending);
			} else {
				startSimulationEndMode();
			}
		}
	}

	private void startSimulationEndMode () {
		// Same global Left-then-Right order as the initial reroll. The delayed variant fills
		// simulationDelay with the animation length.
		if (localPlayer.getGlobalSide() == Side.Left) {
			updateTileItems(localPlayer.getGlobalSide(), true);
			updateTileItems(localPlayer.getGlobalSide().flip(), true);
		} else {
			updateTileItems(localPlayer.getGlobalSide().flip(), true);
			updateTileItems(localPlayer.getGlobalSide(), true);
		}

		mode = mode.next(processLeftQueue());
	}

	private void handleSimulationEndMode (float delta) {
		simulationTimer += delta;
		// Ready is signalled only after the tile animations have had time to play.
		if (simulationTimer >= simulationDelay) {
			sendReadyForActionMessage();
			startWaitForActionMode();
		}
	}

	private void startEndingMode () {
		if (!emulatedMode) {
			app.audioPlayer().stopTick();
		}

		if (!engineMode.online) {
			ui.hideMessage();
		}

		this.timeScale = 1f;
		// Also sets gameEnded, so later leave and disconnect callbacks are ignored.
		this.session.reportPlayEnd();
		this.mode = GameMode.Ending;
		this.gameEnded = true;
		this.endingTimer = 0f;
		this.endingDelay = 0f;
	}

	private void handleEndingMode (float delta) {
		this.endingTimer += delta;
		// Waits for the length returned by gameOverAttention before showing the game-over overlay.
		if (this.endingTimer > this.endingDelay) {
			this.mode = this.mode.next(true);
			this.endingTimer = 0f;

			if (!emulatedMode) {
				this.app.screenManager().addOverlayScreen(GameOverScreen.class,
					new GameOverScreen.ScreenData(BaseScreen.ScreenTransition.Slide, players, this.ending, localPlayer.getLocalSide(),
						engineMode));
			}
		}
	}

	private void handleGameEnding (GameEnding ending) {
		// The session is closed first. The ending delay comes from the attention animation chosen
		// for the result.
		this.session.disconnect();
		this.ending = ending;

		switch (ending) {
		case Draw:
			this.endingDelay = ui.gameOverAttention(app.assets().drawImageRegion, app.assets().drawRegion);
			break;
		case Lost:
			this.endingDelay = ui.gameOverAttention(app.assets().defeatImageRegion, app.assets().defeatRegion);
			break;
		case Won:
			this.endingDelay = ui.gameOverAttention(app.assets().victorytImageRegion, app.assets().victoryRegion);
			break;
		default:
			throw new RuntimeException("Invalid ending");
		}
	}

	/**
	 * Zeroing the timer makes the next handleActionMode call take its send branch; outside action
	 * mode it has no effect until the timer is next set.
	 */
	public void flushActions () {
		this.actionTimer = 0f;
	}

	private void sendPlayerInfoMessage () {
		PlayerInfoMessage message = messager.newPlayerInfoMessage();
		message.body = localPlayer.getBody();
		message.gun = localPlayer.getGun();
		message.hat = localPlayer.getHat();
		message.power1 = localPlayer.getPower(1);
		message.power2 = localPlayer.getPower(2);
		message.power3 = localPlayer.getPower(3);
		message.name = localPlayer.getName();
		session.sendDataToAll(messager.flushPlayerInfoMessage(message));
	}

	private void receivePlayerInfoMessage (String sourceId, byte[] messageData) {
		PlayerInfoMessage message = messager.decodePlayerInfoMessage(messageData);
		if (message == null) {
			throw new RuntimeException("Message should be about player info");
		}
		// Seat data comes from the map built in begin, so an unknown source id throws here, and
		// handleReceivedData catches it.
		PrematurePlayerInfo playerInfo = this.prematurePlayerInfos.get(sourceId);
		Player player = new Player(app, ui, sourceId, message.name, playerInfo.orderIndex, message.body, message.hat, message.gun,
			message.power1, message.power2, message.power3, false, playerInfo.localSide, playerInfo.globalSide, random,
			localPlayer.getLocalSide() != playerInfo.localSide);
		messager.release(message);
		registerPlayer(player, createRenderPlayer(player));
		this.receivedPlayerInfoCount++;

		// The last awaited info triggers board setup; with four players this is the third message.
		if (this.receivedPlayerInfoCount == this.livePlayers) {
			onAllPlayerInfoReceived();
		}
	}

	private void sendReadyForActionMessage () {
		session.sendDataToAll(messager.flushReadyForActionMessage(messager.newReadyForActionMessage()));
	}

	private void receiveReadyForActionMessage (String sourceId, byte[] messageData) {
		ReadyForActionMessage message = messager.decodeReadyForActionMessage(messageData);
		if (message == null) {
			System.out.println("Skipping message receiveReadyForActionMessage on client: " + localPlayer.getId());
			return;
		}
		messager.release(message);
		this.receivedReadyForActionCount++;
		this.readyForActionSources.add(sourceId);
	}

	private void sendPlayerActionsMessage () {
		PlayerActionsMessage message = messager.newPlayerActionsMessage();
		// Each UI action goes into the outgoing message and also into the local player's own slot,
		// because only other participants' messages fill slots on receipt.
		for (int i = 0; i < message.actions.length; i++) {
			BaseAction action = ui.getAction(i);
			message.actions[i] = action;
			PlayerActions actions = findPlayerActions(this.localPlayer,
				session.getMatchMode() == GamesInterface.MatchMode.vs1 ? this.v1Actions : this.v2Actions);
			actions.actions[i] = action;
		}
		session.sendDataToAll(messager.flushPlayerActionsMessage(message));
	}

	private void receivePlayerActionsMessage (String sourceId, byte[] messageData) {
		PlayerActionsMessage message = messager.decodePlayerActionsMessage(messageData);
		if (message == null) {
			System.out.println("Skipping message receivePlayerActionsMessage on client: " + localPlayer.getId());
			return;
		}
		Player player = findPlayer(sourceId);
		if (player == null) {
			System.out.println("Skipping message receivePlayerActionsMessage on client: " + localPlayer.getId() + " PLAYER NOT FOUND");
			return;
		}
		BaseAction[] dst = findPlayerActions(player,
			session.getMatchMode() == GamesInterface.MatchMode.vs1 ? this.v1Actions : this.v2Actions).actions;
		// Copies the received actions into the sender's slot, matched by player rather than by
		// index.
		for (int i = 0; i < dst.length; i++) {
			dst[i] = message.actions[i];
		}
		messager.release(message);
		this.receivedPlayerActionsCount++;
		this.playerActionsSources.add(sourceId);
	}

	private void handleDisconnect (boolean resume) {
		// A disconnect is ignored after the ending, or while departures are queued in a mode that
		// handles leaving, so the queue resolves it instead.
		if (gameEnded || (leftQueue.size != 0 && mode.supportsPlayerLeave)) {
			return;
		}
		performDisconnect(resume);
	}

	private void performDisconnect (final boolean resume) {
		if (!emulatedMode) {
			// postRunnable runs the screen change on the render thread at its next frame.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					active = false;
					if (resume) {
						app.audioPlayer().forceStopGameMusicAndTick();
					} else {
						app.audioPlayer().stopTick();
						app.audioPlayer().activateMenuMusic();
					}
					app.screenManager().clearOverlayScreens().changeTo(ArmoryScreen.class, BaseScreen.ScreenTransition.Fade);
				}
			});
		}
	}

	private void handleReceivedData (String sourceId, byte[] data) {
		try {
			// Dispatches on the decoded message type and ignores unknown types. Any exception,
			// including a bad player info message, is logged rather than thrown.
			int messageType = messager.decodeMessageType(data);
			if (messager.identifyPlayerInfoMessage(messageType)) {
				receivePlayerInfoMessage(sourceId, data);
			} else if (messager.identifyReadyForActionMessage(messageType)) {
				receiveReadyForActionMessage(sourceId, data);
			} else if (messager.identifyPlayerActionsMessage(messageType)) {
				receivePlayerActionsMessage(sourceId, data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("CRASH data: " + new String(data));
		}
	}

	private void handleClientLeft (String id) {
		if (!gameEnded) {
			// Departures are only recorded here; processLeftQueue applies them at the next
			// transition.
			leftQueue.add(id);
		}
	}

	private boolean processLeftQueue () {
		boolean ended = false;
		// Every queued id is processed even after one of them ends the match. The result is true
		// if any of them started the ending.
		for (int i = 0; i < leftQueue.size; i++) {
			if (processPlayerLeft(leftQueue.get(i))) {
				ended = true;
			}
		}
		leftQueue.clear();
		return ended;
	}

	/**
	 * Returns true only when this departure, or a recheck for an unknown or already-departed id,
	 * starts the ending.
	 */
	private boolean processPlayerLeft (String id) {
		Player player = findPlayer(id);

		boolean result = true;

		if (player == null) {
			System.out.println("Ending on null player");
			GameEnding ending = getEnding();

			if (ending != null) {
				startEndingMode();
				handleGameEnding(ending);
			} else {
				result = false;
			}
		} else if (player.didLeftEarly()) {
			GameEnding ending = getEnding();

			if (ending != null) {
				startEndingMode();
				handleGameEnding(ending);
			} else {
				result = false;
			}
		} else {
			// registerLeftEarly receives whether the player was already dead before leaving.
			player.registerLeftEarly(player.isDead());

			if (!player.isDead()) {
				player.die();
			}

			ui.showMessage("Player '" + player.getName() + "' has left", 2f, false);

			this.livePlayers--;

			// A message already counted from the leaver is withdrawn so the counts stay
			// comparable; e.g. with livePlayers 3 and two actions including the leaver's, it
			// becomes 1 of 2.
			if (this.playerActionsSources.removeValue(id, false)) {
				this.receivedPlayerActionsCount--;
			}

			if (this.readyForActionSources.removeValue(id, false)) {
				this.receivedReadyForActionCount--;
			}

			System.out.println("Stats for " + localPlayer.getId() + " after player left:\n" + "Live players: " + livePlayers + "\n"
				+ "Received player actions count: " + receivedPlayerActionsCount + "\n" + "Received ready for action count: \n"
				+ receivedReadyForActionCount);

			if (!gameEnded) {
				GameEnding ending = getEnding();

				if (ending != null) {
					startEndingMode();
					handleGameEnding(ending);
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}

		return result;
	}

	public void debugSeed () {
	}

	private PlayerActions findPlayerActions (Player player, PlayerActions[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].player == player) {
				return array[i];
			}
		}
		return null;
	}

	private Player findPlayer (String id) {
		Player player;
		for (int i = 0; i < this.players.size; i++) {
			player = this.players.get(i);
			if (player.getId().equals(id)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Sum of the character codes, used only as a sort key; e.g. "ab" gives 97 + 98 = 195.
	 */
	private int calculateParticipantIdValue (String participantId) {
		int value = 0;
		for (int i = 0; i < participantId.length(); i++) {
			value += participantId.charAt(i);
		}
		return value;
	}

	private RenderPlayer createRenderPlayer (Player player) {
		RenderPlayer renderPlayer = new RenderPlayer(app, player);
		return renderPlayer;
	}

	private void registerPlayer (Player player, RenderPlayer renderPlayer) {
		this.players.add(player);
		this.renderPlayers.add(renderPlayer);
	}

	private int countPlayersInSide (Side side) {
		int count = 0;
		Player player;
		for (int i = 0; i < this.players.size; i++) {
			player = this.players.get(i);
			if (!player.isDead() && player.getGlobalSide() == side) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Rerolls items on the free tiles of one global side. Each free tile takes a fixed sequence of
	 * random draws, so every client must call this with the same sides in the same order. Sets
	 * simulationDelay to at least the longest item animation when delayed.
	 */
	private void updateTileItems (Side side, boolean delayed) {
		int gridSize = gameRoom.getStage().getBoardData().gridSize;
		float maxDelay = 0f;
		int hasEmptyCount = 0;
		Player player;
		for (int i = 0; i < this.players.size; i++) {
			player = this.players.get(i);
			if (!player.isDead() && player.getGlobalSide() == side) {
				// A player counts as having room with at least one Power.None slot, and the break
				// counts each player only once.
				for (int ii = 0; ii < Config.PowerSlotCount; ii++) {
					Power power = player.getPower(ii);
					if (power == Power.None) {
						hasEmptyCount++;
						break;
					}
				}
			}
		}

		boolean powersPossible;
		// Powers may spawn only if every live player on the side has an empty slot, and then at
		// most one Power tile per call. With no live players both counts are 0, so it is true.
		if (hasEmptyCount == countPlayersInSide(side)) {
			powersPossible = true;
		} else {
			powersPossible = false;
		}

		Side localSide;
		// Converts the global side into this client's local side, since the stage is addressed
		// locally.
		if (localPlayer.getGlobalSide() == Side.Right) {
			localSide = side.flip();
		} else {
			localSide = side;
		}

		for (int iy = 0; iy < gridSize; iy++) {
			for (int ix = 0; ix < gridSize; ix++) {
				Tile tile = gameRoom.getStage().getTile(ix, iy, localSide);
				// Skipped tiles consume no random draws, so destroyed tiles and player positions
				// must match across clients.
				if (tile.isDestroyed() || gameRoom.containsPlayersAt(ix, iy, localSide)) {
					continue;
				}

				TileItem tileItem;

				if (random.generateBoolean(Config.Balance.EmptyTileChance)) {
					tileItem = TileItem.None;
				} else {
					int index = iy * gridSize + ix;
					// The wall draw happens for every non-empty tile, but only even indices can
					// become walls; e.g. gridSize 5, tile (1, 0) has index 1 and cannot become
					// one.
					boolean wall = random.generateBoolean(Config.Balance.WallChance);
					if (index % 2 == 0 && wall) {
						tileItem = TileItem.Wall;
					} else {
						// The float and the coin are both drawn before branching, so every tile
						// reaching here uses the same number of draws. Rolls at or above
						// 0.19999999 give Power when allowed and None otherwise. Lower rolls give
						// Gold or Health by the coin.
						float roll = random.generateFloat();
						boolean gold = random.generateBoolean();
						if (roll >= 0.19999999f) {
							if (powersPossible) {
								powersPossible = false;
								tileItem = TileItem.Power;
							} else {
								tileItem = TileItem.None;
							}
						} else if (roll <= 0.19999999f) {
							if (gold) {
								tileItem = TileItem.Gold;
							} else {
								tileItem = TileItem.Health;
							}
						} else {
							tileItem = TileItem.None;
						}
					}
				}

				if (delayed) {
					// setItem returns that item's animation length, and the longest one is kept.
					float delay = tile.setItem(tileItem);
					if (delay > maxDelay) {
						maxDelay = delay;
					}
				} else {
					tile.setItemInstant(tileItem);
				}
			}
		}
		// Taking the max keeps the longest delay across both per-side calls in one round.
		this.simulationDelay = Math.max(this.simulationDelay, maxDelay);
	}

	/**
	 * Seat data for a participant before its Player exists, recycled through the pool; reset
	 * clears it for reuse.
	 */
	private final class PrematurePlayerInfo implements Pool.Poolable {
		public Side localSide;
		public Side globalSide;
		public int orderIndex;
		public int value;

		@Override
		public void reset () {
			this.localSide = null;
			this.globalSide = null;
			this.orderIndex = 0;
			this.value = 0;
		}
	}
}
