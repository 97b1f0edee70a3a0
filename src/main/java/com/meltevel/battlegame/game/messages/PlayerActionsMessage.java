/*
 * Holds three action slots; reset sets each slot to null so a reused pooled instance starts empty.
 */
package com.meltevel.battlegame.game.messages;

import com.meltevel.battlegame.game.player.actions.BaseAction;

public final class PlayerActionsMessage extends BaseMessage {

    public final BaseAction[] actions = new BaseAction[3];
    
    @Override
    public void reset() {
        super.reset();
        
        for(int i = 0; i < actions.length; i++) {
            actions[i] = null;
        }
    }
    
}
