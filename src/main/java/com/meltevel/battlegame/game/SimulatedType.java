/*
 * Action categories in the order a turn is simulated: next walks Movement, TileBreak, Shield,
 * PoisonDamage, GunDamage, NukeDamage, Heal, Invisibility and then null. isFromCategory matches
 * Movement by action class and the rest by power. Only Movement checks pickups afterwards, while
 * deaths are checked after Movement, TileBreak, Heal and Invisibility.
 */
package com.meltevel.battlegame.game;

import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.game.player.actions.BaseAction;
import com.meltevel.battlegame.game.player.actions.MovementAction;
import com.meltevel.battlegame.game.player.actions.PowerUpAction;

public enum SimulatedType {
	Movement(true, true) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof MovementAction;
		}

		@Override
		public SimulatedType next() {
			return TileBreak;
		}
	},
	TileBreak(false, true) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.TileBreak;
		}

		@Override
		public SimulatedType next() {
			return Shield;
		}
	},
	Shield(false, false) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Shield;
		}

		@Override
		public SimulatedType next() {
			return PoisonDamage;
		}
	},
	PoisonDamage(false, false) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.PoisonPotion;
		}

		@Override
		public SimulatedType next() {
			return GunDamage;
		}
	},
	GunDamage(false, false) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Shoot;
		}

		@Override
		public SimulatedType next() {
			return NukeDamage;
		}
	},
	NukeDamage(false, false) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Nuke;
		}

		@Override
		public SimulatedType next() {
			return Heal;
		}
	},
	Heal(false, true) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.HealthPotion;
		}

		@Override
		public SimulatedType next() {
			return Invisibility;
		}
	},
	Invisibility(false, true) {
		@Override
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Invisibility;
		}

		@Override
		public SimulatedType next() {
			return null;
		}
	};
	
	public final boolean checkPickupsAfter;
	public final boolean checkDeathsAfter;
	
	private SimulatedType(boolean checkPickupsAfter, boolean checkDeathsAfter) {
		this.checkPickupsAfter = checkPickupsAfter;
		this.checkDeathsAfter = checkDeathsAfter;
	}
	
	/**
	 * A power-up whose power is not listed here, such as Power.None, matches no category.
	 */
	public abstract boolean isFromCategory(BaseAction action);
	/**
	 * Null after Invisibility ends the walk through the phases.
	 */
	public abstract SimulatedType next();
}
