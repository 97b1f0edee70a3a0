/*
 * Runs one match on this client. begin ranks the session's participants by a sum of their id
 * characters, gives each a side, creates the local player and broadcasts its loadout. Each loadout
 * received from another participant adds a remote player; once every remote player is known, the
 * board is built and the countdown starts. From then on, update runs every frame and steps a mode
 * machine through these phases: countdown, action input, waiting for every remote player's
 * actions, simulation, tile refresh, and waiting for every remote player to be ready again. It
 * repeats until a side has no living players. Session callbacks only count messages and queue
 * leaving participants; the queue is drained at mode changes and in the wait checks.
 */
package com.meltevel.battlegame.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.game.messages.MessageSerialization;
import com.meltevel.battlegame.game.messages.PlayerActionsMessage;
import com.meltevel.battlegame.game.messages.PlayerInfoMessage;
import com.meltevel.battlegame.game.messages.ReadyForActionMessage;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.RenderPlayer;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.battlegame.game.player.actions.BaseAction;
import com.meltevel.battlegame.game.player.actions.PlayerActions;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.stage.BoardFactory;
import com.meltevel.battlegame.game.stage.Tile;
import com.meltevel.battlegame.game.stage.TileItem;
import com.meltevel.battlegame.game.ui.GameUi;
import com.meltevel.battlegame.game.ui.UiState;

import java.util.Comparator;

/**
 * Not usable after construction alone: begin must run with a session before update, the session
 * callbacks or the UI listener do anything meaningful.
 */
public final class Game {
    /**
     * Per-participant placement worked out in begin before any Player exists. value is the id sum
     * used for ranking, orderIndex is the rank after sorting, globalSide is the side every client
     * agrees on, and localSide is the side as drawn on this client.
     */
    private final class PrematurePlayerInfo implements Pool.Poolable {
        public Side localSide, globalSide;
        public int orderIndex;
        public int value;

        @Override
        public void reset() {
            // The pool calls this when an entry is freed, so a reused entry carries no side or
            // rank over from a previous match.
            this.localSide = this.globalSide = null;
            this.orderIndex = this.value = 0;
        }
    }

    private final App app;
    private final GameUi ui;
    private final GameRoom gameRoom;
    private final GameView gameView;
    private final GamesInterface.SessionListener sessionListener;
    private final GameUi.Listener uiListener;

    /**
     * Parallel lists in the same order: registerPlayer appends to both, and both are sorted by
     * order index once every player is known.
     */
    private final Array<Player> players;
    private final Array<RenderPlayer> renderPlayers;
    private final MessageSerialization messager;
    /**
     * Board indices (iy * gridSize + ix) of destroyed or blocking tiles on each on-screen side.
     * They are rebuilt at the start of every action round and handed to the UI controls.
     */
    private final IntArray leftDisabledPositionsArray;
    private final IntArray rightDisabledPositionsArray;
    private final Simulator simulator;
    private final Array<String> tmpParticipantIds;
    /**
     * Keyed by participant id and filled in begin. A remote loadout is looked up here, so it has
     * to be handled after begin has run.
     */
    private final ArrayMap<String, PrematurePlayerInfo> prematurePlayerInfos;
    /**
     * Action slots handed to the simulator: two for a vs1 match and four otherwise. Each slot is
     * bound to one player in rank order once all loadouts are in.
     */
    private final PlayerActions[] v1Actions;
    private final PlayerActions[] v2Actions;
    /**
     * Ids whose ready or actions message was counted in the current wait, so a participant who
     * leaves afterwards can be taken back out of the count.
     */
    private final Array<String> readyForActionSources, playerActionsSources;
    /**
     * Participants the session reported as gone. They are only collected here and are handled by
     * processLeftQueue at a fixed point in the mode machine.
     */
    private final Array<String> leftQueue;
    private final Pool<PrematurePlayerInfo> prematurePlayerInfoPool;
    private final Comparator<Player> playerSort;
    private final Comparator<RenderPlayer> renderPlayerSort;

    private boolean tutorialRedirectOnline;
    /**
     * ticking gates all mode handling in update and is switched on by the countdown. active is
     * cleared when the game screen is left or the session drops, and onPause acts only while it is
     * set.
     */
    private boolean tutorial, ticking, active, tickingSound, tutorialRedirectRandomPlayers;
    /**
     * timeScale multiplies every frame delta in update. It is 1 normally and 3 once an offline
     * game continues without a living local player.
     */
    private float timeScale, simulationDelay, simulationTimer, actionTimer, countdownTimer, endingDelay, endingTimer;
    /**
     * Last whole second pushed to the UI, so the countdown cue and the round time only change when
     * the displayed number changes.
     */
    private long lastReportedCountdownTime, lastReportedActionTime;
    /**
     * livePlayers counts remote participants still in the match, starting at total players minus
     * one. Each received-message count is compared against it to decide when a wait is over.
     */
    private int livePlayers, receivedPlayerInfoCount, receivedReadyForActionCount, receivedPlayerActionsCount;
    private GameMode mode;
    private EngineMode engineMode;
    private GamesInterface.MatchMode tutorialRedirectMatchMode;
    private GamesInterface.MultiplayerSession session;
    private Player localPlayer;
    private RenderPlayer localRenderPlayer;
    private RandomGenerator random;
    /**
     * Starts true in the constructor, so leave and disconnect callbacks that arrive before begin,
     * or after an ending, are ignored.
     */
    private boolean gameEnded;
    private GameEnding ending;
    private final boolean emulatedMode;

