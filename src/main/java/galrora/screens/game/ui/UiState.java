/*
 * Labels the phases a game screen's user interface can be in.
 */
package galrora.screens.game.ui;

public enum  UiState
{
    Countdown,
    Action,
    TickingAction,
    Simulation,
    Spectation,
    Preview,
}
