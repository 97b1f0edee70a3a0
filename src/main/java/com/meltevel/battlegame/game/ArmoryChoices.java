/*
 * Holds one loadout of gun, body, hat and three powers as an immutable value; everything is set
 * once in the constructor and only read back through getters.
 */
package com.meltevel.battlegame.game;

import com.meltevel.battlegame.Body;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.Power;

public final class ArmoryChoices {
	private final Gun gun;
	private final Body body;
	private final Power power1;
	private final Power power2;
	private final Power power3;
	private final Hat hat;

	/**
	 * Argument order is gun, body, hat, then the three powers, which differs from the field order;
	 * no argument is checked for null.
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
