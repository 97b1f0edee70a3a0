/*
 * Common base that makes every message poolable; its reset clears nothing.
 */
package galrora.screens.game.messages;

import com.badlogic.gdx.utils.Pool;

public abstract class BaseMessage implements Pool.Poolable
{
    @Override
    public void reset()
    {

    }
}
