/*
 * States the game UI can be in, including countdown and preview.
 */
package com.meltevel.battlegame.game.ui;

public enum UiState
{
    Countdown,
    Action,
    TickingAction,
    Simulation,
    Spectation,

    Preview
}
