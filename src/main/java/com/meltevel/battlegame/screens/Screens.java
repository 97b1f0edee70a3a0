/*
 * Owns one long-lived instance of every screen and overlay and controls which screen is attached
 * to the stage. The menu screen is attached at construction, and setSize resizes all of them.
 * change detaches the current screen and attaches the new one, while addOverlay stacks an overlay
 * on the stage without changing currentScreen. clearOverlays detaches the two overlays this class
 * holds.
 */
package com.meltevel.battlegame.screens;

import com.meltevel.battlegame.App;

public final class Screens {
    /**
     * Guards the menu's initial animation so that it starts only on the first setSize.
     */
    private boolean initialized;
    private final App app;
    public final MenuScreen menuScreen;
    public final GameScreen gameScreen;
    public final ConnectingOverlay connectingOverlay;
    public final GameOverOverlay gameOverOverlay;
    public final ArmoryScreen armoryScreen;
    public final MultiplayerScreen multiplayerScreen;
    public final ShopScreen shopScreen;
    public final SettingsScreen settingsScreen;
    private BaseScreen currentScreen;

    public Screens( App app ) {
        this.app = app;
        this.menuScreen = new MenuScreen( app );
        this.gameScreen = new GameScreen( app );
        this.connectingOverlay = new ConnectingOverlay( app );
        this.gameOverOverlay = new GameOverOverlay(app);
        this.armoryScreen = new ArmoryScreen( app );
        this.multiplayerScreen = new MultiplayerScreen(app);
        this.shopScreen = new ShopScreen(app);
        this.settingsScreen = new SettingsScreen(app);

        //Initial screen
        app.getStage().addActor(menuScreen);
        currentScreen = menuScreen;
    }

    public void setSize(final float width, final float height) {
        menuScreen.setSize(width, height);
        // The menu is sized before its first animation runs, so the animation starts from real
        // dimensions.
        if (!initialized) { initialized=true; menuScreen.initialAnimation(); }

        gameScreen.setSize(width, height);
        connectingOverlay.setSize(width, height);
        gameOverOverlay.setSize(width, height);
        armoryScreen.setSize(width, height);
        multiplayerScreen.setSize(width, height);
        shopScreen.setSize(width, height);
        settingsScreen.setSize(width, height);
    }

    public void change( BaseScreen newScreen ) {
        // onHide runs while the old screen is still attached; onShow runs only after the new one
        // is on the stage.
        currentScreen.onHide();
        currentScreen.remove();
        currentScreen = newScreen;
        app.getStage().addActor(currentScreen);
        currentScreen.onShow();
    }

    public BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public void addOverlay(BaseOverlay overlay) {
        overlay.setScreens(this);
        app.getStage().addActor(overlay);
        overlay.onShow();
    }

    public void clearOverlays() { gameOverOverlay.remove(); connectingOverlay.remove(); }
}
