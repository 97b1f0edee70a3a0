/*
 * Converts the three game messages to and from XML byte arrays and owns the pools that supply
 * them. A receiver calls decodeMessageType(byte[]) to read the msg_type attribute and tests it
 * with the identify methods. It then calls the matching decode method, which parses the bytes
 * again and fills a pooled message. A sender obtains a message with a new method, fills it, and
 * passes it to the matching flush method, which writes one message element and returns the message
 * to its pool. Text and bytes are converted with the platform default charset in both directions.
 */
package galrora.screens.game.messages;

import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.screens.game.player.actions.BaseAction;
import galrora.screens.game.player.actions.MovementAction;
import galrora.screens.game.player.actions.PowerUpAction;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.StringWriter;

public final class MessageSerialization
{
    /**
     * Values of the root element's msg_type attribute; the decode and identify methods compare
     * against these.
     */
    public static final int TYPE_FLAG_PLAYER_INFO_MSG = 0;
    public static final int TYPE_FLAG_READY_FOR_ACTION_MSG = 1;
    public static final int TYPE_FLAG_PLAYER_ACTIONS_MSG = 2;

    /**
     * libGDX's Pool.free calls reset() on Poolable objects, so a reused message comes back with
     * its fields cleared.
     */
    private final Pool<PlayerInfoMessage> playerInfoMessagePool = new Pool<PlayerInfoMessage>()
    {
        @Override
        protected PlayerInfoMessage newObject()
        {
            return new PlayerInfoMessage();
        }
    };

    private final Pool<ReadyForActionMessage> readyForActionMessagePool = new Pool<ReadyForActionMessage>()
    {
        @Override
        protected ReadyForActionMessage newObject()
        {
            return new ReadyForActionMessage();
        }
    };

    private final Pool<PlayerActionsMessage> playerActionsMessagePool = new Pool<PlayerActionsMessage>()
    {
        @Override
        protected PlayerActionsMessage newObject()
        {
            return new PlayerActionsMessage();
        }
    };

    /**
     * Values of each action element's type attribute.
     */
    private static final int ACTION_TYPE_MOVEMENT = 0;
    private static final int ACTION_TYPE_POWER = 1;
    private static final int ACTION_TYPE_NONE = 2;

    private boolean decodeMessageType(XmlReader.Element rootElement, int type)
    {
        return rootElement.getIntAttribute("msg_type") == type;
    }

