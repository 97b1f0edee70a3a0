/*
 * The libGDX application entry point. It creates the user data, sets up sign-in and invitation
 * handling on the online games service, and adds a Loader actor whose callback builds the Assets,
 * the audio player and every screen. `assets` stays null until that callback runs, so render,
 * pause, dispose and the cloud-restore refresh all check it first. A match starts with
 * startMultiplayerState, which picks the active session and records the current screen. The shared
 * matchListener then posts its results to the render thread, either entering GameScreen or
 * returning to the recorded screen.
 */
package galrora;

import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.multiplayer.GamesInterface;
import galrora.multiplayer.GamesInterface.CloudListener;
import galrora.multiplayer.GamesInterface.InboxListener;
import galrora.multiplayer.GamesInterface.MatchListener;
import galrora.multiplayer.GamesInterface.MultiplayerSession;
import galrora.multiplayer.GamesInterface.SignInListener;
import galrora.multiplayer.GamesInterface.Universal;
import galrora.multiplayer.SinglePlayer;
import galrora.screens.ArmoryScreen;
import galrora.screens.BaseScreen;
import galrora.screens.ConnectingScreen;
import galrora.screens.GameOverScreen;
import galrora.screens.GameScreen;
import galrora.screens.MenuScreen;
import galrora.screens.MultiplayerScreen;
import galrora.screens.SettingsScreen;
import galrora.screens.ShopScreen;
import galrora.screens.game.ArmoryChoices;
import galrora.screens.game.EngineMode;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import galmetia.Backend;
import galmetia.BaseApp;
import galmetia.ScreenManager;

public final class App extends BaseApp implements InboxListener {
    /**
     * Supplied by the caller; the no-argument constructor passes a Universal instance.
     */
    public final GamesInterface onlineMultiplayer;
    public final SinglePlayer singlePlayer;
    /**
     * Null until startMultiplayerState first picks a session; render() updates it every frame once
     * set, and onMatchSuccess compares it with onlineMultiplayer to choose the engine mode.
     */
    public GamesInterface activeMultiplayer;

    /**
     * Set only in the Loader callback (or init), so a non-null value doubles as the "loading
     * finished" flag.
     */
    private Assets assets;
    private UserData userData;
    private AudioPlayer audioPlayer;

    /**
     * The screen to fall back to when a match fails; null until startMultiplayerState runs.
     */
    private ScreenManager.Screen screenBeforeMatch;
    private GameScreen gameScreen;
    private ArmoryScreen armoryScreen;
    private ShopScreen shopScreen;
    /**
     * Set by the auto sign-in callback and consumed once by render() after loading, which then
     * opens the inbox.
     */
    private boolean invitationReceivedInBackground;
    /**
     * Written only off iOS; when true, onMatchSuccess uses EngineMode.Invitees regardless of which
     * session is active.
     */
    private boolean invitationGame;

