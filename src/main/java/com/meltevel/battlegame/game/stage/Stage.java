/*
 * Holds two boards, one per Side, each a row-major list of gridSize² tiles built from the same
 * BoardData; init must run before getTile or updates, and tiles are recycled through a pool
 * between inits.
 */
package com.meltevel.battlegame.game.stage;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.game.player.Side;

public final class Stage {
    private BoardData boardData;
    private final Array<Tile> leftTiles = new Array<>();
    private final Array<Tile> rightTiles = new Array<>();
    private final Pool<Tile> tilePool = new Pool<Tile>() {
        protected Tile newObject() {
            return new Tile();
        }
    };


    /**
     * Tile is not Poolable, so freed tiles keep their old state until Tile.init overwrites it.
     */
    private void resetTiles(final Array<Tile> tiles) {
        for (int i = 0; i < tiles.size; i++) {
            tilePool.free(tiles.get(i));
        }
        tiles.clear();
    }

    private void populateTiles(final Array<Tile> tiles) {
        final int gridSize = boardData.gridSize;
        tiles.ensureCapacity(gridSize * gridSize);
        for (int iy = 0; iy < gridSize; iy++) {
            for (int ix = 0; ix < gridSize; ix++) {
                Tile tile = tilePool.obtain();
                // Both sides read the same region array, so they look identical; index iy ×
                // gridSize + ix matches getTile.
                tile.init(boardData.tileRegions[iy * gridSize + ix]);
                tiles.add(tile);
            }
        }
    }



    public void init(final BoardData boardData)
    {
        this.boardData = boardData;
        System.out.println("STAGE: init");

        // Both sides are freed before either is filled, so new tiles come from the pool instead of
        // fresh allocations.
        resetTiles(leftTiles);
        resetTiles(rightTiles);
        populateTiles(leftTiles);
        populateTiles(rightTiles);
    }

    public void updateTiles(final float delta)
    {
        updateTiles(leftTiles, delta);
        updateTiles(rightTiles, delta);
    }

    private void updateTiles(final Array<Tile> tiles, final float delta)
    {
        for (int i = 0; i < tiles.size; i++)
        {
            tiles.get(i).update(delta);
        }
    }

    /**
     * x is the column and y the row; with gridSize 5, (2, 3) maps to 17, and an x past the row
     * edge lands on the next row.
     */
    public Tile getTile(final int x, final int y, final Side side) {
        final int position = boardData.gridSize * y + x;
        return side == Side.Left ? leftTiles.get(position) : rightTiles.get(position);
    }

    public BoardData getBoardData() {
        return boardData;
    }

    public Array<Tile> getLeftTiles() {
        return leftTiles;
    }

    public Array<Tile> getRightTiles() {
        return rightTiles;
    }
}
