/*
 * Picks a master among the match participants and distributes a shared random seed before play.
 * Every participant sorts the same IDs the same way, so all of them agree on the master without
 * exchanging messages. The master sends its seed as decimal text to each other participant. Each
 * slave replies "OK" and reports the seed at once. The master reports once acknowledgements cover
 * every slave still present. Departures and disconnects either adjust the counts or fail
 * initialization.
 */
package com.meltevel.battlegame.multiplayer;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public final class SessionInitializer implements MultiplayerState {

    /**
     * Orders IDs first by length, then by character code, so "b" sorts before "aa" and "ab" before
     * "ac".
     */
    private final Comparator<String> participantSorter = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            if (lhs.length() > rhs.length()) {
                return 1;
            }
            if (lhs.length() < rhs.length()) {
                return -1;
            }
            for (int i = 0; i < lhs.length(); i++) {
                char lhsc = lhs.charAt(i);
                char rhsc = rhs.charAt(i);
                if (lhsc > rhsc) {
                    return 1;
                }
                if (lhsc < rhsc) {
                    return -1;
                }
            }
            return 0;
        }
    };
    private final MultiplayerController controller;
    private String masterParticipantId;
    private boolean master;
    private int seed;
    /**
     * Number of slaves still in the match, starting at participants minus one.
     */
    private int liveSlaves;
    private int slaveCallbackCounter;
    /**
     * Slaves that have sent "OK", kept so that a departing slave's acknowledgement can be taken
     * back.
     */
    private final Array<String> ackedSlaves = new Array<String>();

    public SessionInitializer(AndroidApplication application, MultiplayerController controller, String myParticipantId, Array<String> participantIds) {
        this.controller = controller;

        // the first participant in sorted order becomes the master
        participantIds.sort(participantSorter);

        masterParticipantId = participantIds.first();
        master = masterParticipantId.equals(myParticipantId);
        if (master) {
            // scatters the master seed to all slaves
            seed = MathUtils.random(0, 1000);
            liveSlaves = participantIds.size - 1;
            byte[] seedBytes = ("" + seed).getBytes();
            for (int i = 0; i < participantIds.size; i++) {
                String participantId =  participantIds.get(i);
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
        // The check uses >= so it also passes when a departure lowers liveSlaves to the ack count.
        // For example, with 3 slaves and 2 acks, if the third slave leaves, liveSlaves becomes 2
        // and initialization is reported.
        if (slaveCallbackCounter >= liveSlaves) {


            controller.onSessionInitialized(seed);
        }
    }

    @Override
    public boolean handleMessageReceived(String originatorParticipantId, byte[] message) {
        String messageString = new String(message);
        if (master) {
            // The master consumes only "OK" messages; anything else returns false.
            if (messageString.equals("OK")) {
                ackedSlaves.add(originatorParticipantId);
                registerSlaveCallback();
                return true;
            }
        } else {
            if (originatorParticipantId.equals(masterParticipantId)) {
                // The slave sends its ack before reporting, so the master can count it. Any
                // message from the master is parsed as the seed, and non-numeric text makes
                // parseInt throw NumberFormatException.
                controller.sendMessage(originatorParticipantId, "OK".getBytes());
                controller.onSessionInitialized(Integer.parseInt(messageString));
                return true;
            }
        }
        return false;
    }

    @Override
    public void handlePlayerLeft(String leftParticipantId) {
        if (leftParticipantId.equals(masterParticipantId)) {
            // if master fails, mark as failed
            controller.onSessionInitializationFailed();
        }
        // For the master, every departure counts as a lost slave.
        if (master) {
            liveSlaves--;
            // Compares with equals, and takes back the departed slave's acknowledgement so that
            // only slaves still present are counted.
            if (ackedSlaves.removeValue(leftParticipantId, false)) {
                slaveCallbackCounter--;
            }
            if (liveSlaves == 0) {
                controller.onSessionInitializationFailed();
            } else {
                // The departed slave may have been the last one missing, so the threshold is
                // checked again.
                checkSlaveCallbacks();
            }
        }
    }

    @Override
    public void handleDisconnected() {
        controller.onSessionInitializationFailed();
    }
}
