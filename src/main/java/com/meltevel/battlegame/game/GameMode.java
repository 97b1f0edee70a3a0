/*
 * States of a match and their order: next moves Init to Countdown, then Action, WaitForSimulation,
 * Simulation, SimulationEnd and WaitForAction, which loops back to Action each round. From
 * Countdown through WaitForAction, next(true) goes to Ending instead; Ending leads to GameOver,
 * and GameOver returns null. Each state also names its UI state and whether a player may leave
 * during it.
 */
package com.meltevel.battlegame.game;

import com.meltevel.battlegame.game.ui.UiState;

public enum GameMode {
	Init(null, false, false) {
		@Override
		public GameMode next(boolean ended) {
			return Countdown;
		}
	},
	Countdown(UiState.Countdown, true, false) {
		@Override
		public GameMode next(boolean ended) {
			return ended ? Ending : Action;
		}
	},
	Action(UiState.Action, true, false) {
		@Override
		public GameMode next(boolean ended) {
			return ended ? Ending : WaitForSimulation;
		}
	},
	WaitForSimulation(UiState.Preview, true, false) {
		@Override
		public GameMode next(boolean ended) {
			return ended ? Ending : Simulation;
		}
	},
	Simulation(UiState.Simulation, true, false) {
		@Override
		public GameMode next(boolean ended) {
			return ended ? Ending : SimulationEnd;
		}
	},
	SimulationEnd(UiState.Simulation, true, false) {
		@Override
		public GameMode next(boolean ended) {
			return ended ? Ending : WaitForAction;
		}
	},
	WaitForAction(UiState.Preview, true, false) {
		@Override
		public GameMode next(boolean ended) {
			return ended ? Ending : Action;
		}
	},
	Ending(UiState.Simulation, false, true) {
		@Override
		public GameMode next(boolean ended) {
			return GameOver;
		}
	},
	GameOver(UiState.Simulation, false, true) {
		@Override
		public GameMode next(boolean ended) {
			return null;
		}
	};
	
	/**
	 * Null only for Init.
	 */
	public final UiState uiState;
	public final boolean supportsPlayerLeave;
	/**
	 * True only for Ending and GameOver, both of which also have supportsPlayerLeave false.
	 */
	public final boolean ending;
	
	private GameMode(UiState uiState, boolean supportsPlayerLeave, boolean ending) {
		this.uiState = uiState;
		this.supportsPlayerLeave = supportsPlayerLeave;
		this.ending = ending;
	}
	
	public abstract GameMode next(boolean ended);
}
