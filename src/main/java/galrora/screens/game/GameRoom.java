/*
 * Holds the Stage and the player list for a match and puts players on their start cells. It
 * answers the grid queries play needs: the first occupied or blocked column on a row, and which
 * living players stand on a cell or along a row. The queries that return Array<Player> reuse one
 * scratch array, so each call clears the previous result. Callers must copy it before the next
 * query. init must run before any query, because players is null until then.
 */
package galrora.screens.game;

import galrora.screens.game.player.Player;
import galrora.screens.game.player.Side;
import galrora.screens.game.stage.Stage;
import galrora.screens.game.stage.Tile;

import com.badlogic.gdx.utils.Array;

public final class GameRoom {
    private final Stage stage;
    public final boolean emulatedMode;

    private Array<Player> players;
    private final Array<Player> tmpFetchArray = new Array<Player>();

    public GameRoom(boolean emulatedMode) {
        this.stage = new Stage();
        this.emulatedMode = emulatedMode;
    }

    /**
     * Player i gets entry i of playerPositions, a flat index y * gridSize + x. With gridSize 4,
     * position 9 gives x 1 and y 2.
     */
    public void init(Array<Player> players) {
        this.players = players;
        for (int i = 0; i < players.size; i++) {
            final int position = stage.getBoardData().playerPositions[i];
            final int playerX = position % stage.getBoardData().gridSize;
            final int playerY = position / stage.getBoardData().gridSize;
            final Player player = players.get(i);
            player.setPosition(playerX, playerY);
        }
    }

    /**
     * Scans the row from the last column down to 0. Returns the first column that holds a living
     * player on that side, or a blocker item when ignoreTile is true. Returns -1 if there is none.
     */
    public int castRay(Side side, int y, boolean ignoreTile) {
        final int gridSize = stage.getBoardData().gridSize;
        for (int x = gridSize - 1; x >= 0; x--) {
            final Tile tile = stage.getTile(x, y, side);
            if ((ignoreTile && tile.getItem().blocker) ||
                    containsPlayersAt(x, y, side)) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Walks from x toward 0, stopping before stopX. With x 5 and dst 2, it checks columns 5 and 4.
     * A dst of -1, or a range that runs past 0, walks to column 0. On a blocker tile, a true
     * ignoreTile ends the walk, while false only skips that cell.
     */
    public Array<Player> fetchPlayersInSight(int x, int dst, int y, Side side, boolean ignoreTile) {
        tmpFetchArray.clear();
        int stopX = x - dst;
        if (stopX < 0 || dst == -1) stopX = -1;
        for (int ii = x; ii != stopX; ii--) {
            if (stage.getTile(ii, y, side).getItem().blocker) {
                if (ignoreTile) break;
                else continue;
            }
            for (int i = 0; i < players.size; i++) {
                final Player player = players.get(i);
                if (player.isDead() || player.getLocalSide() != side) continue;
                if (player.getX() == ii && player.getY() == y) {
                    tmpFetchArray.add(player);
                }
            }
        }
        return tmpFetchArray;
    }

    public boolean containsPlayersAt(int x, int y, Side side) {
        for (int i = 0; i < players.size; i++) {
            final Player player = players.get(i);
            if (player.isDead() || side != player.getLocalSide()) continue;
            if (player.getX() == x && player.getY() == y) return true;
        }
        return false;
    }

    /**
     * When ignoreMovement is true, players are matched by the cell they are moving to, not the
     * cell they stand on.
     */
    public Array<Player> fetchPlayersAt(int x, int y, Side side, boolean ignoreMovement) {
        tmpFetchArray.clear();
        if (ignoreMovement) {
            for (int i = 0; i < players.size; i++) {
                final Player player = players.get(i);
                if (player.isDead() || side != player.getLocalSide()) continue;
                if (player.getTargetX() == x && player.getTargetY() == y) {
                    tmpFetchArray.add(player);
                }
            }
        } else {
            for (int i = 0; i < players.size; i++) {
                final Player player = players.get(i);
                if (player.isDead() || side != player.getLocalSide()) continue;
                if (player.getX() == x && player.getY() == y) {
                    tmpFetchArray.add(player);
                }
            }
        }
        return tmpFetchArray;
    }

    public Stage getStage() {
        return stage;
    }

    public Array<Player> getPlayers() {
        return players;
    }
}
