/*
 * Places an object of a given size on a tile. X is always centred on the tile, while each constant
 * picks its own Y: a quarter, half or three quarters up the tile, minus 30% of the object height.
 * resolve picks the constant for a player.
 */
package galrora.screens.game.render;

import galrora.screens.game.player.Player;

import com.badlogic.gdx.utils.Array;

public enum TileAlign
{
    Bottom()
    {
        @Override public float alignY(float tileY, float tileH, float objH)
        {
            // Example: tileY 0, tileH 100 and objH 50 give 25 - 15 = 10. Top gives 75 - 15 = 60,
            // and Center gives 50 - 15 = 35.
            return tileY + tileH / 4f - objH * 0.3f;
        }
    },

    Top()
    {
        @Override public float alignY(float tileY, float tileH, float objH)
        {
            return tileY + tileH / 4 * 3f - objH * 0.3f;
        }
    },

    Center()
    {
        @Override public float alignY(float tileY, float tileH, float objH)
        {
            return tileY + tileH / 2f - objH * 0.3f;
        }
    };

    //---------------------------------------------------------------------

    public static TileAlign resolve(Player thisPlayer, Array<Player> reversePlayers)
    {
        // With two or more players in the list, the first one gets Top and every other gets
        // Bottom. With zero or one player, Center is used.
        return reversePlayers.size > 1 ? reversePlayers.get(0) == thisPlayer ? Top : Bottom : Center;
    }

    //---------------------------------------------------------------------

    public abstract float alignY(float tileY, float tileH, float objH);

    public float alignX(float tileX, float tileW, float objW)
    {
        return tileX + tileW / 2f - objW / 2f;
    }

    //---------------------------------------------------------------------

}
