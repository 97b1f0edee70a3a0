/*
 * Agrees on one random seed among the room's participants before a session starts. Each device
 * sorts the ids with the same comparator and treats the first as master. The master picks a seed
 * from 0 to 1000, sends it as decimal text to every other participant, and counts "OK" replies
 * until each slave still present has answered, then calls onSessionInitialized. A slave answers
 * the master's message with "OK" and starts with the parsed seed; a lost master, the loss of every
 * slave, or a disconnect reports initialization failure.
 */
package galrora.multiplayer;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public final class SessionInitializer implements MultiplayerState {
	private final MultiplayerController controller;
	/**
	 * Orders shorter ids first, then by character code: "b" sorts before "aa", and "ab" before
	 * "ac"; being deterministic, every device picks the same master.
	 */
	private final Comparator<String> participantSorter;
	private String masterParticipantId;
	/**
	 * Count of slaves still present; slaveCallbackCounter counts their "OK" replies, and
	 * answeredSlaves records who replied so a leaver's reply can be subtracted.
	 */
	private int liveSlaves;
	private boolean master;
	private int seed;
	private int slaveCallbackCounter;
	private final Array<String> answeredSlaves = new Array<String>();

	public SessionInitializer(AndroidApplication application, MultiplayerController controller, String myParticipantId, Array<String> participantIds) {
		this.participantSorter = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				if (lhs.length() != rhs.length()) {
					return lhs.length() < rhs.length() ? -1 : 1;
				}

				for (int i = 0; i < lhs.length(); i++) {
					char lhsChar = lhs.charAt(i);
					char rhsChar = rhs.charAt(i);
					if (lhsChar != rhsChar) {
						return lhsChar < rhsChar ? -1 : 1;
					}
				}

				return 0;
			}
		};

		this.controller = controller;

		// Sorts the caller's array in place.
		participantIds.sort(participantSorter);

		masterParticipantId = participantIds.first();
		master = masterParticipantId.equals(myParticipantId);

		if (master) {
			// Both bounds are inclusive, so the seed lies from 0 to 1000.
			seed = MathUtils.random(0, 1000);

			liveSlaves = participantIds.size - 1;

			// The seed travels as decimal text, so 42 becomes the bytes of "42".
			byte[] seedBytes = ("" + seed).getBytes();

			for (int i = 0; i < participantIds.size; i++) {
				String participantId = participantIds.get(i);
				if (!participantId.equals(myParticipantId)) {
					controller.sendMessage(participantId, seedBytes);
				}
			}
		}
	}

	private void registerSlaveCallback() {
		slaveCallbackCounter++;

		checkSlaveCallbacks();
	}

	private void checkSlaveCallbacks() {
		// Answers from slaves that later left are taken off the count, so it is compared against
		// the slaves still present.
		if (slaveCallbackCounter >= liveSlaves) {
			controller.onSessionInitialized(seed);
		}
	}

	@Override
	public boolean handleMessageReceived(String source, byte[] data) {
		String message = new String(data);

		if (master) {
			if (message.equals("OK")) {
				answeredSlaves.add(source);
				registerSlaveCallback();
				return true;
			}
		}
		else {
			if (source.equals(masterParticipantId)) {
				controller.sendMessage(source, "OK".getBytes());
				// Any message from the master is read as the seed text, so "42" gives seed 42.
				controller.onSessionInitialized(Integer.parseInt(message));
				return true;
			}
		}

		return false;
	}

	@Override
	public void handlePlayerLeft(String participantId) {
		if (participantId.equals(masterParticipantId)) {
			controller.onSessionInitializationFailed();
		}

		if (master) {
			// With three slaves of which two replied, the silent one leaving gives liveSlaves 2
			// and counter 2, so the session starts; if a replier leaves instead, the counter drops
			// to 1 and it keeps waiting.
			liveSlaves--;
			if (answeredSlaves.removeValue(participantId, false)) {
				slaveCallbackCounter--;
			}

			// When the last slave leaves there is nobody left to play with, so initialization
			// fails.
			if (liveSlaves == 0) {
				controller.onSessionInitializationFailed();
			} else {
				checkSlaveCallbacks();
			}
		}
	}

	@Override
	public void handleDisconnected() {
		controller.onSessionInitializationFailed();
	}
}
