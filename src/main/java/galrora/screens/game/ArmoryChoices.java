/*
 * A loadout: one gun, one body, one hat and three power slots, set once in the constructor and
 * read back through getters. GameBot fills one at random and passes it to Game.begin.
 */
package galrora.screens.game;

import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;

public final class ArmoryChoices {
    private final Gun gun;
    private final Body body;
    private final Power power1;
    private final Power power2;
    private final Power power3;
    private final Hat hat;

    /**
     * The arguments come in the order gun, body, hat and then the three powers, which is not the
     * order of the fields.
     */
    public ArmoryChoices(Gun gun, Body body, Hat hat, Power power1, Power power2, Power power3) {
        this.gun = gun;
        this.body = body;
        this.power1 = power1;
        this.power2 = power2;
        this.power3 = power3;
        this.hat = hat;
    }

    public Hat getHat() {
        return hat;
    }

    public Gun getGun() {
        return gun;
    }

    public Body getBody() {
        return body;
    }

    public Power getPower1() {
        return power1;
    }

    public Power getPower2() {
        return power2;
    }

    public Power getPower3() {
        return power3;
    }
}
