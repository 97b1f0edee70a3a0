/*
 * Hosts a match: it builds the match logic, its rendered view and its UI over a shared room, and
 * stacks a background, the view and the UI as children. begin starts the match and then sizes the
 * screen, which lays out the children. Each frame the match is updated before the actors act.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.Gdx;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.game.ArmoryChoices;
import com.meltevel.battlegame.game.EngineMode;
import com.meltevel.battlegame.game.Game;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.render.GameViewImpl;
import com.meltevel.battlegame.game.ui.GameUiImpl;
import com.meltevel.utils.SpriteActor;

public final class GameScreen extends BaseScreen {
    private final SpriteActor background = new SpriteActor();

    private final GameRoom gameRoom = new GameRoom(false);
    private final GameUiImpl gameUi;
    private final GameViewImpl gameView;
    private final Game game;

    public GameScreen(App app) {
        super(app);

        gameUi = new GameUiImpl(app);
        gameView = new GameViewImpl(app, gameUi.getForegroundRenderer(), gameRoom);
        // The game is built last because it takes the UI, room and view created before it.
        game = new Game(app, gameUi, gameRoom, gameView, false);

        this.background.setRegion(app.getAssets().backgrounds.gameBackground);

        this.setTransform(false);
        // Adding order puts the background behind the view and the UI on top.
        this.addActor(background);
        this.addActor(gameView);
        this.addActor(gameUi);
    }

    public Game getGame() {
        return game;
    }

    public void removeTutorial() {
        app.singlePlayer.setTutorial(false);
        // The tutorial flag is cleared both in the app's single player state and in the running
        // game.
        this.game.setTutorial(false, null, false, false);
    }

    public void onPause() {
        this.game.onPause();
    }

    public void begin(ArmoryChoices armoryChoices,
                      GamesInterface.MultiplayerSession session,
                      EngineMode engineMode) {
        game.begin(session, app.activeMultiplayer.getDisplayName(), armoryChoices, engineMode);
        // Sizing after the match begins gives the view and UI their layout for the new match.
        this.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void onShow() {
        super.onShow();
        this.fadeIn();
    }

    @Override
    public void act(float delta) {
        // The game updates before the actors act, so they see this frame's state.
        game.update(delta);
        super.act(delta);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        background.setSize(width, height);
        // The view is shortened by the top UI size so that the top UI does not cover the play
        // area.
        gameView.setSize(width, height - gameUi.getTopUiSize());
        gameUi.setSize(width, height);
    }
}
