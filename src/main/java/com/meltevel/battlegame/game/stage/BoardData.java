package com.meltevel.battlegame.game.stage;

import com.meltevel.utils.TextureRegionExt;

/**
 * Data describing a generated board.
 */

public final class BoardData {
    /// size of the board
    public final int gridSize;
    /// each tiles have its own region
    public final TextureRegionExt[] tileRegions;
    /// index of each tile's region
    public final int[] regionIndexes;
    /// player begin position
    public final int[] playerPositions;

    /**
     * Arrays are stored as given, not copied; regionIndexes and tileRegions hold gridSize *
     * gridSize entries in row-major order.
     */
    public BoardData(final int gridSize,
                     final TextureRegionExt[] tileRegions,
                     final int[] regionIndexes,
                     final int[] playerPositions) {
        this.gridSize = gridSize;
        this.tileRegions = tileRegions;
        this.regionIndexes = regionIndexes;
        this.playerPositions = playerPositions;
    }
}