    /**
     * If already signed in, the callback runs at once. Otherwise it runs after sign-in, right
     * after the cloud load is requested, without waiting for onRestored, so it may see local data
     * that is later overwritten.
     */
    public void signInToGooglePlayGames(final Runnable callback) {
        if (onlineMultiplayer.isSignedIn()) {
            if (callback != null) {
                callback.run();
            }
        } else {
            onlineMultiplayer.signIn(new SignInListener() {
                @Override
                public void onSignedIn(boolean onInvitationReceivedInBackground) {
                    userData.setSignInToGooglePlayGames(true);
                    userData.save();

                    onlineMultiplayer.loadSavedGame(new CloudListener() {
                        @Override
                        public void onRestored(byte[] data) {
                            // Restored cloud bytes replace the local user data, which is then
                            // written back to local storage.
                            userData.fromBytes(data);
                            userData.save();
                        }
                    });

                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
    }

    /**
     * Sign-in is ensured first because the inbox belongs to the online service; any match picked
     * there reports to the shared matchListener.
     */
    public void showInbox() {
        signInToGooglePlayGames(new Runnable() {
            @Override
            public void run() {
                onlineMultiplayer.androidShowInbox(App.this, matchListener);
            }
        });
    }

    /**
     * Marks the tutorial as seen and removes it so the invited player goes straight into the
     * match. It then starts an online invitation game (invitation flag set only off iOS). It needs
     * gameScreen, so it relies on loading having finished.
     */
    @Override
    public void onAcceptedInvitation() {
        userData.setTutorialShown(true);
        userData.save();

        gameScreen.removeTutorial();
        startMultiplayerState(true, true);
    }

    /**
     * Does nothing when not signed in; the save is not queued for later.
     */
    public void saveToCloud() {
        if (onlineMultiplayer.isSignedIn()) {
            onlineMultiplayer.saveGame(userData.toBytes());
        }
    }

    /**
     * Both callbacks hand their work to Gdx.app.postRunnable so the screen changes run on the
     * rendering thread rather than the thread that reported the match.
     */
    private final MatchListener matchListener = new MatchListener() {
        @Override
        public void onMatchFailed(boolean userCanceled) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Removes the ConnectingScreen overlay that startMultiplayerState adds for
                    // online matches.
                    screenManager.clearOverlayScreens();
                    // Returns to the screen recorded by startMultiplayerState(). A failure before
                    // that method runs leaves screenBeforeMatch null, so the current screen stays.
                    if (screenBeforeMatch != null) {
                        screenManager.changeTo(screenBeforeMatch.getClass(), BaseScreen.ScreenTransition.Fade);
                    }
                }
            });
        }

        @Override
        public void onMatchSuccess(final MultiplayerSession mp) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The loadout comes from the user's defaults; only the first three entries of
                    // the default powers array are read, so it must hold at least three.
                    Gun gun = userData.getDefaultGun();
                    Body body = userData.getDefaultBody();
                    Hat hat = userData.getDefaultHat();

                    Power power1 = userData.getDefaultPowers()[0];
                    Power power2 = userData.getDefaultPowers()[1];
                    Power power3 = userData.getDefaultPowers()[2];

                    ArmoryChoices choices = new ArmoryChoices(gun, body, hat, power1, power2, power3);
                    GameScreen.ScreenData screenData;
                    // Mode precedence: an invitation game wins, then an online session gives
                    // Battle, and anything else gives Training. For example,
                    // startMultiplayerState(false, false) off iOS leaves invitationGame false and
                    // the session as singlePlayer, so the result is Training.
                    if (invitationGame) {
                        screenData = new GameScreen.ScreenData(choices, mp, EngineMode.Invitees);
                    } else if (activeMultiplayer == onlineMultiplayer) {
                        screenData = new GameScreen.ScreenData(choices, mp, EngineMode.Battle);
                    } else {
                        screenData = new GameScreen.ScreenData(choices, mp, EngineMode.Training);
                    }

                    // The game screen is entered first and ConnectingScreen is layered on top of
                    // it.
                    screenManager.changeTo(GameScreen.class, screenData);
                    screenManager.addOverlayScreen(ConnectingScreen.class, BaseScreen.ScreenTransition.Fade);
                }
            });
        }
    };

    public MatchListener getMatchListener() {
        return matchListener;
    }

    /**
     * Must be called before the match is requested; the returned listener is the one to pass to
     * the session. On iOS invitationGame keeps its previous value. Music is stopped and the
     * current screen recorded so onMatchFailed can return to it. Only online matches get the
     * connecting overlay here.
     */
    public MatchListener startMultiplayerState(boolean multiplayer, boolean startedGame) {
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            invitationGame = startedGame;
        }
        if (multiplayer) {
            activeMultiplayer = onlineMultiplayer;
        } else {
            activeMultiplayer = singlePlayer;
        }
        audioPlayer.activateNoMusic();
        screenBeforeMatch = screenManager.getCurrentScreen();

        if (multiplayer) {
            screenManager.addOverlayScreen(ConnectingScreen.class, BaseScreen.ScreenTransition.Fade);
        }

        return matchListener;
    }

    public App(Backend backend, GamesInterface onlineMultiplayer) {
        super(backend);
        this.onlineMultiplayer = onlineMultiplayer;
        // The single-player session receives this App, so it is built only after the online
        // interface is stored.
        singlePlayer = new SinglePlayer(this);
    }

    public App() {
        this(new Backend(), new Universal());
    }

    @Override
    public void create() {
        // The base setup runs first; the code below uses screenManager, stage and deltaTime.
        super.create();

        // Created before any sign-in listener is registered, since those callbacks write to it.
        userData = new UserData();
        // iOS invitations are routed to the same matchListener that normal matches use.
        onlineMultiplayer.iosSetInvitesHandler(this, matchListener);
        onlineMultiplayer.androidSetupAutoSignIn(new SignInListener() {
            @Override
            public void onSignedIn(boolean invitationReceivedInBackground) {
                userData.setSignInToGooglePlayGames(true);
                userData.save();

                // Not acted on here; render() opens the inbox once the assets exist.
                App.this.invitationReceivedInBackground = invitationReceivedInBackground;

                onlineMultiplayer.loadSavedGame(new CloudListener() {
                    @Override
                    public void onRestored(byte[] data) {
                        userData.fromBytes(data);
                        userData.save();

                        // A restore can arrive before loading finishes, when the screens do not
                        // exist yet; the null check skips the refresh then. Otherwise a visible
                        // armory or shop reloads its content so the restored items show.
                        if (assets != null) {
                            if (screenManager.getCurrentScreen() == armoryScreen) {
                                armoryScreen.updateContent();
                            } else if (screenManager.getCurrentScreen() == shopScreen) {
                                shopScreen.updateContent();
                            }
                        }

                        if (assets != null) {
                            if (screenManager.getCurrentScreen() == armoryScreen) {
                                armoryScreen.updateContent();
                            } else if (screenManager.getCurrentScreen() == shopScreen) {
                                shopScreen.updateContent();
                            }
                        }
                    }
                });
            }
        }, deltaTime);

        // The Loader fades out and then calls onLoaded, where the screens are built; until then
        // only the splash is on stage.
        stage.addActor(new Loader(this, new Loader.Listener() {
            @Override
            public void onLoaded(Assets assets) {
                App.this.assets = assets;
                // Saved audio preferences are applied to the stream before the AudioPlayer is
                // created.
                assets.audioStream.setMusicEnabled(userData.isMusicEnabled());
                assets.audioStream.setSoundsEnabled(userData.isSoundsEnabled());

                audioPlayer = new AudioPlayer(App.this);

                // These three screens are kept in fields because other methods call them directly
                // (removeTutorial, onPause, updateContent); the rest are only registered.
                gameScreen = new GameScreen(App.this);
                armoryScreen = new ArmoryScreen(App.this);
                shopScreen = new ShopScreen(App.this);

                MenuScreen menuScreen = new MenuScreen(App.this);

                screenManager.registerScreen(new ConnectingScreen(App.this));
                screenManager.registerScreen(new GameOverScreen(App.this));
                screenManager.registerScreen(new SettingsScreen(App.this));
                screenManager.registerScreen(new MultiplayerScreen(App.this));
                screenManager.registerScreen(menuScreen);
                screenManager.registerScreen(gameScreen);
                screenManager.registerScreen(armoryScreen);
                screenManager.registerScreen(shopScreen);
                screenManager.changeTo(MenuScreen.class, BaseScreen.ScreenTransition.Fade);
                menuScreen.initialAnimation();

                // A user who signed in on an earlier run is signed in again at startup; this
                // listener only re-saves the flag.
                if (userData.signInToGooglePlayGames()) {
                    onlineMultiplayer.signIn(new SignInListener() {
                        @Override
                        public void onSignedIn(boolean invitationReceivedInBackground) {
                            userData.setSignInToGooglePlayGames(true);
                            userData.save();
                        }
                    });
                }
            }
        }));
    }

    public void init(Assets assets) {
        this.assets = assets;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (assets != null) {
            assets.dispose();
        }
    }

    @Override
    public void render() {
        // The flag is cleared before showInbox so the inbox opens only once per background
        // invitation.
        if (invitationReceivedInBackground && assets != null) {
            invitationReceivedInBackground = false;
            showInbox();
        }
        // The active session is advanced every frame, before the screens render.
        if (activeMultiplayer != null) {
            activeMultiplayer.update();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            Gdx.app.exit();
        }

        super.render();
    }

    @Override
    public void pause() {
        System.out.println("Pause called");
        // Desktop pauses are ignored, and before loading there is no gameScreen to notify.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop && assets != null) {
            gameScreen.onPause();
        }
    }

    public GameScreen getGameScreen() {
        return gameScreen;
    }

    /**
     * Null until the Loader has finished.
     */
    public Assets assets() {
        return assets;
    }

    public UserData userData() {
        return userData;
    }

    /**
     * Null until the Loader has finished, because it is created in the load callback.
     */
    public AudioPlayer audioPlayer() {
        return audioPlayer;
    }
}
