/*
 * Square grid of tap targets that lets the player choose a board cell. init builds gridSize by
 * gridSize Button actors sized from the group's current width. show fades in the buttons whose
 * cell index is not in the disabled list. A touch passes the Button to the Listener, then plays
 * the select animation on it while every other button fades out. Columns are mirrored, so the
 * leftmost column reports selectionX gridSize-1. The expected call order is init, then
 * setDisabledPositions, then show; cancel hides every button.
 */
package galrora.screens.game.ui;

import galrora.App;
import galrora.screens.game.stage.BoardData;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import galmetia.GroupExt;
import galmetia.SpriteActor;
import galmetia.TouchListener;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class PositionGrid extends GroupExt
{
    private final App app;
    private final Listener listener;
    private final Array<Button> buttons = new Array();

    /**
     * Supplies gridSize for layout in init and for the cell index computed in show.
     */
    private BoardData board;
    /**
     * Row-major cell indices (gridSize*y + x) that show leaves invisible.
     */
    private IntArray disabledPositions;
    /**
     * Edge length of one cell, set by init from the group's width.
     */
    private float tileSize;

    public PositionGrid(App app, Listener listener)
    {
        this.app = app;
        this.listener = listener;

        setTransform( false );
        setTouchable( Touchable.childrenOnly );
    }

    /**
     * Centre X of the column whose selectionX is x, counted from the right edge. Example: width
     * 300 and gridSize 3 give tileSize 100, and x 0 yields 300-100-0+50 = 250, the centre of the
     * rightmost button.
     */
    public float getMiddlePointX( int x )
    {
        return getWidth() - tileSize - tileSize * x + tileSize / 2;
    }

    /**
     * Centre Y of row y, counted from the bottom; with tileSize 100, y 1 gives 150.
     */
    public float getMiddlePointY( int y )
    {
        return tileSize * y + tileSize / 2;
    }

    public void init( BoardData board )
    {
        this.board = board;

        // Old buttons are detached from the group before the list is cleared, so a second init
        // does not stack a second grid.
        for( Button button : buttons )
        {
            button.remove();
        }
        buttons.clear();

        // tileSize comes from the width at call time, so the group must be sized before init;
        // height is never read, so the grid is laid out square.
        tileSize = getWidth() / board.gridSize;

        for( int iy = 0; iy < board.gridSize; iy++ )
        {
            for( int ix = 0; ix < board.gridSize; ix++ )
            {
                // Screen column ix maps to selectionX gridSize-ix-1, e.g. with gridSize 3 the
                // column at ix 0 reports 2.
                Button button = new Button( board.gridSize - ix - 1, iy );
                button.setSize( tileSize * 1.0f, tileSize * 1.0f );
                button.setOrigin( button.getWidth() / 2, button.getHeight() / 2 );
                // Because the button width equals tileSize, this comes to (ix*tileSize,
                // iy*tileSize); the general form centres the button in its cell for any button
                // size.
                button.setPosition( ix * tileSize + tileSize / 2 - button.getWidth() / 2, iy * tileSize + tileSize / 2 - button.getHeight() / 2 );
                // New buttons start transparent and untouchable until show.
                button.setToSetupPose();

                buttons.add( button );
                addActor( button );
            }
        }
    }

    public void setDisabledPositions( IntArray disabledPositions )
    {
        this.disabledPositions = disabledPositions;
    }

    public void show()
    {
        int buttonX;
        int buttonY;
        int buttonPosition;

        Button button;
        for( int i = 0; i < buttons.size; i++ )
        {
            button = buttons.get( i );

            buttonX = button.selectionX;
            buttonY = button.selectionY;
            // Row-major index in the same form as disabledPositions; gridSize 3, x 2, y 1 gives 5.
            buttonPosition = board.gridSize * buttonY + buttonX;

            // Dropping running actions and resetting the pose first restarts buttons left mid-hide
            // or mid-select from alpha 0, so disabled cells simply stay invisible.
            button.clearActions();
            button.setToSetupPose();

            if( !disabledPositions.contains( buttonPosition ) )
            {
                button.show();
            }
        }
    }

    public void cancel()
    {
        Button button;
        for( int i = 0; i < buttons.size; i++ )
        {
            button = buttons.get( i );
            button.hide();
        }
    }

    /**
     * Called from a button's touch handler after the listener has run.
     */
    private void select( Button selectedButton )
    {
        Button button;
        for( int i = 0; i < buttons.size; i++ )
        {
            button = buttons.get( i );
            if( button == selectedButton )
            {
                button.select();
            }
            else
            {
                button.hide();
            }
        }
    }

    public interface Listener
    {
        /**
         * Receives the touched button before the grid plays its selection animation; getSelectionX
         * and getSelectionY give the cell.
         */
        void onPositionTouched( Button button );
    }

    public final class Button extends SpriteActor
    {
        /**
         * Board coordinates this button reports, already mirrored horizontally.
         */
        private final int selectionX;
        private final int selectionY;

        public Button( int x, int y )
        {
            selectionX = x;
            selectionY = y;

            setRegion( app.assets().selectTileRegion );

            // Origin at the centre so the scale-up in select grows around the tile's middle.
            setOrigin( getWidth() / 2, getHeight() / 2 );

            addListener( new TouchListener() {
                @Override
                public void touched()
                {
                    listener.onPositionTouched( Button.this );
                    PositionGrid.this.select( Button.this );
                }
            } );
        }

        public int getSelectionX()
        {
            return selectionX;
        }

        public int getSelectionY()
        {
            return selectionY;
        }

        /**
         * Baseline state: full size, fully transparent and not touchable.
         */
        public void setToSetupPose()
        {
            setScale( 1.0f, 1.0f );
            getColor().a = 0.0f;

            setTouchable( Touchable.disabled );
        }

        public void show()
        {
            clearActions();

            // Touch is enabled only after the 0.5 s fade-in ends. Alpha then pulses to 0 and back
            // over 1 s each way, with no end until clearActions.
            addStep( Steps.sequence(
                    ActorSteps.alphaTo( 1.0f, 0.5f, Interpolation.circleOut ),
                    ActorSteps.touchable( Touchable.enabled ),
                    Steps.repeat(
                            Steps.sequence(
                                    ActorSteps.alphaTo( 0.0f, 1.0f ),
                                    ActorSteps.alphaTo( 1.0f, 1.0f )
                            )
                    ) ) );
        }

        public void hide()
        {
            clearActions();

            // Touch goes off at once rather than after the 0.3 s fade, so a fading tile cannot be
            // picked.
            setTouchable( Touchable.disabled );

            addStep( ActorSteps.alphaTo( 0.0f, 0.3f, Interpolation.circleOut ) );
        }

        public void select()
        {
            clearActions();

            setTouchable( Touchable.disabled );

            // Grows to twice its size while fading out over 0.5 s, marking the chosen cell.
            addStep( Steps.parallel(
                    ActorSteps.alphaTo( 0.0f, 0.5f, Interpolation.circleOut ),
                    ActorSteps.scaleTo( 2.0f, 2.0f, 0.5f, Interpolation.circleOut )
            ) );
        }
    }
}
