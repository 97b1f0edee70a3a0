/*
 * Simulates an online match on the device: autoMatch takes bots from a fixed pool of four, gives
 * each a session and a random name, then hands the player its session through the listener. Every
 * session reads the seed, match mode and participant list held by the outer object, so those
 * values always reflect the last autoMatch call. Sending data only queues PendingMessage entries
 * on the receiving sessions; update advances the bots and then flushes each queue to its listener.
 * leave and the player's disconnect drop listeners while the bots keep simulating.
 */
package com.meltevel.battlegame.bindings;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.game.GameBot;
import com.meltevel.utils.DeltaTime;

/**
 * Fakes a multiplayer match locally, with bots playing the other participants.
 *
 * <p>Messages between the player and the bots are queued and delivered on {@link #update()}.
 */
public final class SinglePlayer implements GamesInterface {
	/**
	 * Pool built once in the constructor; entry i pairs with entry i of botSessions, and autoMatch
	 * relies on that pairing when it fills the active lists.
	 */
	private final Array<GameBot> bots = new Array<>();
	private final Array<BotSession> botSessions = new Array<>();
	/**
	 * Prefix of the pools taken for the current match, rebuilt on every autoMatch call.
	 */
	private final Array<GameBot> activeBots = new Array<>();
	private final Array<BotSession> activeBotSessions = new Array<>();
	/**
	 * Bot ids come first in pool order, then the player id; for three players this is "0", "1",
	 * "player".
	 */
	private final Array<String> participantIds = new Array<>();
	private final String possibleBotNames[] = {
		"Silicon83",
		"Frank",
		"Artificial Much",
		"MuHaHaHa",
		"Rotaredom",
		"0x0DEFACED",
		"Aristotles",
		"Dude",
		"Robot",
		"Newbie",
		"Nameless",
		"Globol",
		"Nokla",
		"Memed",
		"Oldy",
		"Bones",
		"Softy",
		"Beast"
	};
	/**
	 * Refilled and shuffled for each match, so popping gives distinct names because at most four
	 * of the eighteen are taken.
	 */
	private final Array<String> botNameStack = new Array<>();
	private final App app;
	private final PlayerSession playerSession;
	/**
	 * Drawn from 0 to 1000 inclusive and handed to every session via getSeed, so all participants
	 * share it.
	 */
	private int seed;
	private MatchMode matchMode;

	public SinglePlayer(App app) {
		this.app = app;
		// Bot ids are "0" to "3"; the player session uses "player", so ids never collide.
		for (int i = 0; i < 4; i++) {
			GameBot bot = new GameBot(app);
			BotSession session = new BotSession(bot, "" + i);
			bots.add(bot);
			botSessions.add(session);
		}
		playerSession = new PlayerSession();
	}

	@Override
	public String getDisplayName() {
		if (app.onlineMultiplayer.isSignedIn()) {
			return app.onlineMultiplayer.getDisplayName();
		} else {
			return Config.strings.you;
		}
	}

	@Override
	public boolean isSignedIn() {
		return true;
	}

	public void setTutorial(boolean tutorial) {
		// Applies to all four pooled bots, not only active ones, so it works before autoMatch has
		// chosen any.
		for (int i = 0; i < bots.size; i++) {
			bots.get(i).setTutorial(tutorial);
		}
	}

	@Override
	public void autoMatch(MatchListener autoMatchListener, MatchMode matchMode) {
		this.matchMode = matchMode;
		seed = MathUtils.random(0, 1000);
		participantIds.clear();
		activeBots.clear();
		activeBotSessions.clear();
		// Cleanup pending messages
		for (int i = 0; i < botSessions.size; i++) {
			botSessions.get(i).pendingMessages.clear();
		}
		playerSession.pendingMessages.clear();

		// Setup matchmaking
		for (int i = 0; i < matchMode.totalPlayerAmount - 1; i++) {
			activeBots.add(bots.get(i));
			BotSession session = botSessions.get(i);
			activeBotSessions.add(session);
			participantIds.add(session.getMyParticipantId());
		}
		participantIds.add(playerSession.getMyParticipantId());
		// Give each bot a random, unique name
		botNameStack.clear();
		botNameStack.addAll(possibleBotNames);
		botNameStack.shuffle();
		for (int i = 0; i < activeBots.size; i++) {
			GameBot bot = activeBots.get(i);
			// Each bot gets its own session, so whatever it sends goes through that session's
			// sendDataToAll.
			bot.start(activeBotSessions.get(i), botNameStack.pop());
		}
		// The listener is called synchronously, after every bot has started.
		autoMatchListener.onMatchSuccess(playerSession);
	}

	@Override
	public void update() {
		// Bots update before the flush, so data they send here reaches listeners in the same call.
		for (int i = 0; i < activeBots.size; i++) {
			activeBots.get(i).update();
		}
		playerSession.flushPendingMessages();
		// A message queued while this loop runs is delivered now only if its target session is
		// flushed later in the loop; the rest wait for the next update.
		for (int i = 0; i < activeBotSessions.size; i++) {
			activeBotSessions.get(i).flushPendingMessages();
		}
	}

