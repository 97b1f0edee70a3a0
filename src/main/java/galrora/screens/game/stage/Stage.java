/*
 * Keeps two grids of tiles, left and right, built from the same BoardData and drawn from one
 * shared pool. init must come before getTile or updateTiles, since both read boardData. init
 * returns the old tiles to the pool and refills both sides in row-major order. That order is why
 * getTile can index by y * gridSize + x.
 */
package galrora.screens.game.stage;

import galrora.screens.game.player.Side;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public final class Stage
{
    //---------------------------------------------------------------------

    private final Array<Tile> leftTiles = new Array<>();
    private final Array<Tile> rightTiles = new Array<>();
    /**
     * Tiles are reused across init calls. Tile.init resets a pooled tile's state when it is
     * obtained.
     */
    private final Pool<Tile> tilePool = new Pool<Tile>() {
        @Override protected Tile newObject()
        {
            return new Tile();
        }
    };

    private BoardData boardData;

    //---------------------------------------------------------------------

    private void resetTiles(Array<Tile> tiles)
    {
        for (int i = 0; i < tiles.size; i++)
        {
            tilePool.free(tiles.get(i));
        }
        // Clearing after freeing leaves no array entry pointing at a tile that the pool may hand
        // out again.
        tiles.clear();
    }

    //---------------------------------------------------------------------

    private void populateTiles(Array<Tile> tiles)
    {
        final int gridSize = boardData.gridSize;
        // Reserves room for every cell up front, so the loop that follows does not regrow the
        // array.
        tiles.ensureCapacity(gridSize * gridSize);
        for (int iy = 0; iy < gridSize; iy++)
        {
            for (int ix = 0; ix < gridSize; ix++)
            {
                Tile tile = tilePool.obtain();
                tile.init(boardData.tileRegions[iy * gridSize + ix]);
                tiles.add(tile);
            }
        }
    }

    //---------------------------------------------------------------------

    public void init(BoardData boardData)
    {
        this.boardData = boardData;
        System.out.println("STAGE: init");
        resetTiles(leftTiles);
        resetTiles(rightTiles);
        // Both sides receive the same region for each cell but separate Tile objects, so item
        // state is kept per side.
        populateTiles(leftTiles);
        populateTiles(rightTiles);
    }

    //---------------------------------------------------------------------

    public void updateTiles(float delta)
    {
        updateTiles(leftTiles, delta);
        updateTiles(rightTiles, delta);
    }

    //---------------------------------------------------------------------

    private void updateTiles(Array<Tile> tiles, float delta)
    {
        for (int i = 0; i < tiles.size; i++)
        {
            tiles.get(i).update(delta);
        }
    }

    //---------------------------------------------------------------------

    public Tile getTile(int x, int y, Side side)
    {
        // Example: gridSize 4 with x=1 and y=2 gives index 9.
        final int position = boardData.gridSize * y + x;
        // Any side other than Left reads the right grid.
        return side == Side.Left ? leftTiles.get(position) : rightTiles.get(position);
    }

    //---------------------------------------------------------------------

    public BoardData getBoardData()
    {
        return boardData;
    }

    /**
     * Returns the live array, so callers see tiles replaced on the next init.
     */
    public Array<Tile> getLeftTiles()
    {
        return leftTiles;
    }

    public Array<Tile> getRightTiles()
    {
        return rightTiles;
    }

    //---------------------------------------------------------------------

}
