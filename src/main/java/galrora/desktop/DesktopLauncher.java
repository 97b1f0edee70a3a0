package galrora.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import galrora.App;

/** The desktop start: one game window. */
public final class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Battle");
        config.setWindowedMode(1280, 720);
        // Each window can keep its saved player data in its own folder.
        config.setPreferencesConfig(System.getProperty("prefs", ".prefs/"), Files.FileType.External);
        new Lwjgl3Application(new App(), config);
    }
}
