/*
 * Base type for pooled network messages; its reset is the hook the pool calls when a message is
 * freed.
 */
package com.meltevel.battlegame.game.messages;

import com.badlogic.gdx.utils.Pool;

public abstract class BaseMessage implements Pool.Poolable {

    @Override
    public void reset() {
    }
    
}
