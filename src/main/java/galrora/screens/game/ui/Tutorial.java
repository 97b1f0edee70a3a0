/*
 * Five-slide overlay that walks a new player through the game screen and then moves on to the
 * armory. tutorial1 is called from outside with the round settings and shows the first slide. Each
 * tap on the next button plays a click and advances tutorialIndex, calling tutorial2 through
 * tutorial5; the fifth tap saves the tutorial-shown flag and fades to ArmoryScreen. Every slide
 * runs the same steps: set and pack the text, hide all images, then show and place the images it
 * needs over elements fetched from GameUiImpl. It then puts the button under the text and fits the
 * dark overlay around both with alignOverlay.
 */
package galrora.screens.game.ui;

import galrora.App;
import galrora.items.Gun;
import galrora.multiplayer.GamesInterface;
import galrora.screens.ArmoryScreen;
import galrora.screens.BaseScreen;
import galrora.screens.game.player.actions.MovementAction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.ScreenManager;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.TouchListener;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class Tutorial extends GroupExt
{
    private final App app;
    private final GameUiImpl ui;

    /**
     * Black panel at 90% alpha that alignOverlay sizes to sit behind the text and the button.
     */
    private final SpriteActor overlay = new SpriteActor();
    private final LabelExt tutorialText;
    private final SpriteActor tutorialButton = new SpriteActor();
    /**
     * Reusable highlight images; each slide gives them new regions and positions, so what each one
     * shows changes from slide to slide.
     */
    private final SpriteActor tutorialImage1 = new SpriteActor();
    private final SpriteActor tutorialImage2 = new SpriteActor();
    private final SpriteActor tutorialImage3 = new SpriteActor();
    private final SpriteActor tutorialImage4 = new SpriteActor();
    private final SpriteActor tutorialImage5 = new SpriteActor();
    private final SpriteActor tutorialImage6 = new SpriteActor();
    /**
     * Animated pointer driven only by tutorial4 and hidden on the other slides.
     */
    private final SpriteActor tutorialHand = new SpriteActor();

    /**
     * Round settings kept from tutorial1 only to be passed into ArmoryScreen.ScreenData at the
     * end.
     */
    private GamesInterface.MatchMode matchMode;
    private boolean online;
    private boolean randomPlayers;
    private Gun playerGun;

    /**
     * Counts taps on the next button; 0 while slide one is up, 1 for slide two, and so on.
     */
    private int tutorialIndex;
    /**
     * Vertical offset applied to elements on the movement grid, both for the glow images in
     * tutorial1 and for the hand's target in tutorial4.
     */
    private float slideSize;


    public Tutorial( App app, GameUiImpl ui )
    {
        this.app = app;
        this.ui = ui;

        overlay.setRegion( app.assets().blockRegion );
        overlay.setColor( 0.0f, 0.0f, 0.0f, 0.9f );

        tutorialText = new LabelExt( "", new Label.LabelStyle( app.assets().smallFont, new Color( 1, 1, 1, 1 ) ) );
        tutorialText.setAlignment( Align.center, Align.center );
        tutorialText.setFontScale( 0.6f );
        tutorialText.setCustomPackingEnabled( false );

        tutorialHand.setRegion( app.assets().clickRegion );

        setTransform( false );

        // Scene2d draws children in the order they are added. The hand and images 1-3 are
        // therefore drawn under the overlay, while images 4-6, the text and the button are drawn
        // over it.
        addActor( tutorialHand );
        addActor( tutorialImage1 );
        addActor( tutorialImage2 );
        addActor( tutorialImage3 );
        addActor( overlay );
        addActor( tutorialImage4 );
        addActor( tutorialImage5 );
        addActor( tutorialImage6 );
        addActor( tutorialText );
        addActor( tutorialButton );

        // Every child except the overlay and the button has touch disabled, and the group passes
        // touches only to its children, so taps on the text, images or hand do nothing.
        tutorialText.setTouchable( Touchable.disabled );
        tutorialImage1.setTouchable( Touchable.disabled );
        tutorialImage2.setTouchable( Touchable.disabled );
        tutorialImage3.setTouchable( Touchable.disabled );
        tutorialImage4.setTouchable( Touchable.disabled );
        tutorialImage5.setTouchable( Touchable.disabled );
        tutorialImage6.setTouchable( Touchable.disabled );
        tutorialHand.setTouchable( Touchable.disabled );

        setTouchable( Touchable.childrenOnly );

        tutorialButton.addListener( new TouchListener() {
            @Override
            public void touched()
            {
                app.audioPlayer().playClick();

                // Incremented before the switch, so the first tap moves from 0 to 1 and shows
                // slide two; taps after the fifth match no case and do nothing more.
                tutorialIndex++;

                switch( tutorialIndex )
                {
                    case 1:
                        tutorial2();
                        break;
                    case 2:
                        tutorial3();
                        break;
                    case 3:
                        tutorial4();
                        break;
                    case 4:
                        tutorial5();
                        break;
                    case 5:
                        // The flag is stored and saved before the fade starts, while the screen
                        // change itself waits inside the fadeOut callback.
                        app.userData().setTutorialShown( true );
                        app.userData().save();

                        app.getGameScreen().fadeOut( new Runnable() {
                            @Override
                            public void run()
                            {
                                ScreenManager manager = app.screenManager();
                                manager.changeTo( ArmoryScreen.class, new ArmoryScreen.ScreenData( BaseScreen.ScreenTransition.Fade, matchMode, online, randomPlayers ) );
                            }
                        } );

                        break;
                }
            }
        } );
    }

    public void tutorial1( Gun playerGun, float slideSize, GamesInterface.MatchMode matchMode, boolean online, boolean randomPlayers )
    {
        // Resetting the counter means a second call restarts the sequence from slide one.
        this.tutorialIndex = 0;
        this.playerGun = playerGun;
        this.slideSize = slideSize;
        this.matchMode = matchMode;
        this.online = online;
        this.randomPlayers = randomPlayers;

        tutorialText.setText( "These are your options for movement" );
        tutorialText.pack();

        // Stops any hand animation left over from an earlier run.
        tutorialHand.clearActions();
        tutorialHand.setVisible( false );

        turnOffImages();
        activateImage( tutorialImage1, app.assets().selectTileGlowRegion );
        activateImage( tutorialImage2, app.assets().selectTileGlowRegion );
        activateImage( tutorialImage3, app.assets().selectTileGlowRegion );
        activateImage( tutorialImage4, app.assets().selectTileGlowRegion );

        MovementGrid movementGrid = ui.getMovementGrid();
        // Ratio of the glow texture's height to the plain tile texture's height. Multiplied by a
        // grid button's height, it sizes the glow to surround the tile in the same proportion as
        // the textures. Example: glow 120 px, tile 100 px and button 80 give a glow of 96.
        float imageScale = app.assets().selectTileGlowRegion.getHeight() / app.assets().selectTileRegion.getHeight();

        float imageSize = movementGrid.getButton( 0 ).getHeight() * imageScale;

        tutorialImage1.setSize( imageSize, imageSize );
        tutorialImage2.setSize( imageSize, imageSize );
        tutorialImage3.setSize( imageSize, imageSize );
        tutorialImage4.setSize( imageSize, imageSize );

        // The movement grid is passed as parent because its buttons' coordinates are local to the
        // grid; alignToCenter adds the grid's position.
        alignToCenter( movementGrid, movementGrid.getButton( 0 ), tutorialImage1 );
        alignToCenter( movementGrid, movementGrid.getButton( 1 ), tutorialImage2 );
        alignToCenter( movementGrid, movementGrid.getButton( 2 ), tutorialImage3 );
        alignToCenter( movementGrid, movementGrid.getButton( 3 ), tutorialImage4 );

        // Shifted down by slideSize, the same offset tutorial4 subtracts from the hand's target on
        // the grid.
        tutorialImage1.moveBy( 0.0f, -slideSize );
        tutorialImage2.moveBy( 0.0f, -slideSize );
        tutorialImage3.moveBy( 0.0f, -slideSize );
        tutorialImage4.moveBy( 0.0f, -slideSize );

        tutorialButton.setRegion( app.assets().tutorialNextButtonENRegion );

        // Text is centred in the group; the button is centred below it with a Space.height(2) gap.
        tutorialText.setPosition( getWidth() * 0.5f - tutorialText.getWidth() / 2, getHeight() * 0.5f - tutorialText.getHeight() / 2 );
        tutorialButton.setPosition( tutorialText.getX() + tutorialText.getWidth() / 2 - tutorialButton.getWidth() / 2, tutorialText.getY() - tutorialButton.getHeight() - Space.height( 2.00f ) );

        alignOverlay();
    }

    public void tutorial2()
    {
        // The wording depends on whether the gun can be used more than once per round.
        if( playerGun.quantity > 1 )
        {
            tutorialText.setText( "This is your gun. The '+' sign means that you can use it\ntwice per round." );
        }
        else
        {
            tutorialText.setText( "This is your gun. You can use it once per round." );
        }

        tutorialText.pack();

        turnOffImages();
        activateImage( tutorialImage1, app.assets().tutorialActionGlowRegion );

        // With a null parent, the choice button's position is used as is, so it must share this
        // group's coordinate space.
        alignToCenter( null, ui.getChoiceButton( 0 ), tutorialImage1 );

        // The text goes below the glow rather than in the middle, keeping the highlighted gun
        // uncovered.
        tutorialText.setPosition( getWidth() * 0.5f - tutorialText.getWidth() / 2, tutorialImage1.getY() - tutorialText.getHeight() - Space.height( 2.00f ) );
        tutorialButton.setPosition( tutorialText.getX() + tutorialText.getWidth() / 2 - tutorialButton.getWidth() / 2, tutorialText.getY() - tutorialButton.getHeight() - Space.height( 2.00f ) );

        alignOverlay();
    }

    public void tutorial3()
    {
        tutorialText.setText( "These are your power-ups. Unlike your gun, they will be gone\nafter you use them. You can get more by picking up\nmushrooms or buying the power-ups in the shop." );
        tutorialText.pack();

        turnOffImages();
        activateImage( tutorialImage1, app.assets().tutorialActionGlowRegion );
        activateImage( tutorialImage2, app.assets().tutorialActionGlowRegion );
        activateImage( tutorialImage3, app.assets().tutorialActionGlowRegion );
        // Images 4 and 5 are not resized here; they show the power icon and the shop button as a
        // pair under the text.
        activateImage( tutorialImage4, app.assets().powerIconRegion );
        activateImage( tutorialImage5, app.assets().shopButtonRegion );

        alignToCenter( null, ui.getChoiceButton( 1 ), tutorialImage1 );
        alignToCenter( null, ui.getChoiceButton( 2 ), tutorialImage2 );
        alignToCenter( null, ui.getChoiceButton( 3 ), tutorialImage3 );

        // The shop image is shrunk to 65% before its position is worked out from its height.
        tutorialImage5.setSizeScale( 0.65f );

        tutorialText.setPosition( getWidth() * 0.5f - tutorialText.getWidth() / 2, tutorialImage1.getY() - tutorialText.getHeight() - Space.height( 5.00f ) );
        // The icon ends Space.width() left of the text's centre line and the shop image starts
        // Space.width() right of it, so the pair sits symmetrically under the text.
        tutorialImage4.setPosition( tutorialText.getX() + tutorialText.getWidth() / 2 - tutorialImage4.getWidth() - Space.width(), tutorialText.getY() - tutorialImage4.getHeight() - Space.height( 5.00f ) );
        tutorialImage5.setPosition( tutorialText.getX() + tutorialText.getWidth() / 2 + Space.width(), tutorialText.getY() - tutorialImage5.getHeight() - Space.height( 5.00f ) );
        // The button is placed below the power-icon row, so the panel from alignOverlay also
        // covers both images.
        tutorialButton.setPosition( tutorialText.getX() + tutorialText.getWidth() / 2 - tutorialButton.getWidth() / 2, tutorialImage4.getY() - tutorialButton.getHeight() - Space.height( 5.00f ) );

        alignOverlay();
    }

    public void tutorial4()
    {
        tutorialText.setText( "To make a move click on an action.\nTo edit a move click on it." );
        tutorialText.pack();

        turnOffImages();
        // turnOffImages does not touch the hand, so its visibility is set here and cleared again
        // in tutorial1 and tutorial5.
        tutorialHand.setVisible( true );

        tutorialHand.setPosition( getWidth() / 2 - tutorialHand.getWidth() / 2, getHeight() / 2 - tutorialHand.getHeight() / 2 );

        MovementGrid movementGrid = ui.getMovementGrid();
        ChoiceButton gun = ui.getChoiceButton( 0 );
        ActionButton action1 = ui.getActionButton( 0 );
        ActionButton action2 = ui.getActionButton( 1 );
        MovementGrid.Button left = ui.getMovementGrid().getButton( MovementAction.LEFT.direction.index );

        // Pivot near the fingertip, at 10% of the width and 90% of the height, so the press pulses
        // shrink toward that point.
        tutorialHand.setOrigin( tutorialHand.getWidth() * 0.1f, tutorialHand.getHeight() * 0.90f );
        // Targets are computed once when the steps are built, so the hand will not follow elements
        // that move later. Each target subtracts the hand's height, which puts its top-left
        // corner, and with it the fingertip, on the target's centre. The loop goes to the gun and
        // simulates choice 0, then to the left movement tile and calls simMoveBackClick, then
        // presses action 1 and action 0, then returns to the gun. It runs until clearActions.
        tutorialHand.addStep(
                Steps.sequence(
                        ActorSteps.moveTo( gun.getX() + gun.getWidth() / 2, gun.getY() + gun.getHeight() / 2 - tutorialHand.getHeight(), 1.0f ),
                        Steps.repeat(
                                Steps.sequence(
                                        ActorSteps.scaleTo( 0.7f, 0.7f, 0.25f, Interpolation.circleOut ),
                                        Steps.run( new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                ui.simChoiceClick( 0 );
                                            }
                                        } ),
                                        ActorSteps.scaleTo( 1.0f, 1.0f, 0.25f, Interpolation.swingOut ),
                                        ActorSteps.moveTo( movementGrid.getX() + left.getX() + left.getWidth() / 2, movementGrid.getY() + left.getY() + left.getHeight() / 2 - tutorialHand.getHeight() - slideSize, 1.0f ),
                                        ActorSteps.scaleTo( 0.7f, 0.7f, 0.25f, Interpolation.circleOut ),
                                        Steps.run( new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                ui.simMoveBackClick();
                                            }
                                        } ),
                                        ActorSteps.scaleTo( 1.0f, 1.0f, 0.25f, Interpolation.swingOut ),
                                        ActorSteps.moveTo( action2.getX() + action2.getWidth() / 2, action2.getY() + action2.getHeight() / 2 - tutorialHand.getHeight(), 1.0f ),
                                        ActorSteps.scaleTo( 0.7f, 0.7f, 0.25f, Interpolation.circleOut ),
                                        Steps.run( new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                ui.simActionClick( 1 );
                                            }
                                        } ),
                                        ActorSteps.scaleTo( 1.0f, 1.0f, 0.25f, Interpolation.swingOut ),
                                        ActorSteps.moveTo( action1.getX() + action1.getWidth() / 2, action1.getY() + action1.getHeight() / 2 - tutorialHand.getHeight(), 0.5f ),
                                        ActorSteps.scaleTo( 0.7f, 0.7f, 0.25f, Interpolation.circleOut ),
                                        Steps.run( new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                ui.simActionClick( 0 );
                                            }
                                        } ),
                                        ActorSteps.scaleTo( 1.0f, 1.0f, 0.25f, Interpolation.swingOut ),
                                        ActorSteps.moveTo( gun.getX() + gun.getWidth() / 2, gun.getY() + gun.getHeight() / 2 - tutorialHand.getHeight(), 1.2f )
                                )
                        )
                )
        );

        // The text sits at 30% of the height instead of the middle used by the other centred
        // slides.
        tutorialText.setPosition( getWidth() / 2 - tutorialText.getWidth() / 2, getHeight() * 0.3f - tutorialText.getHeight() / 2 );
        tutorialButton.setPosition( tutorialText.getX() + tutorialText.getWidth() / 2 - tutorialButton.getWidth() / 2, tutorialText.getY() - tutorialButton.getHeight() - Space.height( 2.00f ) );

        alignOverlay();
    }

    public void tutorial5()
    {
        tutorialText.setText( "When you are done, wait for the time to run out or click\nthe green check button." );
        tutorialText.pack();

        turnOffImages();
        activateImage( tutorialImage1, app.assets().checkButtonGlowRegion );
        activateImage( tutorialImage2, app.assets().timeRoundBoxGlowRegion );

        // The time box glow is a square 1.25 times the round box's height.
        float imageSize = ui.getRoundBox().getHeight() * 1.25f;

        // Ends the looping demonstration started by tutorial4.
        tutorialHand.clearActions();
        tutorialHand.setVisible( false );

        tutorialImage2.setSize( imageSize, imageSize );

        // The check button is shown before the glow is centred on its icon.
        ui.showCheck();

        alignToCenter( null, ui.getCheckIcon(), tutorialImage1 );
        alignToCenter( null, ui.getRoundBox(), tutorialImage2 );

        tutorialText.setPosition( getWidth() / 2 - tutorialText.getWidth() / 2, getHeight() * 0.5f - tutorialText.getHeight() / 2 );
        tutorialButton.setPosition( tutorialText.getX() + tutorialText.getWidth() / 2 - tutorialButton.getWidth() / 2, tutorialText.getY() - tutorialButton.getHeight() - Space.height( 2.00f ) );

        alignOverlay();
    }

    /**
     * The panel is Space.width(4) wider than the text and starts Space.width(2) left of it. Its
     * height runs from the button's bottom to the text's top plus Space.height(4), starting
     * Space.height(2) below the button. It relies on the button being the lowest element and the
     * text the highest, which every slide's layout keeps.
     */
    private void alignOverlay()
    {
        overlay.setSize( tutorialText.getWidth() + Space.width( 4.0f ), tutorialText.getTop() - tutorialButton.getY() + Space.height( 4.0f ) );
        overlay.setPosition( tutorialText.getX() - Space.width( 2.0f ), tutorialButton.getY() - Space.height( 2.0f ) );
    }

    /**
     * Centres actorToAlign on original using their unscaled bounds. When original lives inside
     * another group, pass that group as parent so its offset is added; this converts one level of
     * nesting.
     */
    private void alignToCenter( Actor parent, Actor original, Actor actorToAlign )
    {
        actorToAlign.setPosition( original.getX() + original.getWidth() / 2 - actorToAlign.getWidth() / 2, original.getY() + original.getHeight() / 2 - actorToAlign.getHeight() / 2 );

        if( parent != null )
        {
            actorToAlign.moveBy( parent.getX(), parent.getY() );
        }
    }

    /**
     * Shows the image and assigns its texture region; any sizing is left to the caller.
     */
    private void activateImage( SpriteActor image, TextureRegionExt region )
    {
        image.setVisible( true );
        image.setRegion( region );
    }

    /**
     * Hides all six images so each slide starts with none showing; the hand is handled separately.
     */
    private void turnOffImages()
    {
        tutorialImage1.setVisible( false );
        tutorialImage2.setVisible( false );
        tutorialImage3.setVisible( false );
        tutorialImage4.setVisible( false );
        tutorialImage5.setVisible( false );
        tutorialImage6.setVisible( false );
    }

    @Override
    public void setSize( float width, float height )
    {
        super.setSize( width, height );
    }
}
