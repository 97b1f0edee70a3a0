package galrora.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import galmetia.Backend;
import galrora.App;
import galrora.multiplayer.MultiWindowMultiplayer;

/**
 * The desktop start: one game window. With the argument "multiwindow", online play meets the other
 * game windows on this machine through MultiWindowMultiplayer.
 */
public final class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Battle");
        config.setWindowedMode(1280, 720);
        // Each window can keep its saved player data in its own folder.
        config.setPreferencesConfig(System.getProperty("prefs", ".prefs/"), Files.FileType.External);
        boolean multiWindow = args.length > 0 && args[0].equals("multiwindow");
        new Lwjgl3Application(multiWindow ? new App(new Backend(), new MultiWindowMultiplayer()) : new App(), config);
    }
}
