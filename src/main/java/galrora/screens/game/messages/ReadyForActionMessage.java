/*
 * Marker message with no fields; only its msg_type is serialized.
 */
package galrora.screens.game.messages;

public final class ReadyForActionMessage extends BaseMessage
{

}