    public Game(App app, GameUi ui, GameRoom gameRoom, GameView gameView, boolean emulatedMode) {
        this.messager = new MessageSerialization();
        this.leftDisabledPositionsArray = new IntArray();
        this.rightDisabledPositionsArray = new IntArray();
        this.players = new Array<Player>(Player.class);
        this.renderPlayers = new Array<RenderPlayer>(RenderPlayer.class);
        // Session callbacks only forward to the handlers below. Data is decoded and counted, and a
        // leave is only queued.
        this.sessionListener = new GamesInterface.SessionListener() {
            @Override
            public void onParticipantLeft(String participantId) {
                handleClientLeft(participantId);
            }

            @Override
            public void onDisconnected() {
                handleDisconnect(false);
            }

            @Override
            public void onDataReceived(String sourceParticipantId, byte[] data) {
                handleReceivedData(sourceParticipantId, data);
            }

            @Override
            public void onForceDisconnect() {
                performDisconnect(false);
            }
        };
        // Answers the in-game UI: leaving the match, the reward preview, and a request to end the
        // input round early.
        this.uiListener = new GameUi.Listener() {
            @Override
            public boolean isTutorial() {
                return tutorial;
            }

            @Override
            public void onLeave() {
                // In a tutorial seen for the first time, the player returns to the main menu with
                // the music reset. A tutorial already seen falls through to the shared exit below.
                if (tutorial) {
                    if (!Game.this.app.getUserData().isTutorialShown()) {
                        Game.this.app.getScreens().gameScreen.fadeOut(new Runnable() {
                            @Override
                            public void run() {
                                active = false;
                                session.disconnect();

                                Game.this.app.getAudioPlayer().activateNoMusic();
                                Game.this.app.getAudioPlayer().activateMenuMusic();

                                Game.this.app.getScreens().change(Game.this.app.getScreens().menuScreen);
                                Game.this.app.getScreens().menuScreen.slideUp();
                                Game.this.app.getScreens().menuScreen.fadeIn();
                            }
                        });

                        return;
                    }
                } else {
                    // Leaving a real match still pays the local player's reward, which is saved
                    // locally and to the cloud before the screen fades.
                    Game.this.app.getUserData().addGold(localPlayer.calculateReward(null, true, engineMode));
                    Game.this.app.getUserData().save();
                    Game.this.app.saveToCloud();
                }

                // Players who have seen the tutorial go to the armory; others go back to the main
                // menu, which slides up.
                if (Game.this.app.getUserData().isTutorialShown()) {
                    Game.this.app.getScreens().gameScreen.fadeOut(new Runnable() {
                        @Override
                        public void run() {
                            active = false;
                            session.disconnect();

                            Game.this.app.getAudioPlayer().activateNoMusic();
                            Game.this.app.getAudioPlayer().activateMenuMusic();

                            Game.this.app.getScreens().change(Game.this.app.getScreens().armoryScreen);
                            Game.this.app.getScreens().armoryScreen.fadeIn();
                        }
                    });
                } else {
                    Game.this.app.getScreens().gameScreen.fadeOut(new Runnable() {
                        @Override
                        public void run() {
                            active = false;
                            session.disconnect();

                            Game.this.app.getAudioPlayer().activateMenuMusic();

                            Game.this.app.getScreens().change(Game.this.app.getScreens().menuScreen);
                            Game.this.app.getScreens().menuScreen.slideUp();
                            Game.this.app.getScreens().menuScreen.fadeIn();
                        }
                    });
                }
            }

            @Override
            public int getReward() {
                return localPlayer.calculateReward(null, true, engineMode);
            }

            @Override
            public void onAskActionApply() {
                // Zeroing the local timer is enough, because handleActionMode sends the actions on
                // the pass where the timer reads zero. Offline games also make the bots commit
                // theirs.
                flushActions();

                if (!engineMode.online) {
                    Game.this.app.singlePlayer.forceFlushActions();
                }
            }
        };
        this.tmpParticipantIds = new Array<String>(4);
        this.prematurePlayerInfos = new ArrayMap<String, PrematurePlayerInfo>(4);
        this.v1Actions = new PlayerActions[]{new PlayerActions(), new PlayerActions()};
        this.v2Actions = new PlayerActions[]{new PlayerActions(), new PlayerActions(), new PlayerActions(), new PlayerActions()};
        this.readyForActionSources = new Array<String>();
        this.playerActionsSources = new Array<String>();
        this.leftQueue = new Array<String>();
        // No match is running yet, which keeps early session callbacks from queueing leaves or
        // disconnecting.
        this.gameEnded = true;
        // Pooled so repeated matches reuse entries; begin frees every entry before refilling the
        // map.
        this.prematurePlayerInfoPool = new Pool<PrematurePlayerInfo>() {
            @Override
            protected PrematurePlayerInfo newObject() {
                return new PrematurePlayerInfo();
            }
        };
        // Orders players by their rank from begin. The subtraction cannot overflow because ranks
        // are small indices starting at zero.
        this.playerSort = new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                return a.getOrderIndex() - b.getOrderIndex();
            }
        };
        this.renderPlayerSort = new Comparator<RenderPlayer>() {
            @Override
            public int compare(RenderPlayer a, RenderPlayer b) {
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

    /**
     * Stores the tutorial flag and the match options offered after the tutorial. These are passed
     * to the UI when the tutorial starts in onAllPlayerInfoReceived.
     */
    public void setTutorial(boolean tutorial, GamesInterface.MatchMode matchMode, boolean randomPlayers, boolean online) {
        this.tutorial = tutorial;

        this.tutorialRedirectMatchMode = matchMode;
        this.tutorialRedirectRandomPlayers = randomPlayers;
        this.tutorialRedirectOnline = online;
    }

    /**
     * Only an active online match is abandoned on pause. resume is set so the music is
     * force-stopped rather than switched to the menu track.
     */
    public void onPause() {
        if (active && engineMode.online) {
            handleDisconnect(true);
        }
    }

    /**
     * Must run before any remote loadout is handled, since it fills prematurePlayerInfos and
     * creates the local player that the receivers read. The session's own id has to be among its
     * participant ids, or the lookups below find nothing.
     */
    public void begin(GamesInterface.MultiplayerSession session, final String localPlayerName, ArmoryChoices armoryChoices, EngineMode engineMode) {
        active = true;

        this.session = session;
        this.engineMode = engineMode;

        this.ui.setWaitingDisabled(!engineMode.online);
        this.ui.setListener(uiListener);

        this.simulator.setEngineMode(engineMode);

        // Seeded from the session, so clients sharing that seed draw the same random sequence for
        // board and item generation.
        this.random = new RandomGenerator(session.getSeed());

        this.mode = GameMode.Init;
        // Only remote players are counted here. The local player is added directly below, not
        // through a received message.
        this.livePlayers = session.getMatchMode().totalPlayerAmount - 1;
        this.timeScale = 1.0F;

        this.gameEnded = false;
        this.players.clear();
        this.renderPlayers.clear();
        this.leftQueue.clear();

        // Entries from a previous match go back to the pool before the map is cleared; the pool
        // resets each one on free.
        for (int i = 0; i < prematurePlayerInfos.size; i++) {
            PrematurePlayerInfo info = prematurePlayerInfos.getValueAt(i);
            prematurePlayerInfoPool.free(info);
        }
        this.prematurePlayerInfos.clear();

        this.receivedPlayerInfoCount = this.receivedPlayerActionsCount = this.receivedReadyForActionCount = 0;
        this.readyForActionSources.clear();
        this.playerActionsSources.clear();

        this.endingTimer = this.endingDelay = 0;

        this.tmpParticipantIds.clear();
        this.session.getParticipantIds(tmpParticipantIds);
        for (int i = 0; i < tmpParticipantIds.size; i++) {
            String participantId = tmpParticipantIds.get(i);
            PrematurePlayerInfo info = prematurePlayerInfoPool.obtain();
            info.value = calculateParticipantIdValue(participantId);

            this.prematurePlayerInfos.put(participantId, info);
        }
        // Sort participants by their id value
        for (int i = 0; i < this.prematurePlayerInfos.size - 1; i++) {
            PrematurePlayerInfo a = this.prematurePlayerInfos.getValueAt(i);
            String aKey = this.prematurePlayerInfos.getKeyAt(i);

            for (int ii = i + 1; ii < this.prematurePlayerInfos.size; ii++) {
                PrematurePlayerInfo b = this.prematurePlayerInfos.getValueAt(ii);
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

        // The first half of the ranks takes the left side for everyone and the rest take the
        // right. With four players, ranks 0 and 1 are Left and ranks 2 and 3 are Right.
        for (int i = 0; i < this.prematurePlayerInfos.size; i++) {
            PrematurePlayerInfo info = this.prematurePlayerInfos.getValueAt(i);
            info.orderIndex = i;

            info.localSide = i < this.session.getMatchMode().totalPlayerAmount / 2 ? Side.Left : Side.Right;
            info.globalSide = info.localSide;
        }

        // If the local player ranked on the right, every local side is flipped. The local player
        // is therefore always drawn on the left with opponents on the right, while globalSide
        // keeps the shared assignment.
        PrematurePlayerInfo localInfo = this.prematurePlayerInfos.get(this.session.getMyParticipantId());
        if (localInfo.localSide == Side.Right) {
            for (int i = 0; i < this.prematurePlayerInfos.size; i++) {
                PrematurePlayerInfo info = this.prematurePlayerInfos.getValueAt(i);
                info.localSide = info.localSide.flip();
            }
        }

        PrematurePlayerInfo info = this.prematurePlayerInfos.get(this.session.getMyParticipantId());

        // The local player is built from the armory choices rather than from a message; its rank
        // and sides come from the table above.
        this.localPlayer = new Player(app, ui, this.session.getMyParticipantId(), localPlayerName, info.orderIndex, armoryChoices.getBody(),
                armoryChoices.getHat(), armoryChoices.getGun(), armoryChoices.getPower1(), armoryChoices.getPower2(), armoryChoices.getPower3(), true,
                info.localSide, info.globalSide, this.random, false);
        this.localRenderPlayer = createRenderPlayer(this.localPlayer);

        registerPlayer(this.localPlayer, this.localRenderPlayer);
        // The listener is attached only after the local player exists, because the data handlers
        // read localPlayer.
        this.session.setSessionListener(this.sessionListener);

        // Broadcasts the local loadout. Setup completes once a loadout from each remote
        // participant has been received.
        sendPlayerInfoMessage();
    }

    /**
     * Runs once the last remote loadout arrives. Sorting puts players in rank order, so action
     * slot i belongs to the player of rank i. The board is built from the shared random generator
     * before the first tile items are rolled.
     */
    private void onAllPlayerInfoReceived() {
        this.players.sort(playerSort);
        this.renderPlayers.sort(renderPlayerSort);

        if (this.session.getMatchMode() == GamesInterface.MatchMode.vs1) {
            for (int i = 0; i < this.players.size; i++) {
                this.v1Actions[i].player = this.players.get(i);
            }
        } else {
            for (int i = 0; i < this.players.size; i++) {
                this.v2Actions[i].player = this.players.get(i);
            }
        }

        this.gameRoom.getStage().init(BoardFactory.createDefault(app, this.session.getMatchMode().totalPlayerAmount, this.random));
        this.gameRoom.init(this.players);

        // Both branches roll the global Left side first and then Right, so the order of random
        // draws does not depend on which side the local player is on. The tutorial board skips
        // this roll.
        if (!this.tutorial) {
            if (this.localPlayer.getGlobalSide() == Side.Left) {
                updateTileItems(this.localPlayer.getGlobalSide(), false);
                updateTileItems(this.localPlayer.getGlobalSide().flip(), false);
            } else {
                updateTileItems(this.localPlayer.getGlobalSide().flip(), false);
                updateTileItems(this.localPlayer.getGlobalSide(), false);
            }
        }

        this.gameView.begin(this.renderPlayers.toArray());
        this.ui.begin(this.gameRoom.getStage().getBoardData(), this.gameView.getLeftGridX(),
                this.gameView.getRightGridX(), this.gameView.getGridY(), this.gameView.getGridSize());
        this.ui.setState(UiState.Preview);
        // The countdown starts in every case. A tutorial then forces the mode to Countdown and
        // goes straight into the action round, where handleActionMode never runs its timer.
        startCountdownMode();

        if (this.tutorial) {
            this.mode = GameMode.Countdown;
            startActionMode();

            this.ui.startTutorial(this.localPlayer.getGun(), this.gameView.getSlideSize(), this.tutorialRedirectMatchMode,
                    this.tutorialRedirectOnline, this.tutorialRedirectRandomPlayers);
        }
    }

    /**
     * Resetting the count and the source list here makes the next wait start from zero.
     */
    private void onAllReadyForActionReceived() {
        this.receivedReadyForActionCount = 0;
        this.readyForActionSources.clear();
        startActionMode();
    }

    private void onAllPlayerActionsReceived() {
        this.receivedPlayerActionsCount = 0;
        this.playerActionsSources.clear();
        startSimulationMode();
    }

    /**
     * Counts living players by local side. The local player is always on the local left, so no
     * living left players means Lost, none on the right means Won, and none on either side means a
     * Draw. null means the match goes on.
     */
    private GameEnding getEnding() {
        int leftAlive = 0;
        int rightAlive = 0;
        for (int i = 0; i < this.players.size; i++) {
            Player player = this.players.get(i);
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
            return this.localPlayer.getLocalSide() == Side.Left ? GameEnding.Lost : GameEnding.Won;
        } else if (rightAlive == 0) {
            return this.localPlayer.getLocalSide() == Side.Right ? GameEnding.Lost : GameEnding.Won;
        }

        return null;
    }

    public void update(float delta) {
        // Players animate every frame at the scaled rate; tiles and the mode machine only advance
        // once ticking is on.
        float scaledDelta = delta * this.timeScale;
        for (int i = 0; i < this.players.size; i++) {
            this.players.get(i).update(scaledDelta);
        }

        if (this.ticking) {
            this.gameRoom.getStage().updateTiles(scaledDelta);

            switch (this.mode) {
                case Countdown:
                    handleCountdownMode(scaledDelta);
                    break;

                case Action:
                    handleActionMode(scaledDelta);
                    break;

                case WaitForSimulation:
                    handleWaitForSimulationMode(scaledDelta);
                    break;

                case Simulation:
                    handleSimulationMode(scaledDelta);
                    break;

                case SimulationEnd:
                    handleSimulationEndMode(scaledDelta);
                    break;

                case WaitForAction:
                    handleWaitForActionMode(scaledDelta);
                    break;

                case Ending:
                    handleEndingMode(scaledDelta);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Each start method passes mode.next whether handling the queued leaves just ended the match.
     */
    private void startWaitForActionMode() {
        this.ui.setState(UiState.Preview);
        this.mode = this.mode.next(processLeftQueue());
    }

    /**
     * Waits until each remaining remote player has reported ready. A leave handled here lowers
     * both livePlayers and the count, and a leave that ends the match stops the wait.
     */
    private void handleWaitForActionMode(float delta) {
        if (!processLeftQueue() && receivedReadyForActionCount == livePlayers) {
            onAllReadyForActionReceived();
        }
    }

    private void startWaitForSimulationMode() {
        this.ui.setState(UiState.Preview);
        this.mode = this.mode.next(processLeftQueue());
    }

    /**
     * Same wait as for readiness, but counting the remote players' action messages before the
     * round is simulated.
     */
    private void handleWaitForSimulationMode(float delta) {
        if (!processLeftQueue() && receivedPlayerActionsCount == livePlayers) {
            onAllPlayerActionsReceived();
        }
    }

    /**
     * Reports the start of play to the session, turns ticking on and sets a three-second
     * countdown. Emulated games skip the overlay and the music.
     */
    private void startCountdownMode() {
        this.session.reportPlayStart();

        this.ticking = true;

        if (!emulatedMode) {
            this.app.getScreens().connectingOverlay.remove();
            this.app.getAudioPlayer().activateGameMusic();
        }

        this.countdownTimer = 3;
        ui.setState(UiState.Countdown);

        this.mode = this.mode.next(false);
    }

    /**
     * The timer is clamped at zero, and its whole part picks the cue. For example, 2.98 shows the
     * first cue, 1.4 the second, and anything below 1 the go cue. Each cue plays once, because
     * lastReportedCountdownTime only changes when the whole part does. The action round starts on
     * the pass where the clamped timer is zero.
     */
    private void handleCountdownMode(float delta) {
        this.countdownTimer -= delta;

        if (this.countdownTimer <= 0) {
            this.countdownTimer = 0;
        }

        int time = (int) this.countdownTimer;
        if (this.lastReportedCountdownTime != time) {
            this.lastReportedCountdownTime = time;

            if (!emulatedMode) {
                if (time == 2) {
                    this.ui.setAttention(this.app.getAssets().gameplayUi.countdownReadyText);
                    this.app.getAudioPlayer().playCountdown();
                } else if (time == 1) {
                    this.ui.setAttention(this.app.getAssets().gameplayUi.countdownSetText);
                    this.app.getAudioPlayer().playCountdown();
                } else {
                    this.ui.setAttention(this.app.getAssets().gameplayUi.countdownGoText);
                    this.app.getAudioPlayer().playGo();
                }
            }
        }

        if (this.countdownTimer == 0) {
            startActionMode();
        }
    }

    /**
     * Opens an input round: sets a 14.99-second timer, picks the Action or Spectation UI, rebuilds
     * the blocked-tile lists, and enables controls only for a local player that is neither dead
     * nor dying.
     */
    private void startActionMode() {
        if (this.tutorial) {
            this.ui.setRoundTime(15);
        }

        this.tickingSound = false;

        // Player boxes are hidden during input unless the local player is dead in an offline game.
        if (!this.localPlayer.isDead() || this.engineMode.online) {
            for (int i = 0; i < this.players.size; i++) {
                this.players.get(i).getPlayerBox().hide();
            }
        }

        this.actionTimer = 14.99F;

        if (this.localPlayer.isDead()) {
            if (this.engineMode.online) {
                this.gameView.makeSpaceForUi();
                this.ui.setState(UiState.Spectation);
            }
        } else {
            this.gameView.makeSpaceForUi();
            this.ui.setState(UiState.Action);
        }

        final int gridSize = this.gameRoom.getStage().getBoardData().gridSize;
        // Destroyed tiles and tiles carrying a blocker item are disabled, stored as iy * gridSize
        // + ix; on a 4 by 4 grid, the tile at x 1, y 2 is index 9. The left list limits movement
        // and the right list limits targeting.
        this.leftDisabledPositionsArray.clear();
        for (int iy = 0; iy < gridSize; iy++) {
            for (int ix = 0; ix < gridSize; ix++) {
                Tile tile = this.gameRoom.getStage().getTile(ix, iy, Side.Left);

                if (tile.isDestroyed() || tile.getItem().blocker) {
                    this.leftDisabledPositionsArray.add(iy * gridSize + ix);
                }
            }
        }

        this.rightDisabledPositionsArray.clear();
        for (int iy = 0; iy < gridSize; iy++) {
            for (int ix = 0; ix < gridSize; ix++) {
                Tile tile = this.gameRoom.getStage().getTile(ix, iy, Side.Right);

                if (tile.isDestroyed() || tile.getItem().blocker) {
                    this.rightDisabledPositionsArray.add(iy * gridSize + ix);
                }
            }
        }

        if (!this.localPlayer.isDead() && !this.localPlayer.isDying()) {
            this.ui.enableActionControls(this.localPlayer, this.rightDisabledPositionsArray);
            this.ui.enableMovementControls(this.localPlayer.getX(), this.localPlayer.getY(), this.leftDisabledPositionsArray);
        }

        for (int i = 0; i < this.players.size; i++) {
            this.players.get(i).updatePlayerBox();
        }

        // Leaves queued since the last check are handled now; if one ended the match, the UI drops
        // back to preview.
        boolean ended = processLeftQueue();
        this.mode = this.mode.next(ended);

        if (ended) {
            this.ui.setState(UiState.Preview);
        }

        if (!this.engineMode.online) {
            debugSeed();
        }
    }

    /**
     * Counts down the input round, except in a tutorial, where the timer stands still. A dead
     * local player submits automatically: about 0.2 seconds in for offline games, which also
     * forces the bots to commit, and about 0.5 seconds in for online games. flushActions zeroes
     * the timer, so the send below runs on the same pass.
     */
    private void handleActionMode(float delta) {
        if (!this.tutorial) {
            this.actionTimer -= delta;

            if (this.localPlayer.isDead() && !this.engineMode.online && this.actionTimer < 14.79F && this.actionTimer >= 0) {
                flushActions();
                this.app.singlePlayer.forceFlushActions();
            }

            if (this.engineMode.online && this.localPlayer.isDead() && this.actionTimer < 14.49F && this.actionTimer >= 0) {
                flushActions();
            }

            if (this.actionTimer <= 0) {
                this.actionTimer = 0;
            }

            // The tick sound and the ticking UI start once, when less than five seconds remain.
            if (this.actionTimer < 5 && !this.tickingSound) {
                this.tickingSound = true;

                if (!emulatedMode) {
                    this.app.getAudioPlayer().playTick();
                }

                this.ui.setState(UiState.TickingAction);
            }

            // The displayed time rounds up: 14.99 shows 15, 4.2 shows 5, and 0 shows 1.
            int time = (int) (this.actionTimer + 1);
            if (this.lastReportedActionTime != time) {
                this.lastReportedActionTime = time;

                this.ui.setRoundTime(time);
            }

            // At zero the controls lock, this client's actions are broadcast, and the wait for the
            // remote players' actions begins.
            if (this.actionTimer == 0) {
                this.ui.disableControls();
                sendPlayerActionsMessage();

                this.gameView.fullScreen();

                if (!emulatedMode) {
                    this.app.getAudioPlayer().stopTick();
                }

                startWaitForSimulationMode();
            }
        }
    }

    /**
     * Runs the round with the slot array matching the match size. simulationDelay is reset here so
     * the tile refresh afterwards can raise it from zero.
     */
    private void startSimulationMode() {
        for (int i = 0; i < this.players.size; i++) {
            this.players.get(i).getPlayerBox().show();
        }

        this.ui.setState(UiState.Simulation);
        this.simulationTimer = this.simulationDelay = 0;
        this.simulator.simulate(this.players, this.session.getMatchMode() == GamesInterface.MatchMode.vs1 ? this.v1Actions : this.v2Actions,
                this.random, !this.localPlayer.isDead() || this.engineMode.online);
        if (!emulatedMode) {
            this.app.getAudioPlayer().playGo();
        }

        // Offline with a dead local player, the rest of the match runs at triple speed, switched
        // on only once; otherwise the action cue is shown.
        if (this.localPlayer.isDead() && !this.engineMode.online) {
            if (this.timeScale == 1) {
                activateTimescale();

                if (!emulatedMode) {
                    this.app.singlePlayer.timescaleBots();
                }
            }
        } else {
            this.ui.setAttention(this.app.getAssets().gameplayUi.actionText);
        }

        this.mode = this.mode.next(processLeftQueue());
    }

    /**
     * Triples every delta passed through update and the view, and shows a long-lived waiting
     * message that startEndingMode hides in offline games.
     */
    public void activateTimescale() {
        this.timeScale = 3;
        this.gameView.setTimeScale(this.timeScale);

        this.ui.showMessage("Please wait while bots finish the game", 9999999, true);
    }

    /**
     * simulator.update returning true ends the round. A decided match goes to the ending;
     * otherwise new tile items are rolled.
     */
    private void handleSimulationMode(float delta) {
        if (this.simulator.update(delta)) {
            GameEnding ending = getEnding();
            if (ending != null) {
                startEndingMode();
                handleGameEnding(ending);
            } else {
                startSimulationEndMode();
            }
        }
    }

    /**
     * Rolls items for the next round with animated placement, global Left first as in the first
     * roll. The longest placement delay becomes simulationDelay.
     */
    private void startSimulationEndMode() {
        if (this.localPlayer.getGlobalSide() == Side.Left) {
            updateTileItems(this.localPlayer.getGlobalSide(), true);
            updateTileItems(this.localPlayer.getGlobalSide().flip(), true);
        } else {
            updateTileItems(this.localPlayer.getGlobalSide().flip(), true);
            updateTileItems(this.localPlayer.getGlobalSide(), true);
        }
        this.mode = this.mode.next(processLeftQueue());
    }

    /**
     * After the placement animations finish, this client announces it is ready and waits for the
     * others.
     */
    private void handleSimulationEndMode(float delta) {
        this.simulationTimer += delta;
        if (this.simulationTimer >= this.simulationDelay) {
            sendReadyForActionMessage();

            startWaitForActionMode();
        }
    }

    /**
     * Resets the time scale, reports the end of play and marks the game ended, which stops further
     * leave and disconnect handling. endingDelay is zeroed here, so handleGameEnding must be
     * called after this method to set the real delay.
     */
    private void startEndingMode() {
        if (!emulatedMode) {
            this.app.getAudioPlayer().stopTick();
        }

        if (!this.engineMode.online) {
            this.ui.hideMessage();
        }

        this.timeScale = 1.0F;

        this.session.reportPlayEnd();

        this.mode = GameMode.Ending;
        this.gameEnded = true;
        this.endingTimer = 0;
        this.endingDelay = 0;
    }

    /**
     * Shows the game-over overlay once the result animation's delay has passed; emulated games
     * skip the overlay.
     */
    private void handleEndingMode(float delta) {
        this.endingTimer += delta;
        if (this.endingTimer > this.endingDelay) {
            this.mode = this.mode.next(true);
            this.endingTimer = 0;

            if (!emulatedMode) {
                this.app.getScreens().gameOverOverlay.setResult(this.players, this.ending, this.localPlayer.getLocalSide(), this.engineMode);
                this.app.getScreens().addOverlay(this.app.getScreens().gameOverOverlay);
            }
        }
    }

    /**
     * Drops the session, keeps the result for the overlay, and takes endingDelay from the UI's
     * result animation.
     */
    private void handleGameEnding(GameEnding ending) {
        this.session.disconnect();
        this.ending = ending;

        switch (ending) {
            case Won:
                this.endingDelay = this.ui.gameOverAttention(this.app.getAssets().gameplayUi.victorytImage, this.app.getAssets().gameplayUi.victoryText);
                break;

            case Lost:
                this.endingDelay = this.ui.gameOverAttention(this.app.getAssets().gameplayUi.defeatImage, this.app.getAssets().gameplayUi.defeatText);
                break;

            case Draw:
                this.endingDelay = this.ui.gameOverAttention(this.app.getAssets().gameplayUi.drawImage, this.app.getAssets().gameplayUi.drawText);
                break;

            default:
                throw new RuntimeException("Invalid ending");
        }

    }

    /**
     * Ends the input round early by zeroing the timer; outside a tutorial, the next
     * handleActionMode pass then sends the actions.
     */
    public void flushActions() {
        this.actionTimer = 0;
    }

    /**
     * Sends the local loadout and name. Each receiver takes rank and sides from its own table, not
     * from the message.
     */
    private void sendPlayerInfoMessage() {
        PlayerInfoMessage message = this.messager.newPlayerInfoMessage();
        message.body = this.localPlayer.getBody();
        message.gun = this.localPlayer.getGun();
        message.hat = this.localPlayer.getHat();
        message.power1 = this.localPlayer.getPower(1);
        message.power2 = this.localPlayer.getPower(2);
        message.power3 = this.localPlayer.getPower(3);
        message.name = this.localPlayer.getName();

        this.session.sendDataToAll(this.messager.flushPlayerInfoMessage(message));
    }

    /**
     * Builds a remote Player from the loadout, using the rank and sides worked out in begin. The
     * last constructor argument is true exactly when that player sits on the opposite local side
     * to this client's player. When the number of received loadouts reaches livePlayers, setup
     * completes. A message that does not decode throws, and handleReceivedData prints the
     * exception.
     */
    private void receivePlayerInfoMessage(String sourceId, byte[] messageData) {
        PlayerInfoMessage message = this.messager.decodePlayerInfoMessage(messageData);
        if (message == null) {
            throw new RuntimeException("Message should be about player info");
        }

        PrematurePlayerInfo playerInfo = this.prematurePlayerInfos.get(sourceId);

        Player player = new Player(this.app, this.ui, sourceId, message.name, playerInfo.orderIndex, message.body, message.hat, message.gun,
                message.power1, message.power2, message.power3, false, playerInfo.localSide, playerInfo.globalSide,
                this.random, this.localPlayer.getLocalSide() != playerInfo.localSide);
        this.messager.release(message);

        registerPlayer(player, createRenderPlayer(player));

        this.receivedPlayerInfoCount++;
        if (this.receivedPlayerInfoCount == this.livePlayers) {
            onAllPlayerInfoReceived();
        }
    }

    private void sendReadyForActionMessage() {
        this.session.sendDataToAll(this.messager.flushReadyForActionMessage(this.messager.newReadyForActionMessage()));
    }

    /**
     * A ready message is counted whenever it arrives and its sender is recorded, so
     * processPlayerLeft can subtract it if that sender leaves before the wait ends.
     */
    private void receiveReadyForActionMessage(String sourceId, byte[] messageData) {
        ReadyForActionMessage message = this.messager.decodeReadyForActionMessage(messageData);

        if (message == null) {
            System.out.println("Skipping message receiveReadyForActionMessage on client: " + this.localPlayer.getId());
            return;
        }

        this.messager.release(message);

        this.receivedReadyForActionCount++;
        this.readyForActionSources.add(sourceId);
    }

    /**
     * Each action slot from the UI goes into the outgoing message and also into the local player's
     * own slot in the simulator array, which is where that slot gets filled.
     */
    private void sendPlayerActionsMessage() {
        PlayerActionsMessage message = this.messager.newPlayerActionsMessage();

        for (int i = 0; i < message.actions.length; i++) {
            BaseAction action = this.ui.getAction(i);
            message.actions[i] = action;

            PlayerActions actions = findPlayerActions(this.localPlayer,
                    this.session.getMatchMode() == GamesInterface.MatchMode.vs1 ? this.v1Actions : this.v2Actions);
            actions.actions[i] = action;
        }

        this.session.sendDataToAll(this.messager.flushPlayerActionsMessage(message));
    }

    /**
     * Copies a remote player's actions into that player's simulator slot, then counts the message.
     * A message that does not decode, or that comes from an unknown sender, is skipped without
     * being counted.
     */
    private void receivePlayerActionsMessage(String sourceId, byte[] messageData) {
        PlayerActionsMessage message = this.messager.decodePlayerActionsMessage(messageData);
        if (message == null) {
            System.out.println("Skipping message receivePlayerActionsMessage on client: " + this.localPlayer.getId());
            return;
        }

        Player player = findPlayer(sourceId);
        if (player == null) {
            System.out.println("Skipping message receivePlayerActionsMessage on client: " + this.localPlayer.getId() + " PLAYER NOT FOUND");
            return;
        }

        BaseAction[] dst = findPlayerActions(player,
                this.session.getMatchMode() == GamesInterface.MatchMode.vs1 ? this.v1Actions : this.v2Actions).actions;

        for (int i = 0; i < dst.length; i++) {
            dst[i] = message.actions[i];
        }

        this.messager.release(message);

        this.receivedPlayerActionsCount++;
        this.playerActionsSources.add(sourceId);
    }

    /**
     * A disconnect after the ending is ignored. So is one that arrives while leaves are queued in
     * a mode whose supportsPlayerLeave is set; those leaves are processed instead.
     */
    private void handleDisconnect(final boolean resume) {
        if (!this.gameEnded && (this.leftQueue.size == 0 || !this.mode.supportsPlayerLeave)) {
            performDisconnect(resume);
        }
    }

    /**
     * Gdx.app.postRunnable runs the screen change on the render thread. When resuming from pause
     * the music is force-stopped; otherwise the menu track starts. Emulated games do nothing here.
     */
    private void performDisconnect(final boolean resume) {
        if (!emulatedMode) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    active = false;

                    if (resume) {
                        app.getAudioPlayer().forceStopGameMusicAndTick();
                    } else {
                        app.getAudioPlayer().stopTick();
                        app.getAudioPlayer().activateMenuMusic();
                    }
                    app.getScreens().clearOverlays();
                    app.getScreens().change(app.getScreens().armoryScreen);
                    app.getScreens().armoryScreen.fadeIn();
                }
            });
        }
    }

    /**
     * Dispatches on the decoded message type and ignores unknown types. Any exception, including
     * the one for an undecodable loadout, is printed together with the raw data instead of
     * reaching the session.
     */
    private void handleReceivedData(String sourceId, byte[] data) {
        try {
            int messageType = this.messager.decodeMessageType(data);
            if (this.messager.identifyPlayerInfoMessage(messageType)) {
                receivePlayerInfoMessage(sourceId, data);
            } else if (this.messager.identifyReadyForActionMessage(messageType)) {
                receiveReadyForActionMessage(sourceId, data);
            } else if (this.messager.identifyPlayerActionsMessage(messageType)) {
                receivePlayerActionsMessage(sourceId, data);
            }
        } catch (Exception ce) {
            ce.printStackTrace();
            System.out.println("CRASH data: " + new String(data));
        }
    }

    /**
     * Only queues the id; the player is taken out of the match in processLeftQueue.
     */
    private void handleClientLeft(String id) {
        if (!this.gameEnded) {
            this.leftQueue.add(id);
        }
    }

    /**
     * Handles every queued leave, clears the queue, and returns true if any of those leaves ended
     * the match.
     */
    private boolean processLeftQueue() {
        boolean ended = false;
        for (int i = 0; i < this.leftQueue.size; i++) {
            if (processPlayerLeft(this.leftQueue.get(i))) {
                ended = true;
            }
        }

        this.leftQueue.clear();

        return ended;
    }

    /**
     * Returns true only if this leave started the ending. An unknown id only triggers a check for
     * an ending. A known player is marked as having left, killed if still alive, and removed from
     * livePlayers and from any count its messages already added, so the current wait can finish
     * with the remaining players. For example, with two remote players and one ready message from
     * the leaver, livePlayers drops from 2 to 1 and the ready count from 1 to 0.
     */
    private boolean processPlayerLeft(String id) {
        boolean result = true;

        Player player = findPlayer(id);

        if (player == null) {
            System.out.println("Ending on null player");

            GameEnding ending = getEnding();
            if (ending != null) {
                startEndingMode();
                handleGameEnding(ending);
            } else {
                result = false;
            }
        } else {
            if (player != null) {
                player.registerLeftEarly(player.isDead());
                if (!player.isDead()) {
                    player.die();
                }
                this.ui.showMessage("Player '" + player.getName() + "' has left", 2, false);
            }

            this.livePlayers -= 1;

            if (this.playerActionsSources.removeValue(id, false)) {
                this.receivedPlayerActionsCount--;
            }

            if (this.readyForActionSources.removeValue(id, false)) {
                this.receivedReadyForActionCount--;
            }

            System.out.println("Stats for " + this.localPlayer.getId() + " after player left:\nLive players: " + this.livePlayers
                    + "\nReceived player actions count: " + this.receivedPlayerActionsCount +
                    "\nReceived ready for action count: \n" + this.receivedReadyForActionCount);

            // If the ending already started, this leave changes nothing more.
            if (!this.gameEnded) {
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


    public void debugSeed() {
    }

    /**
     * Matches by reference and returns null if the player has no slot.
     */
    private PlayerActions findPlayerActions(Player player, PlayerActions[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].player == player) {
                return array[i];
            }
        }
        return null;
    }

    private Player findPlayer(String id) {
        for (int i = 0; i < this.players.size; i++) {
            Player player = this.players.get(i);
            if (player.getId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    // Sum of the id's character codes, used to order participants
    private int calculateParticipantIdValue(String participantId) {
        // For example, the id "ab" gives 97 + 98 = 195; ids made of the same characters in any
        // order get the same value.
        int value = 0;
        for (int i = 0; i < participantId.length(); i++) {
            value += participantId.charAt(i);
        }

        return value;
    }

    private RenderPlayer createRenderPlayer(Player player) {
        return new RenderPlayer(app, player);
    }

    private void registerPlayer(Player player, RenderPlayer renderPlayer) {
        this.players.add(player);
        this.renderPlayers.add(renderPlayer);
    }

    /**
     * Counts living players by global side, the same set that updateTileItems compares
     * hasEmptyCount against.
     */
    private int countPlayersInSide(Side side) {
        int count = 0;
        for (int i = 0; i < this.players.size; i++) {
            Player player = this.players.get(i);
            if (!player.isDead() && player.getGlobalSide() == side) {
                count++;
            }
        }

        return count;
    }

    /**
     * Rolls a new item for each free tile on one global side, mapped to this client's view through
     * localSide. Destroyed tiles and tiles under a player are skipped without drawing a random
     * number, so the number of draws depends on the board state.
     */
    private void updateTileItems(Side side, boolean delayed) {
        final int gridSize = this.gameRoom.getStage().getBoardData().gridSize;

        float maxDelay = 0;
        int hasEmptyCount = 0;

        // A living player counts once if any of power slots 0 to 3 is None. Powers may be offered
        // only when every living player on this side has such a free slot.
        for (int i = 0; i < this.players.size; i++) {
            Player player = this.players.get(i);

            if (!player.isDead() && player.getGlobalSide() == side) {
                for (int ii = 0; ii < 4; ii++) {
                    Power power = player.getPower(ii);
                    if (power == Power.None) {
                        hasEmptyCount++;
                        break;
                    }
                }
            }
        }

        boolean powersPossible = hasEmptyCount == countPlayersInSide(side);

        Side localSide = this.localPlayer.getGlobalSide() == Side.Right ? side.flip() : side;
        for (int iy = 0; iy < gridSize; iy++) {
            for (int ix = 0; ix < gridSize; ix++) {
                Tile tile = this.gameRoom.getStage().getTile(ix, iy, localSide);
                if (tile.isDestroyed() || this.gameRoom.containsPlayersAt(ix, iy, localSide)) {
                    continue;
                }

                TileItem tileItem;
                // About 9 in 10 tiles get nothing. Of the rest, a wall needs an even index and a
                // coin flip, so roughly 5 in 100 even tiles become walls. Otherwise, a roll from
                // 0.2 upward gives a Power tile if one is still allowed, and a roll below gives
                // Gold or Health by the second flip.
                if (this.random.generateBoolean(0.9F)) {
                    tileItem = TileItem.None;
                } else {
                    final int index = iy * gridSize + ix;
                    boolean wall = this.random.generateBoolean(0.5F);
                    if (index % 2 == 0 && wall) {
                        tileItem = TileItem.Wall;
                    } else {
                        float roll = this.random.generateFloat();
                        // gold is drawn before the roll is checked, so every tile reaching this
                        // point consumes the same two draws whatever item results.
                        boolean gold = this.random.generateBoolean();
                        if (roll >= 0.19999999F) {
                            if (powersPossible) {
                                // At most one Power tile is placed per side in each call.
                                powersPossible = false;
                                tileItem = TileItem.Power;
                            } else {
                                tileItem = TileItem.None;
                            }
                        } else if (roll <= 0.19999999F) {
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

                // Animated placement returns its duration; the first-round roll places items
                // instantly and leaves maxDelay at zero.
                if (delayed) {
                    float delay = tile.setItem(tileItem);
                    if (delay > maxDelay) {
                        maxDelay = delay;
                    }
                } else {
                    tile.setItemInstant(tileItem);
                }
            }
        }

        // The longest animation across both sides is kept, so a later side cannot lower the wait.
        this.simulationDelay = Math.max(this.simulationDelay, maxDelay);
    }
}
