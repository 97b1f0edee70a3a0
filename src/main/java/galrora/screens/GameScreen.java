/*
 * Hosts a match. It builds a GameRoom, a UI layer, a view that draws the room using the UI's
 * foreground renderer, and the Game that links them, then stacks background, view and UI as
 * actors. onShow fades in, starts the game with the session, the active multiplayer display name,
 * the armory choices and the engine mode, and sizes itself to the window. Each frame, act advances
 * the game before the actors.
 */
package galrora.screens;

import galrora.App;
import galrora.multiplayer.GamesInterface;
import galrora.screens.game.ArmoryChoices;
import galrora.screens.game.EngineMode;
import galrora.screens.game.Game;
import galrora.screens.game.GameRoom;
import galrora.screens.game.render.GameViewImpl;
import galrora.screens.game.ui.GameUiImpl;

import com.badlogic.gdx.Gdx;

import galmetia.SpriteActor;

public final class GameScreen extends BaseScreen {
	private final SpriteActor background = new SpriteActor();
	private final GameRoom gameRoom;
	private final GameUiImpl gameUi;
	private final GameViewImpl gameView;
	private final Game game;

	public GameScreen(App app) {
		super(app);

		gameRoom = new GameRoom(false);
		gameUi = new GameUiImpl(app);
		gameView = new GameViewImpl(app, gameUi.getForegroundRenderer(), gameRoom);
		game = new Game(app, gameUi, gameRoom, gameView, false);

		background.setRegion(app.assets().gameplayBackgroundRegion);

		setTransform(false);

		addActor(background);
		addActor(gameView);
		addActor(gameUi);
	}

	public Game getGame() {
		return game;
	}

	public void removeTutorial() {
		app.singlePlayer.setTutorial(false);
		game.setTutorial(false, null, false, false);
	}

	public void onPause() {
		game.onPause();
	}

	@Override
	protected void onShow(Object data) {
		// Always passes Fade, because data here is a ScreenData rather than a ScreenTransition;
		// only the overlay fade runs, and contentGroup is not moved.
		super.onShow(ScreenTransition.Fade);
		ScreenData screenData = ((ScreenData) data);

		// app.activeMultiplayer must be set before this screen is shown.
		game.begin(screenData.session, app.activeMultiplayer.getDisplayName(), screenData.armoryChoices, screenData.engineMode);

		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public void act(float delta) {
		// The game is updated before the actors run their actions for the same frame.
		game.update(delta);
		super.act(delta);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		background.setSize(width, height);

		// The view gets the height minus the top UI band, while the UI covers the whole screen.
		gameView.setSize(width, height - gameUi.getTopUiSize());
		gameUi.setSize(width, height);
	}

	public static final class ScreenData {
		final ArmoryChoices armoryChoices;
		final GamesInterface.MultiplayerSession session;
		final EngineMode engineMode;

		public ScreenData(ArmoryChoices armoryChoices, GamesInterface.MultiplayerSession session, EngineMode engineMode) {
			this.armoryChoices = armoryChoices;
			this.session = session;
			this.engineMode = engineMode;
		}
	}
}
