/*
 * Carries one round's actions in a fixed array of Config.ActionAmount slots, where null marks an
 * empty slot; reset clears every slot.
 */
package galrora.screens.game.messages;

import galrora.Config;
import galrora.screens.game.player.actions.BaseAction;

public final class PlayerActionsMessage extends BaseMessage
{
    public final BaseAction[] actions = new BaseAction[Config.ActionAmount];

    @Override
    public void reset()
    {
        super.reset();

        for (int i = 0; i < actions.length; i++)
        {
            actions[i] = null;
        }
    }
}
