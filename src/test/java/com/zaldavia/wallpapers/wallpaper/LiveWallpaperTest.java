/*
 * Tests saving a picture as wallpaper, the LaunchLiveWallpaperDispatcher that picks a wallpaper
 * picker, and the LiveWallpaper service with its WallpaperRenderer under different settings.
 * WallpaperHost starts the service from a start command, runs its renderer, delivers drags and
 * frames, and reads private fields by name through field. Settings are written to the default
 * SharedPreferences before a start. A running scene rebuilds only on the next resize call, which
 * is why each settings change below is followed by r.resize(WIDTH, HEIGHT).
 */
package com.zaldavia.wallpapers.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.zaldavia.wallpapers.AppSetting;
import com.zaldavia.wallpapers.common.LaunchLiveWallpaperDispatcher;
import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.effects2.ColorSwizzle;
import com.zaldavia.wallpapers.effects2.ParticleEffects;
import com.zaldavia.wallpapers.effects2.SparkleSpawner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import static com.zaldavia.wallpapers.wallpaper.WallpaperHost.HEIGHT;
import static com.zaldavia.wallpapers.wallpaper.WallpaperHost.WIDTH;
import static com.zaldavia.wallpapers.wallpaper.WallpaperHost.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void applyWallpaperSavesThePictureOnceAndTheDispatcherHandsItsPathToLiveWallpaper() throws Exception {
        Activity detail = Robolectric.setupActivity(Activity.class);
        // The picture is saved as cat.jpg in the app's files folder, and the dispatcher is started
        // with that file's path.
        WallpaperUtils.applyWallpaper(detail, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), "cat");
        Intent open = WallpaperHost.nextStartedActivity(detail);
        File saved = new File(context.getFilesDir(), "cat.jpg");
        assertEquals(LaunchLiveWallpaperDispatcher.class.getName(), open.getComponent().getClassName());
        assertEquals(saved.getPath(), open.getStringExtra("path"));
        long size = saved.length();
        // A second, larger picture under the same name leaves the file's size unchanged, so the
        // first save is kept and only the path is sent again.
        WallpaperUtils.applyWallpaper(detail, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), "cat");
        assertEquals(saved.getPath(), WallpaperHost.nextStartedActivity(detail).getStringExtra("path"));
        assertEquals(size, saved.length());

        // Given a path, the dispatcher starts the LiveWallpaper service with that path.
        Activity dispatcher = Robolectric.buildActivity(LaunchLiveWallpaperDispatcher.class, open).setup().get();
        Intent command = shadowOf(dispatcher).getNextStartedService();
        assertEquals(LiveWallpaper.class.getName(), command.getComponent().getClassName());
        assertEquals(saved.getPath(), command.getStringExtra("path"));
    }

    @Test
    public void theDispatcherOpensTheBestPickerThereIsAndFinishes() {
        // When no live wallpaper picker resolves, the dispatcher opens a chooser for
        // ACTION_SET_WALLPAPER and shows a toast.
        Intent picker = openPicker();
        assertEquals(Intent.ACTION_SET_WALLPAPER, picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals("Select LiveWallpaper", ShadowToast.getTextOfLatestToast());
        resolves(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, openPicker().getAction());
        assertEquals("Select LiveWallpaper", ShadowToast.getTextOfLatestToast());
        // Once ACTION_CHANGE_LIVE_WALLPAPER resolves, it is preferred and names this app's
        // LiveWallpaper component directly, and no toast is shown.
        resolves(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        assertEquals(new ComponentName(context, LiveWallpaper.class),
                openPicker().getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void resolves(String action) {
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), new ResolveInfo());
        // The toasts are cleared so each check sees only the toasts of the next dispatcher.
        ShadowToast.reset();
    }

    private static Intent openPicker() {
        Activity dispatcher = Robolectric.buildActivity(LaunchLiveWallpaperDispatcher.class).setup().get();
        // Every dispatcher finishes right after starting its picker.
        assertTrue(dispatcher.isFinishing());
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    @Test
    public void eachStartCommandsPictureIsFittedToTheScreenAndScrollsByFlingsAlongItsSteps() throws Exception {
        // The first path comes before any engine runs.
        LiveWallpaper service = WallpaperHost.start(WallpaperHost.command("wide", 1000, 500));
        WallpaperHost host = WallpaperHost.run(service);
        WallpaperRenderer r = host.renderer;
        assertTrue(host.config.getTouchEventsForLiveWallpaper);
        // The texture keeps the picture's 500-pixel height.
        assertEquals(500, r.texture.getHeight());
        // The fitted size keeps the 2:1 aspect: 2560 = 2 × 1280.
        assertEquals(2560f, r.fitWidth, 0);
        assertEquals(1280f, r.fitHeight, 0);
        // Seven evenly spaced stops, about 306.7 apart and symmetric around 0, span -920 to 920.
        assertArrayEquals(new int[]{-920, -613, -306, 0, 306, 613, 920}, r.scrollSteps);
        // A fling past the threshold moves one step, a slow release snaps to the nearest.
        assertEquals(306f, host.drag(100, 200, 2000), 1);
        assertEquals(0f, host.drag(300, 200, -2000), 1);
        assertEquals(306f, host.drag(100, 500, 300), 1);

        // A new start command on the running service replaces the picture, and the resize below
        // loads it.
        service.onStartCommand(WallpaperHost.command("tall", 400, 800), 0, 2);
        r.resize(WIDTH, HEIGHT);
        assertEquals(800, r.texture.getHeight());
        // The 400x800 picture keeps its 1:2 aspect in its fitted height of 1440.
        assertEquals(1440f, r.fitHeight, 0);

        // Scrolling switched on after a start without it: a fling before the next resize only drags.
        prefs.edit().putBoolean("settings_scroll_key", false).commit();
        WallpaperHost still = WallpaperHost.run(WallpaperHost.start(WallpaperHost.command("wide", 1000, 500)));
        prefs.edit().putBoolean("settings_scroll_key", true).commit();
        // The fling moves the view by exactly 50, with no snap to a stop.
        assertEquals(50f, still.drag(100, 200, 2000), 0);
    }

    @Test
    public void withTheirPreferencesOnEveryLayerIsBuiltRendersAndTakesTouches() throws Exception {
        // Switches on light, ice frame and foreground, and picks ripple sound 3 and colour 4.
        prefs.edit().putBoolean("settings_light_key", true).putBoolean("settings_ice_frame_key", true)
                .putBoolean("settings_fg_key", true).putString("settings_ripple_sound_select", "3")
                .putString("settings_color_select_key", "4").commit();
        WallpaperHost host = WallpaperHost.run(WallpaperHost.start(WallpaperHost.command("wide", 1000, 500)));
        WallpaperRenderer r = host.renderer;
        assertTrue(host.describe().endsWith("background RippleWallpaper, light LightRenderer, particles ParticleWallpaper,"
                + " ice frame ImageRenderer, touch trail TouchTrailRenderer"));
        assertNotNull(r.rippleSound);
        SparkleSpawner sparkles = field(r.lightLayer, "lightScene");
        assertEquals(50, sparkles.sprites.length);
        // The 50 light sprites take the colour (240, 222, 91) out of 255.
        assertEquals(new Color(240 / 255f, 222 / 255f, 91 / 255f, 1), sparkles.sprites[0].getColor());
        assertFalse(ParticleEffects.landscape);

        r.touchDown(300, 600, 0, 0);
        // The touch lowers grid cell [10][20] to -60.
        assertEquals(-60f, WallpaperHost.<float[][]>field(r.backgroundLayer, "grid")[10][20], 0);
        ArrayDeque<Vector3> trail = field(r.foregroundLayer, "trail");
        // The trail stores the touch in normalised device coordinates, x * 2 / WIDTH - 1 and y * 2
        // / HEIGHT - 1, with z = 1.
        assertEquals(new Vector3(300 * 2f / WIDTH - 1, 600 * 2f / HEIGHT - 1, 1), trail.getFirst());
        r.pan(300, 600, 10, 0);
        Array<?> bursts = field(r.particleLayer, "effects");
        // One pan starts one burst, and 60 frames later it has been removed.
        assertEquals(1, bursts.size);
        host.frames(60);
        assertEquals(0, bursts.size);
        Matrix4 colour = field(r.backgroundLayer, "colorTransform");
        // The background's colour matrix equals swizzle mode 4, without inversion or fading.
        assertArrayEquals(ColorSwizzle.createMatrix(4, false, false).val, colour.val, 0);

        // A rebuild releases the light texture that it replaces.
        Texture light = field(r.lightLayer, "texture");
        prefs.edit().putString("settings_light_quantity", "20").commit();
        r.resize(WIDTH, HEIGHT);
        // libGDX sets a disposed texture's handle to 0, which shows that the old light texture was
        // released.
        assertEquals(0, light.getTextureObjectHandle());
    }

    @Test
    public void theSettingsHoldTheRendererDefaultsAndEachChangeRebuildsTheRunningSceneOnTheNextResize() throws Exception {
        Map<String, Object> read = new HashMap<>();
        // The proxy records each key and default value the renderer asks for. It returns true for
        // every boolean and the given default otherwise, so settings only read while a switch is
        // on are read too.
        SharedPreferences absent = (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SharedPreferences.class}, (proxy, method, args) -> {
                    read.put((String) args[0], args[1]);
                    // Every switch on, so that the keys read behind one are read too.
                    return args[1] instanceof Boolean ? true : args[1];
                });
        // An empty key with the proxy makes the renderer read its settings once, filling read.
        new WallpaperRenderer(context).onSharedPreferenceChanged(absent, "");
        WallpaperHost host = WallpaperHost.run(WallpaperHost.start(WallpaperHost.command("wide", 1000, 500)));
        WallpaperRenderer r = host.renderer;
        PreferenceActivity settings = Robolectric.setupActivity(AppSetting.class);
        // Once the settings screen has opened, stored keys and values equal exactly what the
        // renderer read, so the screen and the renderer share the same defaults.
        assertEquals(read, prefs.getAll());

        ((CheckBoxPreference) settings.findPreference("settings_light_key")).setChecked(true);
        // Checking the box changes nothing in the running scene until the next resize.
        assertNull(r.lightLayer);
        r.resize(WIDTH, HEIGHT);
        assertNotNull(r.lightLayer);
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) instanceof ListPreference) {
                ListPreference list = (ListPreference) screen.getPreference(i);
                for (CharSequence value : list.getEntryValues()) {
                    // Each entry value that differs from the current one is set in turn, and the
                    // comparison reads the new current value every time.
                    if (!value.equals(list.getValue())) {
                        list.setValue(value.toString());
                        Object before = r.backgroundLayer;
                        r.resize(WIDTH, HEIGHT);
                        // Every value change must produce a new background layer after the resize.
                        assertNotSame(list.getKey() + " " + value, before, r.backgroundLayer);
                        // One frame renders each rebuilt scene.
                        host.frames(1);
                    }
                }
            }
        }
    }
}
