/*
 * Builds the starting BoardData: a square grid of randomly chosen tile textures plus starting cell
 * indexes for players, with side 4 for exactly two players and 5 otherwise.
 */
package com.meltevel.battlegame.game.stage;

import com.badlogic.gdx.math.MathUtils;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.RandomGenerator;
import com.meltevel.utils.TextureRegionExt;

public final class BoardFactory {
    @Deprecated
    public static int getGridSizeForPlayerCount(final int playerCount) {
        return playerCount == 2 ? 4 : 5;
    }

    /**
     * MathUtils.random has inclusive bounds, so every texture in the gameplay tiles array can be
     * picked.
     */
    @Deprecated
    public static BoardData createDefault(final App app, final int playerCount) {
        final int gridSize = getGridSizeForPlayerCount(playerCount);
        final TextureRegionExt[] tileRegions = new TextureRegionExt[gridSize * gridSize];
        final int[] regionIndexes = new int[gridSize * gridSize];
        for (int i = 0; i < tileRegions.length; i++) {
            regionIndexes[i] = MathUtils.random(0, app.getAssets().gameplay.tiles.length - 1);
            tileRegions[i] = app.getAssets().gameplay.tiles[regionIndexes[i]];
        }
        // Cells are row-major (row × gridSize + column); side 5 gives 7, 12, 17 and 22 inside 25
        // cells, while two players on side 4 get 6 and 10.
        final int[] playerPositions = new int[]{
                gridSize * 1 + 2, gridSize * 2 + 2, gridSize * 3 + 2, gridSize * 4 + 2
        };
        if (playerCount == 2) {
            playerPositions[0] = gridSize * 1 + 2;
            playerPositions[1] = gridSize * 2 + 2;
        }
        return new BoardData(gridSize, tileRegions, regionIndexes, playerPositions);
    }

    public static BoardData createDefault(final App app, final int playerCount, final RandomGenerator random) {
        int gridSize;
        if (playerCount == 2) {
            gridSize = 4;
        } else {
            gridSize = 5;
        }
        final TextureRegionExt[] tileRegions = new TextureRegionExt[gridSize * gridSize];
        final int[] regionIndexes = new int[gridSize * gridSize];
        for (int i = 0; i < tileRegions.length; i++) {
            // Draws from the supplied RandomGenerator instead of MathUtils, so the layout follows
            // that generator's state.
            regionIndexes[i] = random.generateInt(app.getAssets().gameplay.tiles.length - 1);
            tileRegions[i] = app.getAssets().gameplay.tiles[regionIndexes[i]];
        }
        // With side 5 the starts are 6, 8, 16 and 18, symmetric around center cell 12; two players
        // overwrite the first two with 6 and 10.
        final int[] playerPositions = new int[]{
                gridSize * 1 + 1, gridSize * 1 + 3, gridSize * 3 + 1, gridSize * 3 + 3
        };
        if (playerCount == 2) {
            playerPositions[0] = gridSize * 1 + 2;
            playerPositions[1] = gridSize * 2 + 2;
        }
        return new BoardData(gridSize, tileRegions, regionIndexes, playerPositions);
    }
}