    private void encodeMessageType(XmlWriter writer, int type)
    {
        // XmlWriter.attribute declares IOException; a failure is printed and the caller keeps
        // writing.
        try
        {
            writer.attribute("msg_type", type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared hook called right after each pooled message is obtained or before its own fields are
     * written; both bodies are empty, so BaseMessage adds no attributes.
     */
    private void decodeBaseMessage(BaseMessage msg)
    {

    }

    private void encodeBaseMessage(BaseMessage msg)
    {

    }

    /**
     * Parses the whole document only to read msg_type; the decode methods parse the same bytes
     * again.
     */
    public int decodeMessageType(byte[] data)
    {
        XmlReader reader = new XmlReader();
        XmlReader.Element rootElement = reader.parse(new String(data));

        return rootElement.getIntAttribute("msg_type");
    }

    public PlayerInfoMessage decodePlayerInfoMessage(byte[] data)
    {
        XmlReader reader = new XmlReader();
        XmlReader.Element rootElement = reader.parse(new String(data));

        PlayerInfoMessage msg = null;

        // A type mismatch returns null instead of a message, so callers must check the result; a
        // non-null result comes from the pool and goes back only through release or a flush call.
        if (decodeMessageType(rootElement, TYPE_FLAG_PLAYER_INFO_MSG))
        {
            msg = newPlayerInfoMessage();
            decodeBaseMessage(msg);

            // Each item travels as its index attribute and is turned back into an item by resolve;
            // the name is read as plain text.
            msg.body = Body.resolve(rootElement.getIntAttribute("body"));
            msg.gun = Gun.resolve(rootElement.getIntAttribute("gun"));
            msg.power1 = Power.resolve(rootElement.getIntAttribute("power1"));
            msg.power2 = Power.resolve(rootElement.getIntAttribute("power2"));
            msg.power3 = Power.resolve(rootElement.getIntAttribute("power3"));
            msg.name = rootElement.getAttribute("name");
            msg.hat = Hat.resolve(rootElement.getIntAttribute("hat"));
        }

        return msg;
    }

    public byte[] flushPlayerInfoMessage(PlayerInfoMessage msg)
    {
        StringWriter stringWriter = new StringWriter();
        XmlWriter writer = new XmlWriter(stringWriter);

        try
        {
            // Writes one self-closing message element carrying msg_type 0 plus body, gun, power1
            // to power3, name and hat attributes.
            writer.element("message");

            encodeMessageType(writer, TYPE_FLAG_PLAYER_INFO_MSG);
            encodeBaseMessage(msg);
            writer.attribute("body", msg.body.index);
            writer.attribute("gun", msg.gun.index);
            writer.attribute("power1", msg.power1.index);
            writer.attribute("power2", msg.power2.index);
            writer.attribute("power3", msg.power3.index);
            writer.attribute("name", msg.name);
            writer.attribute("hat", msg.hat.index);

            // pop closes the message element; without it the tag is left unterminated in the
            // StringWriter.
            writer.pop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The message is returned to its pool and reset here, so the caller must not use msg after
        // this call; if writing failed, whatever text was written is still returned.
        release(msg);

        return stringWriter.toString().getBytes();
    }

    public ReadyForActionMessage decodeReadyForActionMessage(byte[] data)
    {
        XmlReader reader = new XmlReader();
        XmlReader.Element rootElement = reader.parse(new String(data));

        ReadyForActionMessage msg = null;

        // This message has no fields, so decoding is just the type check plus a pooled instance.
        if (decodeMessageType(rootElement, TYPE_FLAG_READY_FOR_ACTION_MSG))
        {
            msg = newReadyForActionMessage();
            decodeBaseMessage(msg);
        }

        return msg;
    }

    public byte[] flushReadyForActionMessage(ReadyForActionMessage msg)
    {
        StringWriter stringWriter = new StringWriter();
        XmlWriter writer = new XmlWriter(stringWriter);

        try
        {
            writer.element("message");

            encodeMessageType(writer, TYPE_FLAG_READY_FOR_ACTION_MSG);
            encodeBaseMessage(msg);

            writer.pop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        release(msg);

        return stringWriter.toString().getBytes();
    }

    public PlayerActionsMessage decodePlayerActionsMessage(byte[] data)
    {
        XmlReader reader = new XmlReader();
        XmlReader.Element rootElement = reader.parse(new String(data));

        PlayerActionsMessage msg = null;

        if (decodeMessageType(rootElement, TYPE_FLAG_PLAYER_ACTIONS_MSG))
        {
            msg = newPlayerActionsMessage();
            decodeBaseMessage(msg);

            // A missing actions element counts as zero children, so every slot becomes null.
            XmlReader.Element actions = rootElement.getChildByName("actions");
            int actionCount = actions == null ? 0 : actions.getChildCount();

            // Loops over the fixed-size array rather than the received children. Children beyond
            // Config.ActionAmount are ignored, and missing ones leave null slots: with four slots
            // and two children, slots 2 and 3 become null.
            for (int i = 0; i < msg.actions.length; i++)
            {
                if (i >= actionCount)
                {
                    msg.actions[i] = null;
                    continue;
                }

                XmlReader.Element action = actions.getChild(i);

                int type = action.getIntAttribute("type");
                if (type == ACTION_TYPE_NONE)
                {
                    msg.actions[i] = null;
                }
                else if (type == ACTION_TYPE_MOVEMENT)
                {
                    int direction = action.getIntAttribute("movementDirection");
                    // An out-of-range direction decodes to an empty slot instead of throwing; an
                    // in-range one stores the shared instance from MovementAction.LIST, not a
                    // copy.
                    if (direction >= 0 && direction < MovementAction.LIST.length)
                    {
                        msg.actions[i] = MovementAction.LIST[direction];
                    }
                    else
                    {
                        msg.actions[i] = null;
                    }
                }
                else if (type == ACTION_TYPE_POWER)
                {
                    // Power-up actions are created with new rather than taken from a pool, and
                    // carry the power index, target x and y, and a slot index.
                    PowerUpAction powerUpAction = new PowerUpAction();
                    powerUpAction.power = Power.resolve(action.getIntAttribute("power"));
                    powerUpAction.x = action.getIntAttribute("x");
                    powerUpAction.y = action.getIntAttribute("y");
                    powerUpAction.index = action.getIntAttribute("index");

                    msg.actions[i] = powerUpAction;
                }
            }
        }

        return msg;
    }

    public byte[] flushPlayerActionsMessage(PlayerActionsMessage msg)
    {
        StringWriter stringWriter = new StringWriter();
        XmlWriter writer = new XmlWriter(stringWriter);

        try
        {
            writer.element("message");

            encodeMessageType(writer, TYPE_FLAG_PLAYER_ACTIONS_MSG);
            encodeBaseMessage(msg);
            // Each slot becomes one action child inside an actions element, in slot order, so
            // decoding puts every action back at the same index.
            writer.element("actions");
            for (BaseAction action : msg.actions)
            {
                writer.element("action");

                // Empty slots are written as NONE rather than skipped, which keeps later actions
                // at their original positions.
                if (action == null)
                {
                    writer.attribute("type", ACTION_TYPE_NONE);
                }
                else if (action instanceof PowerUpAction)
                {
                    PowerUpAction pua = (PowerUpAction)action;

                    writer.attribute("type", ACTION_TYPE_POWER);
                    writer.attribute("power", pua.power.index);
                    writer.attribute("x", pua.x);
                    writer.attribute("y", pua.y);
                    writer.attribute("index", pua.index);
                }
                else if (action instanceof MovementAction)
                {
                    MovementAction ma = (MovementAction)action;

                    writer.attribute("type", ACTION_TYPE_MOVEMENT);
                    writer.attribute("movementDirection", ma.direction.index);
                }

                writer.pop();
            }
            // These two pops close actions and then message; dropping either leaves the document
            // malformed.
            writer.pop();

            writer.pop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        release(msg);

        return stringWriter.toString().getBytes();
    }

    /**
     * Each message comes from its pool, reused and reset or newly constructed, and should be
     * paired with a flush or release call.
     */
    public PlayerInfoMessage newPlayerInfoMessage()
    {
        return playerInfoMessagePool.obtain();
    }

    public ReadyForActionMessage newReadyForActionMessage()
    {
        return readyForActionMessagePool.obtain();
    }

    public PlayerActionsMessage newPlayerActionsMessage()
    {
        return playerActionsMessagePool.obtain();
    }

    public void release(PlayerInfoMessage msg)
    {
        playerInfoMessagePool.free(msg);
    }

    public void release(ReadyForActionMessage msg)
    {
        readyForActionMessagePool.free(msg);
    }

    public void release(PlayerActionsMessage msg)
    {
        playerActionsMessagePool.free(msg);
    }

    /**
     * These compare a flag from decodeMessageType(byte[]) with the type constants, so the caller
     * can pick the decode method.
     */
    public boolean identifyPlayerInfoMessage(int flag)
    {
        return flag == TYPE_FLAG_PLAYER_INFO_MSG;
    }

    public boolean identifyReadyForActionMessage(int flag)
    {
        return flag == TYPE_FLAG_READY_FOR_ACTION_MSG;
    }

    public boolean identifyPlayerActionsMessage(int flag)
    {
        return flag == TYPE_FLAG_PLAYER_ACTIONS_MSG;
    }
}