	@Override
	public void signIn(SignInListener signInListener) {
		// Answers at once with false, without contacting any service.
		if (signInListener != null) {
			signInListener.onSignedIn(false);
		}
	}

	@Override
	public void customizedMatch(MatchListener matchListener, MatchMode matchMode) {
		// - Not supported
	}

	@Override
	public void androidShowInbox(InboxListener inboxListener, MatchListener matchListener) {
		// - Not supported
	}

	@Override
	public boolean hasInvitations() {
		return false;
	}

	@Override
	public void leave() {
		// Sever correspondence but let the game run simulation
		for (int i = 0; i < activeBotSessions.size; i++) {
			activeBotSessions.get(i).sessionListener = null;
		}
	}

	@Override
	public void uploadScore(String leaderboardId, int score) {
		// Not supported
	}

	@Override
	public void signOut() {
		// Not supported
	}

	@Override
	public void androidSetupAutoSignIn(SignInListener signInListener, DeltaTime deltaTime) {
		// Not supported
	}

	@Override
	public void loadSavedGame(CloudListener cloudListener) {
		// Not supported
	}

	@Override
	public void saveGame(byte[] data) {
		// Not supported
	}

	@Override
	public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener matchListener) {
		// Not supported
	}

	@Override
	public void showLeaderboard(String leaderboardId) {
		// Not supported
	}

	/**
	 * Makes the game of every active bot flush its pending actions.
	 */
	public void forceFlushActions() {
		for (int i = 0; i < activeBots.size; i++) {
			activeBots.get(i).getGame().flushActions();
		}
	}

	/**
	 * Affects only active bots; pool bots outside the current match are untouched.
	 */
	public void timescaleBots() {
		for (int i = 0; i < activeBots.size; i++) {
			activeBots.get(i).getGame().activateTimescale();
		}
	}

	/**
	 * Non-static, so every session reads the outer seed, participantIds and matchMode rather than
	 * holding its own copy.
	 */
	private abstract class BaseSinglePlayerSession implements MultiplayerSession {

		protected SessionListener sessionListener;
		protected final Array<PendingMessage> pendingMessages = new Array<>();

		@Override
		public void setSessionListener(SessionListener sessionListener) {
			this.sessionListener = sessionListener;
		}

		public void flushPendingMessages() {
			// With no listener nothing is delivered or cleared, so messages wait until a listener
			// is set.
			if (sessionListener != null) {
				for (int i = 0; i < pendingMessages.size; i++) {
					PendingMessage pendingMessage = pendingMessages.get(i);
					sessionListener.onDataReceived(pendingMessage.source, pendingMessage.data);
				}
				pendingMessages.clear();
			}
		}

		@Override
		public void reportPlayStart() {
			// Not required for fake multiplayer
		}

		@Override
		public void reportPlayEnd() {
			// Not required for fake multiplayer
		}

		@Override
		public int getSeed() {
			return seed;
		}

		@Override
		public void getParticipantIds(Array<String> out) {
			// Clears out first, so the caller receives exactly the current list in bot-then-player
			// order.
			out.clear();
			out.addAll(participantIds);
		}

		@Override
		public MatchMode getMatchMode() {
			return matchMode;
		}
	}

	/**
	 * Sends outgoing data to all other active bots and to the player.
	 */
	private final class BotSession extends BaseSinglePlayerSession {

		private final GameBot bot;
		private final String participantId;

		public BotSession(GameBot bot, String participantId) {
			this.bot = bot;
			this.participantId = participantId;
		}

		@Override
		public void sendDataToAll(byte[] data) {
			for (int i = 0; i < activeBotSessions.size; i++) {
				BotSession session = activeBotSessions.get(i);
				// Skips the sender's own session by bot identity, so a bot never receives its own
				// data.
				if (session.bot != bot) {
					session.pendingMessages.add(new PendingMessage(getMyParticipantId(), data));
				}
			}
			// The player also receives every bot message, tagged with that bot's id.
			playerSession.pendingMessages.add(new PendingMessage(getMyParticipantId(), data));
		}

		@Override
		public String getMyParticipantId() {
			return participantId;
		}

		@Override
		public void disconnect() {
			// None needed
		}
	}

	/** Sends outgoing data to all active bots. */
	private final class PlayerSession extends BaseSinglePlayerSession {

		@Override
		public void sendDataToAll(byte[] data) {
			for (int i = 0; i < activeBotSessions.size; i++) {
				BotSession botSession = activeBotSessions.get(i);
				// Each active bot gets the message tagged "player"; the player never receives its
				// own data.
				botSession.pendingMessages.add(new PendingMessage(getMyParticipantId(), data));
			}
		}

		@Override
		public String getMyParticipantId() {
			return "player";
		}

		@Override
		public void disconnect() {
			// Sever correspondence but let the game run simulation
			sessionListener = null;
			// After clearing the app's active multiplayer reference, the bot listeners are
			// detached as in leave.
			app.activeMultiplayer = null;
			for (int i = 0; i < activeBotSessions.size; i++) {
				activeBotSessions.get(i).sessionListener = null;
			}
		}
	}
}
