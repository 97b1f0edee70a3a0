/*
 * Implements GamesInterface locally for matches against bots: sign-in reports back at once, and
 * score, leaderboard, cloud and invitation calls do nothing. Four GameBot and BotSession pairs are
 * built up front; autoMatch activates the first totalPlayerAmount minus one of them, gives each a
 * name drawn from a shuffled list, and passes the PlayerSession to the match listener. Sessions
 * never call each other's listeners directly: sendDataToAll appends PendingMessage entries to the
 * other sessions' queues, and update() first advances the bots and then flushes every queue. All
 * sessions read the same seed, matchMode and participantIds through the outer instance.
 */
package galrora.multiplayer;

import galrora.App;
import galrora.screens.game.GameBot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import galmetia.DeltaTime;

public final class SinglePlayer implements GamesInterface {
	private final App app;
	private final PlayerSession playerSession;

	private MatchMode matchMode;
	private int seed;

	private final Array<GameBot> bots = new Array<GameBot>();
	private final Array<BotSession> botSessions = new Array<BotSession>();

	private final Array<GameBot> activeBots = new Array<GameBot>();
	private final Array<BotSession> activeBotSessions = new Array<BotSession>();
	private final Array<String> participantIds = new Array<String>();

	/**
	 * Eighteen names; a match uses at most four bots, so popping never empties the stack.
	 */
	private final String[] possibleBotNames = {
			"Silicon83", "Frank", "Artificial Much", "MuHaHaHa", "Rotaredom",
			"0x0DEFACED", "Aristotles", "Dude", "Robot", "Newbie",
			"Nameless", "Globol", "Nokla", "Memed", "Oldy",
			"Bones", "Softy", "Beast"
	};

	/**
	 * Refilled and shuffled on each autoMatch, then popped, so bots in one match never share a
	 * name.
	 */
	private final Array<String> botNameStack = new Array<>();

	public SinglePlayer(App app) {
		this.app = app;

		// Four bots with ids "0" to "3"; totalPlayerAmount must not exceed five, or bots.get fails
		// in autoMatch.
		for (int i = 0; i < 4; i++) {
			GameBot bot = new GameBot(app);
			BotSession botSession = new BotSession(bot, "" + i);

			bots.add(bot);
			botSessions.add(botSession);
		}

		playerSession = new PlayerSession();
	}

	@Override
	public String getDisplayName() {
		// Uses the online service's name when signed in there, otherwise "You".
		return app.onlineMultiplayer.isSignedIn() ? app.onlineMultiplayer.getDisplayName() : "You";
	}

	@Override
	public boolean isSignedIn() {
		return true;
	}

	@Override
	public void uploadScore(String leaderboardId, int score) {

	}

	@Override
	public void showLeaderboard(String leaderboardId) {

	}

	@Override
	public void signIn(SignInListener signInListener) {
		// Reports onSignedIn(false) immediately; a null listener is ignored.
		if (signInListener != null) {
			signInListener.onSignedIn(false);
		}
	}

	@Override
	public void androidSetupAutoSignIn(SignInListener signInListener, DeltaTime deltaTime) {

	}

	@Override
	public void signOut() {

	}

	@Override
	public void loadSavedGame(CloudListener cloudListener) {

	}

	@Override
	public void saveGame(byte[] data) {

	}

	/**
	 * Applies to all four bots, including those not in the current match.
	 */
	public void setTutorial(boolean tutorial) {
		for (int i = 0; i < bots.size; i++) {
			bots.get(i).setTutorial(tutorial);
		}
	}

	@Override
	public void customizedMatch(MatchListener matchListener, MatchMode matchMode) {

	}

	@Override
	public void androidShowInbox(InboxListener inboxListener, MatchListener matchListener) {

	}

