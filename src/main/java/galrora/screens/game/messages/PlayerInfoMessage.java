/*
 * Carries a player's name and loadout of item choices; reset nulls every field so a pooled
 * instance keeps nothing from its last use.
 */
package galrora.screens.game.messages;

import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;

public final class PlayerInfoMessage extends BaseMessage
{
    public String name;
    public Body body;
    public Gun gun;
    public Power power1, power2, power3;
    public Hat hat;

    @Override
    public void reset()
    {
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
