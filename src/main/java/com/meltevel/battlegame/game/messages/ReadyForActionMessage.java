/*
 * A signal message with no payload; only its type flag is encoded.
 */
package com.meltevel.battlegame.game.messages;

public final class ReadyForActionMessage extends BaseMessage {

}
