/*
 * The phases of a match. Each constant sets the UI state to show, whether players may leave, and
 * whether it counts as an ending. next() picks the phase that follows. Play runs Init, then
 * Countdown, then loops Action, WaitForSimulation, Simulation, SimulationEnd, WaitForAction and
 * back to Action. From Countdown to WaitForAction, a true gameEnded sends play to Ending instead,
 * and Ending always goes to GameOver. Init ignores the flag and always moves on to Countdown.
 */
package galrora.screens.game;

import galrora.screens.game.ui.UiState;

public enum GameMode {
    /**
     * Init is the only phase with no UI state.
     */
    Init(null, false, false) {
        @Override
        public GameMode next(boolean gameEnded) {
            return Countdown;
        }
    },
    Countdown(UiState.Countdown, true, false) {
        @Override
        public GameMode next(boolean gameEnded) {
            return gameEnded ? Ending : Action;
        }
    },
    Action(UiState.Action, true, false) {
        @Override
        public GameMode next(boolean gameEnded) {
            return gameEnded ? Ending : WaitForSimulation;
        }
    },
    WaitForSimulation(UiState.Preview, true, false) {
        @Override
        public GameMode next(boolean gameEnded) {
            return gameEnded ? Ending : Simulation;
        }
    },
    Simulation(UiState.Simulation, true, false) {
        @Override
        public GameMode next(boolean gameEnded) {
            return gameEnded ? Ending : SimulationEnd;
        }
    },
    SimulationEnd(UiState.Simulation, true, false) {
        @Override
        public GameMode next(boolean gameEnded) {
            return gameEnded ? Ending : WaitForAction;
        }
    },
    WaitForAction(UiState.Preview, true, false) {
        @Override
        public GameMode next(boolean gameEnded) {
            return gameEnded ? Ending : Action;
        }
    },
    Ending(UiState.Simulation, false, true) {
        @Override
        public GameMode next(boolean gameEnded) {
            return GameOver;
        }
    },GameOver(UiState.Simulation, false, true) {
        @Override
        public GameMode next(boolean gameEnded) {
            // The last phase. Callers must stop advancing once they get null.
            return null;
        }
    };

    GameMode(UiState uiState, boolean supportsPlayerLeave, boolean ending) {
        this.uiState = uiState;
        this.supportsPlayerLeave = supportsPlayerLeave;
        this.ending = ending;
    }

    public abstract GameMode next(boolean gameEnded);

    public final UiState uiState;
    public final boolean supportsPlayerLeave;
    public final boolean ending;
}
