/*
 * Replaces the libGDX statics with in-process versions and steps the App by hand, so tests run
 * screens without a window or device. initApplication installs a 1280x720 screen with a fixed 1/60
 * s frame time, a GL proxy, recording audio and net proxies, and an Application proxy whose
 * postRunnable queues into a list. frame runs that queue and then renders once; seconds, until,
 * tap and tapAndWaitFor all build on frame. field reads private members by reflection to reach
 * buttons and screens. The static lists and maps are shared by every instance and are emptied only
 * by initApplication, so init runs before each TestGame.
 */
package galrora;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.ObjectMap;

import galmetia.ScreenManager;
import galrora.screens.ArmoryScreen;
import galrora.screens.MenuScreen;
import galrora.screens.MultiplayerScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the game in the test thread, frame by frame, on a 1280x720 screen with a GL that draws
 * nothing, audio that records what plays (and fails on a missing file), and preferences in a
 * folder of the test's own.
 */
public final class TestGame {
    /**
     * URIs passed to openURI, in call order.
     */
    public static final List<String> openedUris = new ArrayList<>();
    /**
     * Maps a music file name without extension to whether it was last played (true) or paused or
     * stopped (false).
     */
    public static final Map<String, Boolean> musicPlaying = new HashMap<>();
    /**
     * One entry per Sound.play call, by file name without extension; repeated plays stay in the
     * list.
     */
    public static final List<String> soundsPlayed = new ArrayList<>();
    /**
     * Runnables posted through Gdx.app, run at the start of the next frame.
     */
    private static final List<Runnable> runnables = new ArrayList<>();
    /**
     * One preferences object per name, so repeated reads share unsaved changes.
     */
    private static final Map<String, Preferences> preferences = new HashMap<>();
    /**
     * A new temporary folder is made on each initApplication, which keeps each test's saved
     * preferences apart.
     */
    private static File prefsDir;

    public final App app;

    /** Sets up the libGDX statics, with empty preferences. */
    public static void init() throws Exception {
        GdxNativesLoader.load();
        // With pedantic off, setting a uniform the shader does not report does not throw. The GL
        // proxy reports no active uniforms, since glGetProgramiv writes 0 for everything but link
        // status.
        ShaderProgram.pedantic = false;
        initApplication();
    }

