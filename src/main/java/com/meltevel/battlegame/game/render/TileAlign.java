/*
 * Places an object over a board tile: resolve picks a vertical anchor from the player layout,
 * alignX centers horizontally and each constant's alignY sets the height.
 */
package com.meltevel.battlegame.game.render;

import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.game.player.Player;

public enum TileAlign {
    Bottom {
        public float alignY(final float tileY, final float tileHeight, final float objectHeight) {
            return tileY + (tileHeight / 4f) - (objectHeight * 0.3f);
        }
    },
    Top {
        public float alignY(final float tileY, final float tileHeight, final float objectHeight) {
            return tileY + (tileHeight / 4f * 3f) - (objectHeight * 0.3f);
        }
    },
    Center {
        public float alignY(final float tileY, final float tileHeight, final float objectHeight) {
            return tileY + (tileHeight / 2) - (objectHeight * 0.3f);
        }
    };

    /**
     * With two or more players the first in the list gets Top and every other player Bottom; a
     * single player gets Center.
     */
    public static TileAlign resolve(final Player currentPlayer, final Array<Player> players)
    {
        if (players.size > 1)
        {
            return (players.get(0) == currentPlayer ? Top : Bottom);
        }
        else
        {
            return Center;
        }
    }



    public float alignX(final float tileX, final float tileWidth, final float objectWidth)
    {
        return tileX + tileWidth / 2 - objectWidth / 2;
    }



    /**
     * Each anchor is a fraction of tile height minus 30% of object height; tileY 100, tile 40,
     * object 20 gives Bottom 104, Center 114, Top 124.
     */
    public abstract float alignY(final float tileY, final float tileHeight, final float objectHeight);
}
