/*
 * Turns the three network message types into byte arrays and back, using an XPSL writer and
 * parser, and keeps a pool for each message type. Every encoded message starts with a msg_type
 * pair. Each typed decoder parses the bytes itself, checks that flag, and returns null when the
 * flag does not match. Decoders hand out pooled objects, which the caller gives back through
 * release. Each flush method encodes the message and then releases it. The parser, writer and root
 * tree are shared by all calls, so results depend on call order.
 */
package com.meltevel.battlegame.game.messages;

import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.Body;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.game.player.actions.BaseAction;
import com.meltevel.battlegame.game.player.actions.MovementAction;
import com.meltevel.battlegame.game.player.actions.PowerUpAction;
import com.meltevel.utils.xpsl.Pair;
import com.meltevel.utils.xpsl.Root;
import com.meltevel.utils.xpsl.XpslParser;
import com.meltevel.utils.xpsl.XpslWriter;

public final class MessageSerialization {

    /**
     * Values stored under the msg_type key; the typed decoders compare against them and the
     * identify methods test a type already read.
     */
    public static final int TYPE_FLAG_PLAYER_INFO_MSG = 0;
    public static final int TYPE_FLAG_READY_FOR_ACTION_MSG = 1;
    public static final int TYPE_FLAG_PLAYER_ACTIONS_MSG = 2;
    
    /**
     * Codes stored under each action entry's type key, separate from the message type flags above.
     */
    private static final int ACTION_TYPE_MOVEMENT = 0;
    private static final int ACTION_TYPE_POWER = 1;
    private static final int ACTION_TYPE_NONE = 2;
    
    /**
     * On obtain the pool reuses a freed message or builds one through newObject; on free it calls
     * the message's reset, so a reused message starts with cleared fields.
     */
    private final Pool<PlayerInfoMessage> playerInfoMessagePool = new Pool<PlayerInfoMessage>() {
        
        @Override
        protected PlayerInfoMessage newObject() {
            return new PlayerInfoMessage();
        }
        
    };
    
    private final Pool<ReadyForActionMessage> readyForActionMessagePool = new Pool<ReadyForActionMessage>() {

        @Override
        protected ReadyForActionMessage newObject() {
            return new ReadyForActionMessage();
        }
        
    };
    
    private final Pool<PlayerActionsMessage> playerActionsMessagePool = new Pool<PlayerActionsMessage>() {

        @Override
        protected PlayerActionsMessage newObject() {
            return new PlayerActionsMessage();
        }
        
    };
    
    /**
     * These three objects are shared by every call. Each parse overwrites root, so a decoded tree
     * is only valid until the next decode, and each flush clears the writer first. One instance
     * must not be used by two threads at once.
     */
    private final XpslParser parser = new XpslParser();
    private final XpslWriter writer = new XpslWriter();
    private final Root root = new Root();

    /**
     * Reads msg_type from the tree left by the most recent parse, so it must run after
     * parser.parse.
     */
    private boolean decodeMessageType(int typeFlag) {
        int messageType = root.getChildIntValue("msg_type");
        
        return messageType == typeFlag;
    }
    
    private void encodeMessageType(int typeFlag) {
        writer.writePair("msg_type", typeFlag);
    }
    
    private void decodeBaseMessage(BaseMessage message) {
        
    }
    
    private void encodeBaseMessage(BaseMessage message) {
        
    }
    
    /**
     * Parses the whole message only to read its type. The typed decoders parse the bytes again
     * themselves, so this call serves only to pick a decoder through the identify methods. The
     * bytes become a string with the platform default charset, which matches getBytes in the flush
     * methods.
     */
    public int decodeMessageType(byte[] message) {
        parser.parse(new String(message), root);

        return root.getChildIntValue("msg_type");
    }
    
    /**
     * Returns a pooled message that the caller should give back through release, or null when the
     * bytes carry a different type flag.
     */
    public PlayerInfoMessage decodePlayerInfoMessage(byte[] message) {
        parser.parse(new String(message), root);
        
        if(!decodeMessageType(TYPE_FLAG_PLAYER_INFO_MSG)) {
            return null;
        }
        
        PlayerInfoMessage result = newPlayerInfoMessage();

        decodeBaseMessage(result);
        
        // Each enum field travels as its index and is rebuilt through resolve; the name travels as
        // plain text.
        result.body = Body.resolve(root.getChildIntValue("body"));
        result.gun = Gun.resolve(root.getChildIntValue("gun"));
        result.power1 = Power.resolve(root.getChildIntValue("power1"));
        result.power2 = Power.resolve(root.getChildIntValue("power2"));
        result.power3 = Power.resolve(root.getChildIntValue("power3"));
        result.name = root.getChildValue("name");
        result.hat = Hat.resolve(root.getChildIntValue("hat"));
        
        return result;
    }
    
    /**
     * The message goes back to its pool once it is encoded, so the caller must not read or reuse
     * it after this call. Every enum field must be non-null because its index is read.
     */
    public byte[] flushPlayerInfoMessage(PlayerInfoMessage message) {
        writer.clear();
        
        encodeMessageType(TYPE_FLAG_PLAYER_INFO_MSG);
        encodeBaseMessage(message);
        
        writer.writePair("body", message.body.index);
        writer.writePair("gun", message.gun.index);
        writer.writePair("power1", message.power1.index);
        writer.writePair("power2", message.power2.index);
        writer.writePair("power3", message.power3.index);
        writer.writePair("name", message.name);
        writer.writePair("hat", message.hat.index);
        
        release(message);
        
        return writer.toString().getBytes();
    }
    
