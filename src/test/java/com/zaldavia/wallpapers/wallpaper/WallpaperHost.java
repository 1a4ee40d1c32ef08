/*
 * Drives the wallpaper in a JVM test. start builds and starts a LiveWallpaper service under
 * Robolectric. run puts a WallpaperHost in place of the service's application and lets the
 * service's onCreateApplication call back into initialize, which fills libGDX's static Gdx fields
 * and keeps the renderer. Calls must come in that order: command (if a picture is wanted), then
 * start with that intent, then run, then frames, drag or describe, because renderer stays null
 * until initialize has run. nextStartedActivity and field are standalone helpers for reading
 * results.
 */
package com.zaldavia.wallpapers.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaper;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.zaldavia.wallpapers.effects.Renderer;
import com.zaldavia.wallpapers.headless.DeviceScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts LiveWallpaper with a start command and does what its wallpaper engine does once its
 * surface exists, with libGDX's headless backend in place of the Android GL surface: the service's
 * application, handed the renderer by onCreateApplication, puts the app's assets and files, the
 * headless natives, audio and input and the device stand-in (stubs/) in Gdx; create() and resize()
 * then run as the GL thread runs them.
 */
public final class WallpaperHost extends AndroidLiveWallpaper {
    /**
     * One screen size is used for the DeviceScreen that initialize installs and for the resize
     * that run does, so the renderer and the reported screen agree; describe prints it too.
     */
    public static final int WIDTH = 720, HEIGHT = 1280;
    /**
     * The configuration the service passes to initialize; null until run.
     */
    public AndroidApplicationConfiguration config;
    /**
     * The listener from initialize, cast to WallpaperRenderer; frames, drag and describe all go
     * through it.
     */
    public WallpaperRenderer renderer;

    /**
     * Private, so the only host is the one run makes and sets into the service.
     */
    private WallpaperHost(LiveWallpaper service) {
        super(service);
    }

    /** A new process (no static path yet) started with the command. */
    public static LiveWallpaper start(Intent command) {
        // texturePath is static and outlives a service, so it is reset before each start;
        // otherwise a path left by an earlier test in the same JVM would carry into this one.
        WallpaperRenderer.texturePath = "";
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, and returns the
        // service instance.
        return Robolectric.buildService(LiveWallpaper.class, command).create().startCommand(0, 1).get();
    }

    public static WallpaperHost run(LiveWallpaper service) throws Exception {
        WallpaperHost host = new WallpaperHost(service);
        // The app field and setLinkedEngine are private in libGDX's AndroidLiveWallpaperService,
        // so reflection is needed; if either is renamed this throws NoSuchFieldException or
        // NoSuchMethodException.
        Field app = AndroidLiveWallpaperService.class.getDeclaredField("app");
        app.setAccessible(true);
        // The host must be in the app field before onCreateApplication, because that call reaches
        // initialize through it; otherwise renderer stays null and create below fails.
        app.set(service, host);
        Method link = AndroidLiveWallpaperService.class.getDeclaredMethod("setLinkedEngine",
                AndroidLiveWallpaperService.AndroidWallpaperEngine.class);
        link.setAccessible(true);
        link.invoke(service, service.onCreateEngine());
        service.onCreateApplication();
        // create and then resize(720, 1280), once each, in the order libGDX calls them when a
        // surface first appears.
        host.renderer.create();
        host.renderer.resize(WIDTH, HEIGHT);
        return host;
    }

    @Override
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // Loads libGDX's desktop natives so native-backed objects can be made without an Android
        // GL context; this must come before any Gdx call that needs them.
        HeadlessNativesLoader.load();
        this.listener = listener;
        this.config = config;
        // A listener of any other class fails here with ClassCastException.
        renderer = (WallpaperRenderer) listener;
        setApplicationLogger(new AndroidApplicationLogger());
        // Gdx's fields are static, so this host serves all libGDX code in the JVM until the next
        // run replaces it.
        Gdx.app = this;
        Gdx.files = createFiles();
        Gdx.audio = new MockAudio();
        Gdx.input = new MockInput();
        new DeviceScreen(WIDTH, HEIGHT, 2f, 0.02f).install();
    }

    public void frames(int count) {
        // Each pass renders once on the calling thread; a count of zero or less renders nothing.
        for (int i = 0; i < count; i++) {
            renderer.render();
        }
    }

    /** Touch, drag and fling; the scroll offset 40 frames later. */
    public float drag(float from, float to, float velocity) {
        // The gesture runs along the row y = 600. pan's delta is to - from, so drag(600, 200, v)
        // pans by -400 before flinging with velocity v along x.
        renderer.touchDown(from, 600, 0, 0);
        renderer.pan(to, 600, to - from, 0);
        renderer.fling(velocity, 0, 0);
        // The offset is read after 40 frames, whatever the fling has done by then.
        frames(40);
        return renderer.scroller.getX();
    }

    public String describe() {
        // Needs run first: texture, scroller and scrollSteps are read without null checks, while a
        // missing layer is printed as none by name.
        WallpaperRenderer r = renderer;
        return "Picture " + WallpaperRenderer.texturePath + ": " + r.texture.getWidth() + "x" + r.texture.getHeight()
                + ", fitted to " + r.fitWidth + "x" + r.fitHeight + " on a " + WIDTH + "x" + HEIGHT + " screen\n"
                + "Scroll steps " + Arrays.toString(r.scrollSteps) + ", offset " + r.scroller.getX() + "\n"
                + "Layers: background " + name(r.backgroundLayer) + ", light " + name(r.lightLayer) + ", particles "
                + name(r.particleLayer) + ", ice frame " + name(r.iceLayer) + ", touch trail " + name(r.foregroundLayer);
    }

    private static String name(Renderer layer) {
        return layer == null ? "none" : layer.getClass().getSimpleName();
    }

    /** A start command with the path of a JPEG of that size written in the app's files dir. */
    public static Intent command(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The new bitmap is blank, so only its size and the JPEG encoding at quality 90
            // matter. A file of the same name is overwritten.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture path goes in the extra named path; start hands this intent to the service.
        return new Intent().putExtra("path", file.getPath());
    }

    /** The activity started next, waiting for WallpaperUtils' saving thread. */
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        Intent intent;
        // Polls every 10 ms, at most 500 times (about five seconds), and returns null if nothing
        // has started by then. Robolectric's getNextStartedActivity removes the intent it returns,
        // so a second call does not see it again.
        for (int wait = 0; (intent = shadowOf(activity).getNextStartedActivity()) == null && wait < 500; wait++) {
            Thread.sleep(10);
        }
        return intent;
    }

    /** A field of a layer, declared in its class or its superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Looks in the object's own class first and then only one superclass up. A field deeper in
        // the hierarchy, or no field of that name, gives NoSuchFieldException. A T that does not
        // match the value fails with ClassCastException where the caller uses it.
        Field field = Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))
                ? type.getDeclaredField(name) : type.getSuperclass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
