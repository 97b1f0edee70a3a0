/*
 * Builds a random board: 4×4 for two players and 5×5 for any other count. Each cell gets a random
 * tile from the asset tile list. The board also gets fixed player cells, written as row * gridSize
 * + column.
 */
package galrora.screens.game.stage;

import galrora.App;
import galrora.screens.game.RandomGenerator;

import galmetia.resources.TextureRegionExt;

public final class BoardFactory
{
    public static BoardData createDefault(App app, int playersCount, RandomGenerator rng)
    {
        final int gridSize = playersCount == 2 ? 4 : 5;
        final TextureRegionExt[] tileRegions = new TextureRegionExt[gridSize * gridSize];
        final int[] regionsIndexes = new int[gridSize * gridSize];
        for (int i = 0; i < tileRegions.length; i++)
        {
            // The random index is kept in regionsIndexes next to the region it selects, so both
            // arrays describe the same cell.
            regionsIndexes[i] = rng.generateInt(app.assets().tiles.length - 1);
            tileRegions[i] = app.assets().tiles[regionsIndexes[i]];
        }

        // For gridSize 5 these are 6, 8, 16 and 18. For two players the grid is 4, and the first
        // two entries are replaced with 1*4+2 = 6 and 2*4+2 = 10.
        final int[] playerPositions = new int[] {
                1 * gridSize + 1,
                1 * gridSize + 3,
                3 * gridSize + 1,
                3 * gridSize + 3 };

        if (playersCount == 2)
        {
            playerPositions[0] = 1 * gridSize + 2;
            playerPositions[1] = 2 * gridSize + 2;
        }

        return new BoardData(gridSize, tileRegions, regionsIndexes, playerPositions);
    }
}