    /**
     * This message has no payload beyond its type flag, so a matching flag yields an empty pooled
     * message.
     */
    public ReadyForActionMessage decodeReadyForActionMessage(byte[] message) {
        parser.parse(new String(message), root);
        
        if(!decodeMessageType(TYPE_FLAG_READY_FOR_ACTION_MSG)) {
            return null;
        }

        ReadyForActionMessage result = newReadyForActionMessage();
        
        decodeBaseMessage(result);
        
        return result;
    }
    
    /**
     * Writes only the type flag, then returns the message to its pool.
     */
    public byte[] flushReadyForActionMessage(ReadyForActionMessage message) {
        writer.clear();
        
        encodeMessageType(TYPE_FLAG_READY_FOR_ACTION_MSG);
        encodeBaseMessage(message);
        
        release(message);
        
        return writer.toString().getBytes();
    }
    
    /**
     * Reads the children of the actions group by position, one for each of the three array slots.
     */
    public PlayerActionsMessage decodePlayerActionsMessage(byte[] message) {
        parser.parse(new String(message), root);
        
        if(!decodeMessageType(TYPE_FLAG_PLAYER_ACTIONS_MSG)) {
            return null;
        }

        PlayerActionsMessage result = newPlayerActionsMessage();
        
        decodeBaseMessage(result);
        
        Pair action;
        Pair actionsParent = root.getChild("actions");
        
        // A type code that matches none of the three cases leaves the slot as it was. That slot is
        // null, because both new arrays and reset pooled messages hold only nulls.
        for(int i = 0; i < result.actions.length; i++) {
            action = actionsParent.getChildAt(i);
            int actionType = action.getChildIntValue("type");

            if(actionType == ACTION_TYPE_NONE) {
                result.actions[i] = null;
                continue;
            }
            
            if(actionType == ACTION_TYPE_MOVEMENT) {
                int movementDirection = action.getChildIntValue("movementDirection");
                
                // A direction outside MovementAction.LIST rejects the whole message: the
                // half-filled result goes back to the pool and the method returns null.
                if(movementDirection < 0 || movementDirection >= MovementAction.LIST.length) {
                    release(result);
                    return null;
                }
                
                // Movement actions are the shared instances in MovementAction.LIST, found by the
                // direction index written in flush; power actions get a new object each time.
                result.actions[i] = MovementAction.LIST[movementDirection];
                
                continue;
            }
            
            if(actionType == ACTION_TYPE_POWER) {
                PowerUpAction powerUpAction = new PowerUpAction();
                
                powerUpAction.power = Power.resolve(action.getChildIntValue("power"));
                powerUpAction.x = action.getChildIntValue("x");
                powerUpAction.y = action.getChildIntValue("y");
                powerUpAction.index = action.getChildIntValue("index");
                
                result.actions[i] = powerUpAction;
            }
        }
        
        return result;
    }
    
    /**
     * Writes one action entry for every slot, null slots included, so the decoder's reads by
     * position match the array.
     */
    public byte[] flushPlayerActionsMessage(PlayerActionsMessage message) {
        writer.clear();
        
        encodeMessageType(TYPE_FLAG_PLAYER_ACTIONS_MSG);
        encodeBaseMessage(message);
        
        PowerUpAction puAction;
        MovementAction mAction;
        
        writer.sub("actions");
        
        for(BaseAction action : message.actions) {
            writer.sub("action");
            // A null slot is written with the none code, so decoding puts null back in the same
            // position.
            if(action == null) {
                writer.writePair("type", ACTION_TYPE_NONE);
            } else if(action instanceof PowerUpAction) {
                puAction = (PowerUpAction)action;
                writer.writePair("type", ACTION_TYPE_POWER);
                writer.writePair("power", puAction.power.index);
                writer.writePair("x", puAction.x);
                writer.writePair("y", puAction.y);
                writer.writePair("index", puAction.index);
            } else if(action instanceof MovementAction) {
                mAction = (MovementAction)action;
                writer.writePair("type", ACTION_TYPE_MOVEMENT);
                writer.writePair("movementDirection", mAction.direction.index);
            }
            // Each sub must be closed by a pop, or the following entries end up nested inside this
            // one.
            writer.pop(); // /action
        }
        
        writer.pop(); // /actions
        
        release(message);
        
        return writer.toString().getBytes();
    }
    
    /**
     * Messages meant for a flush method should come from here, because flush returns them to this
     * same pool.
     */
    public PlayerInfoMessage newPlayerInfoMessage() {
        return playerInfoMessagePool.obtain();
    }
    
    public ReadyForActionMessage newReadyForActionMessage() {
        return readyForActionMessagePool.obtain();
    }
    
    public PlayerActionsMessage newPlayerActionsMessage() {
        return playerActionsMessagePool.obtain();
    }
    
    /**
     * Resets the message and makes it available to the next obtain; a reference kept after this
     * call points at an object that may be handed out again.
     */
    public void release(PlayerInfoMessage message) {
        playerInfoMessagePool.free(message);
    }
    
    public void release(ReadyForActionMessage message) {
        readyForActionMessagePool.free(message);
    }
    
    public void release(PlayerActionsMessage message) {
        playerActionsMessagePool.free(message);
    }
    
    /**
     * Used with the type returned by decodeMessageType(byte[]) to decide which typed decoder to
     * call.
     */
    public boolean identifyPlayerInfoMessage(int messageType) {
        return messageType == TYPE_FLAG_PLAYER_INFO_MSG;
    }
    
    public boolean identifyReadyForActionMessage(int messageType) {
        return messageType == TYPE_FLAG_READY_FOR_ACTION_MSG;
    }
    
    public boolean identifyPlayerActionsMessage(int messageType) {
        return messageType == TYPE_FLAG_PLAYER_ACTIONS_MSG;
    }
    
}
