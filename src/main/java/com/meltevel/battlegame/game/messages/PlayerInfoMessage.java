/*
 * Carries a player's name, body, gun, three powers and hat. Reset sets every field to null so a
 * reused pooled instance keeps nothing from its last use.
 */
package com.meltevel.battlegame.game.messages;

import com.meltevel.battlegame.Body;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.Power;

public final class PlayerInfoMessage extends BaseMessage {

    public String name;
    public Body body;
    public Gun gun;
    public Power power1;
    public Power power2;
    public Power power3;
    public Hat hat;
    
    @Override
    public void reset() {
        super.reset();
        
        name = null;
        body = null;
        gun = null;
        power1 = null;
        power2 = null;
        power3 = null;
        hat = null;
    }
    
}
