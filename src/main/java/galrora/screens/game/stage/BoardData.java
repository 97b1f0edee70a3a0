/*
 * Holds a generated board: its grid size, one region per cell in row-major order, that region's
 * index into the tile set, and player cells as flattened indices. The arrays are stored as given,
 * not copied.
 */
package galrora.screens.game.stage;

import galmetia.resources.TextureRegionExt;

public final class BoardData
{
    //---------------------------------------------------------------------

    public final int gridSize;
    public final TextureRegionExt[] tileRegions;
    public final int[] regionIndexes;
    public final int[] playerPositions;

    //---------------------------------------------------------------------

    public BoardData(int gridSize, TextureRegionExt[] tileRegions, int[] regionIndexes, int[] playerPositions)
    {
        this.gridSize = gridSize;
        this.tileRegions = tileRegions;
        this.regionIndexes = regionIndexes;
        this.playerPositions = playerPositions;
    }

    //---------------------------------------------------------------------

}
