/*
 * Sets the fixed order in which the action categories of one action slot are played out: movement,
 * tile break, shield, poison, gun, nuke, heal, invisibility. next() links each constant to the
 * following one and returns null after the last, so a caller can walk the chain from Movement.
 * Each constant tests whether a BaseAction belongs to it. Each also carries two flags saying
 * whether a pickup check and a death check should be queued after its group.
 */
package galrora.screens.game;

import galrora.items.Power;
import galrora.screens.game.player.actions.BaseAction;
import galrora.screens.game.player.actions.MovementAction;
import galrora.screens.game.player.actions.PowerUpAction;

public enum SimulatedType {
	/**
	 * Movement is the only category whose flags queue a pickup check, so items are collected only
	 * after players move.
	 */
	Movement(true, true) {
		public boolean isFromCategory(BaseAction action) {
			return action instanceof MovementAction;
		}

		public SimulatedType next() {
			return TileBreak;
		}
	},
	TileBreak(false, true) {
		public boolean isFromCategory(BaseAction action) {
			// A null action fails the instanceof test and so matches no category; the cast runs
			// only after the test passes.
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.TileBreak;
		}

		public SimulatedType next() {
			return Shield;
		}
	},
	Shield(false, false) {
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Shield;
		}

		public SimulatedType next() {
			return PoisonDamage;
		}
	},
	PoisonDamage(false, false) {
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.PoisonPotion;
		}

		public SimulatedType next() {
			return GunDamage;
		}
	},
	GunDamage(false, false) {
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Shoot;
		}

		public SimulatedType next() {
			return NukeDamage;
		}
	},
	NukeDamage(false, false) {
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Nuke;
		}

		public SimulatedType next() {
			return Heal;
		}
	},
	Heal(false, true) {
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.HealthPotion;
		}

		public SimulatedType next() {
			return Invisibility;
		}
	},
	Invisibility(false, true) {
		public boolean isFromCategory(BaseAction action) {
			return action instanceof PowerUpAction && ((PowerUpAction) action).power == Power.Invisibility;
		}

		public SimulatedType next() {
			// Returning null ends the category walk in Simulator.simulate.
			return null;
		}
		};

	/**
	 * When true, a pickup check is queued after this category's group, even if the slot had no
	 * action of this category.
	 */
	public final boolean checkPickupsAfter;
	/**
	 * When true, a death check is queued after this category's group, even if the group is empty.
	 */
	public final boolean checkDeathsAfter;

	private SimulatedType(boolean checkPickupsAfter, boolean checkDeathsAfter) {
		this.checkPickupsAfter = checkPickupsAfter;
		this.checkDeathsAfter = checkDeathsAfter;
	}

	public abstract boolean isFromCategory(BaseAction action);
	public abstract SimulatedType next();
}
