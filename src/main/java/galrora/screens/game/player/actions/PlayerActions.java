/*
 * Groups a player with up to three actions; unused slots stay null.
 */
package galrora.screens.game.player.actions;

import galrora.Config;
import galrora.screens.game.player.Player;

public final class PlayerActions {

    public Player player;
    public BaseAction[] actions = new BaseAction[Config.ActionAmount];
}