	@Override
	public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener matchListener) {

	}

	@Override
	public boolean hasInvitations() {
		return false;
	}

	@Override
	public void autoMatch(MatchListener autoMatchListener, MatchMode matchMode) {
		this.matchMode = matchMode;
		// A new seed from 0 to 1000 inclusive is picked for each match.
		seed = MathUtils.random(0, 1000);

		participantIds.clear();
		activeBots.clear();
		activeBotSessions.clear();

		// The queues of all four bot sessions are cleared, not only the active ones, so nothing
		// from an earlier match is delivered.
		for (int i = 0; i < botSessions.size; i++) {
			botSessions.get(i).pendingMessages.clear();
		}

		playerSession.pendingMessages.clear();

		// With totalPlayerAmount 3, bots 0 and 1 become active and participantIds ends as ["0",
		// "1", "player"].
		for (int i = 0; i < matchMode.totalPlayerAmount - 1; i++) {
			activeBots.add(bots.get(i));

			BotSession botSession = botSessions.get(i);
			activeBotSessions.add(botSession);
			participantIds.add(botSession.getMyParticipantId());
		}

		participantIds.add(playerSession.getMyParticipantId());

		botNameStack.clear();
		botNameStack.addAll(possibleBotNames);
		botNameStack.shuffle();

		for (int i = 0; i < activeBots.size; i++) {
			GameBot bot = activeBots.get(i);
			bot.start(activeBotSessions.get(i), botNameStack.pop());
		}

		autoMatchListener.onMatchSuccess(playerSession);
	}

	@Override
	public void update() {
		// Bots update before the queues are flushed, so a message a bot sends here reaches the
		// player within the same call; the player's own sends wait for the next update.
		for (int i = 0; i < activeBots.size; i++) {
			activeBots.get(i).update();
		}

		playerSession.flushPendingMessages();

		for (int i = 0; i < activeBotSessions.size; i++) {
			activeBotSessions.get(i).flushPendingMessages();
		}
	}

	/**
	 * Forwards to the game of each active bot only.
	 */
	public void forceFlushActions() {
		for (int i = 0; i < activeBots.size; i++) {
			activeBots.get(i).getGame().flushActions();
		}
	}

	public void timescaleBots() {
		for (int i = 0; i < activeBots.size; i++) {
			activeBots.get(i).getGame().activateTimescale();
		}
	}

	@Override
	public void leave() {
		// Only the bots' listeners are detached; their queues keep filling and are not flushed
		// until autoMatch clears them.
		for (int i = 0; i < activeBotSessions.size; i++) {
			activeBotSessions.get(i).sessionListener = null;
		}
	}

	private abstract class BaseSinglePlayerSession implements MultiplayerSession {
		protected SessionListener sessionListener;
		/**
		 * Inbox of this session, written by the other sessions' sendDataToAll.
		 */
		protected final Array<PendingMessage> pendingMessages = new Array<PendingMessage>();

		@Override
		public void setSessionListener(SessionListener sessionListener) {
			this.sessionListener = sessionListener;
		}

		/**
		 * Delivers in arrival order, then clears; without a listener the messages are kept.
		 */
		public void flushPendingMessages() {
			if (sessionListener != null) {
				for (int i = 0; i < pendingMessages.size; i++) {
					PendingMessage pendingMessage = pendingMessages.get(i);
					sessionListener.onDataReceived(pendingMessage.source, pendingMessage.data);
				}
				pendingMessages.clear();
			}
		}

		/**
		 * Reads the outer instance's current value, so every session of a match sees the same
		 * seed.
		 */
		@Override
		public int getSeed() {
			return seed;
		}

		@Override
		public void getParticipantIds(Array<String> out) {
			out.clear();
			out.addAll(participantIds);
		}

		@Override
		public MatchMode getMatchMode() {
			return matchMode;
		}

		@Override
		public void reportPlayStart() {

		}

		@Override
		public void reportPlayEnd() {

		}
	}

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
				BotSession botSession = activeBotSessions.get(i);
				// Bots are compared by instance, so the sender skips its own queue while every
				// other active bot and the player get the message.
				if (botSession.bot != bot) {
					botSession.pendingMessages.add(new PendingMessage(getMyParticipantId(), data));
				}
			}
			playerSession.pendingMessages.add(new PendingMessage(getMyParticipantId(), data));
		}

		@Override
		public String getMyParticipantId() {
			return participantId;
		}

		@Override
		public void disconnect() {

		}
	}

	private final class PlayerSession extends BaseSinglePlayerSession {
		@Override
		public void sendDataToAll(byte[] data) {
			// Goes to every active bot; the player never receives its own data.
			for (int i = 0; i < activeBotSessions.size; i++) {
				BotSession botSession = activeBotSessions.get(i);
				botSession.pendingMessages.add(new PendingMessage(getMyParticipantId(), data));
			}
		}

		@Override
		public String getMyParticipantId() {
			// Fixed id that cannot clash with the bot ids "0" to "3".
			return "player";
		}

		@Override
		public void disconnect() {
			// Detaching the player's and every bot's listener makes later flushes keep messages
			// instead of delivering them, and app.activeMultiplayer is cleared.
			this.sessionListener = null;

			app.activeMultiplayer = null;

			for (int i = 0; i < activeBotSessions.size; i++) {
				BotSession botSession = activeBotSessions.get(i);
				botSession.sessionListener = null;
			}
		}
	}
}