    /** Sets up the libGDX statics but for the native code. */
    public static void initApplication() throws Exception {
        prefsDir = Files.createTempDirectory("prefs").toFile();
        preferences.clear();
        runnables.clear();
        openedUris.clear();
        musicPlaying.clear();
        soundsPlayed.clear();
        Gdx.files = new HeadlessFiles();
        Gdx.input = new MockInput();
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 1280; }
            @Override public int getHeight() { return 720; }
            // A fixed delta makes 60 frames exactly one second of game time, which seconds and
            // until rely on.
            @Override public float getDeltaTime() { return 1 / 60f; }
            @Override public float getRawDeltaTime() { return 1 / 60f; }
        };
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (p, m, a) -> {
            String n = m.getName();
            // Shader queries of any parameter get 1, so compilation reads as a success; program
            // queries get 1 only for link status and 0 otherwise.
            if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && a[2] instanceof IntBuffer)
                ((IntBuffer) a[2]).put(0, n.equals("glGetShaderiv") || (int) a[1] == GL20.GL_LINK_STATUS ? 1 : 0);
            // glCreate and glGen calls return handle 1 so that objects look created; every other
            // int call returns 0.
            if (m.getReturnType() == int.class) return n.startsWith("glCreate") || n.startsWith("glGen") ? 1 : 0;
            // String results are empty, so info logs read as blank; other types get zero or null.
            return m.getReturnType() == String.class ? "" : zero(m.getReturnType());
        });
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class[]{Audio.class}, (p, m, a) -> {
            FileHandle file = (FileHandle) a[0];
            // Creating a sound or music object from a missing file throws at once.
            if (!file.exists()) throw new IllegalStateException("Missing audio file " + file.path());
            String name = file.nameWithoutExtension();
            // Each sound's play call is recorded, and all of its methods return zero or null.
            if (m.getName().equals("newSound")) return proxy(Sound.class, (q, mm, aa) -> {
                if (mm.getName().equals("play")) soundsPlayed.add(name);
                return zero(mm.getReturnType());
            });
            return proxy(Music.class, (q, mm, aa) -> {
                switch (mm.getName()) {
                    case "play": musicPlaying.put(name, true); return null;
                    case "pause": case "stop": musicPlaying.put(name, false); return null;
                    // isPlaying reads the map, and gives false for music that was never played.
                    case "isPlaying": return musicPlaying.getOrDefault(name, false);
                    default: return zero(mm.getReturnType());
                }
            });
        });
        Gdx.net = proxy(Net.class, (p, m, a) -> {
            if (m.getName().equals("openURI")) openedUris.add((String) a[0]);
            // Boolean results are true, so openURI reports success.
            return m.getReturnType() == boolean.class ? true : zero(m.getReturnType());
        });
        Gdx.app = proxy(Application.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getType": return Application.ApplicationType.HeadlessDesktop;
                // Posted runnables are not run now; frame or runPosted runs them later.
                case "postRunnable": runnables.add((Runnable) a[0]); return null;
                // Preferences with the same name share one HeadlessPreferences over the test's
                // folder until restartPreferences empties the cache.
                case "getPreferences": return preferences.computeIfAbsent((String) a[0], n -> new HeadlessPreferences(n, prefsDir.getPath() + "/"));
                // Log, error and debug print the tag and the message; a throwable argument is not
                // printed.
                case "log": case "error": case "debug": System.out.println(a[0] + ": " + a[1]); return null;
                case "getGraphics": return Gdx.graphics;
                case "getFiles": return Gdx.files;
                case "getInput": return Gdx.input;
                default: return zero(m.getReturnType());
            }
        });
    }

    /** Forgets the preferences read so far, as a new start of the program would. */
    public static void restartPreferences() {
        // The next getPreferences builds a new object over the same folder, so what was saved is
        // what UserDataTest reads back.
        preferences.clear();
    }

    /**
     * Gives the default value for a return type: false or a numeric zero for the primitives
     * listed, and null for anything else, including void.
     */
    private static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return type == double.class ? 0d : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    /** Creates the app and runs it until the Loader has handed over to the menu. */
    public TestGame() {
        this(new App());
    }

    public TestGame(App app) {
        this.app = app;
        app.create();
        app.resize(1280, 720);
        // The constructor fails if assets() is still null after 300 frames.
        until(() -> app.assets() != null, 5);
        seconds(2);
    }

    /** Runs what was posted to the render thread. */
    public static void runPosted() {
        // Copying first means a runnable that posts another leaves it for the next frame instead
        // of changing the list being looped over.
        List<Runnable> now = new ArrayList<>(runnables);
        runnables.clear();
        for (Runnable r : now) r.run();
    }

    public void frame() {
        runPosted();
        app.render();
    }

    public void seconds(float seconds) {
        // Runs frames while i is below seconds times 60, so 0.5 gives 30 frames and 2 gives 120.
        for (int i = 0; i < seconds * 60; i++) frame();
    }

    /** Runs frames until the condition holds; fails after maxSeconds of game time. */
    public void until(BooleanSupplier condition, float maxSeconds) {
        // The condition is checked before each frame and once more after the last, so 5 s allows
        // 300 frames.
        for (int i = 0; i < maxSeconds * 60; i++) {
            if (condition.getAsBoolean()) return;
            frame();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("Condition not met within " + maxSeconds + " s");
    }

    /** The registered screen of the type. */
    public ScreenManager.Screen screen(Class<?> type) {
        // Screens are looked up by class in the screen manager's private map; an unregistered
        // class gives null.
        ObjectMap<Class<?>, ScreenManager.Screen> screens = field(app.screenManager(), "screens");
        return screens.get(type);
    }

    /** Taps the button, then runs until the screen of the type is the current one, and half a second more. */
    public void tapAndWaitFor(Actor button, Class<?> screen) {
        tap(button);
        until(() -> app.screenManager().getCurrentScreen() == screen(screen), 5);
        seconds(0.5f);
    }

    /** Menu, Multiplayer (signs in), Quick, 1 vs 1, Armory, Go. */
    public void goOnline() {
        tap(field(screen(MenuScreen.class), "multiplayerButton"));
        seconds(1);
        tap(field(screen(MultiplayerScreen.class), "option1"));
        seconds(1);
        tap(field(screen(MultiplayerScreen.class), "option1"));
        until(() -> app.screenManager().getCurrentScreen() == screen(ArmoryScreen.class), 5);
        seconds(1);
        tap(field(field(screen(ArmoryScreen.class), "content"), "goButton"));
    }

    /** Presses and lets go of the actor's centre, as a player's finger would, then lets it act. */
    public void tap(Actor actor) {
        // The centre is taken in stage coordinates. The y axis is then flipped using the 720
        // screen height, because touch events take screen coordinates with y growing downward.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        int x = (int) p.x, y = 720 - (int) p.y;
        app.stage().touchDown(x, y, 0, 0);
        // One frame runs between press and release, and the 0.6 s afterwards lets the tap's
        // effects play out before the caller continues.
        frame();
        app.stage().touchUp(x, y, 0, 0);
        seconds(0.6f);
    }

    /** A private field of the object or its superclasses. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        // Walks from the object's class up to Object. The first class that declares the name wins,
        // so a subclass field hides a superclass field of the same name.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast to T is unchecked, so a wrong type fails where the result is assigned.
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass());
    }
}
