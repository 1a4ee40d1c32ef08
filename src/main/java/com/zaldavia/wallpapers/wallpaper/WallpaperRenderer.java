/*
 * Drives an animated wallpaper through libGDX: it loads one background texture, mirrors
 * SharedPreferences into feature flags, and stacks up to five layers that render draws back to
 * front. Preference and texture changes only set flags here; the next resize turns them into one
 * call to rebuildScene, which recreates layers, sound and scroll steps on the rendering thread.
 * Gestures arrive through GestureDetector: touchDown records the start, pan drags the scroller
 * actor within bounds, and fling animates it to a scroll step. Accelerometer readings pass through
 * static fields into updateTilt, whose smoothed offsets shift the background and light layers.
 * create must run before resize, since rebuildScene reads the texture it loads.
 */
package com.zaldavia.wallpapers.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.zaldavia.wallpapers.effects.ImageRenderer;
import com.zaldavia.wallpapers.effects.LightRenderer;
import com.zaldavia.wallpapers.effects.ParticleWallpaper;
import com.zaldavia.wallpapers.effects.Renderer;
import com.zaldavia.wallpapers.effects.RippleWallpaper;
import com.zaldavia.wallpapers.effects.TouchTrailRenderer;
import com.zaldavia.wallpapers.effects2.ColorSwizzle;
import com.zaldavia.wallpapers.effects2.OffsetAssetFileHandle;

public class WallpaperRenderer implements SharedPreferences.OnSharedPreferenceChangeListener,
        ApplicationListener, GestureDetector.GestureListener {

    /**
     * Static, so it is shared by every instance. setTexturePath sets it and resize(int, int) clears it
     * after reloading.
     */
    public static boolean textureChanged = false;
    /**
     * Absolute file path of the background image; the empty string makes create use a blank
     * 256x256 RGB565 texture instead.
     */
    public static String texturePath = "";
    /**
     * Background image shared by every layer that needs it; replaced in resize when textureChanged
     * is set and released in dispose.
     */
    Texture texture;
    /**
     * A null layer means its feature is off; render and the touch handlers check each one for
     * null. rebuildScene always creates backgroundLayer.
     */
    Renderer backgroundLayer, lightLayer, particleLayer, foregroundLayer, iceLayer;
    /**
     * Played on every touchDown; recreated on each rebuild and null when ripples are off or the
     * sound index is not 1 to 3.
     */
    Sound rippleSound;
    /** The light, ice and foreground textures of the current scene, released when it is rebuilt. */
    final Array<Texture> layerTextures = new Array<Texture>();
    public static long timestamp = 0;
    /**
     * fitWidth and fitHeight are the texture size scaled to cover the screen, and they divide the
     * background offsets in render. The tilt ranges are the extra room the parallax scale adds.
     */
    float fitWidth, fitHeight, tiltRangeX, tiltRangeY;
    /**
     * Copies the accelerometer's x and y into the static fields; rebuildScene registers or
     * unregisters it to follow parallaxEnabled.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                sensorX = event.values[0];
                sensorY = event.values[1];
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
	/**
	 * Static, so the listener writes them and updateTilt reads them without holding a reference to
	 * each other.
	 */
	public static float sensorX = 0f;
	public static float sensorY = 0f;
	public static float sensorZ = 0f;
	/**
	 * Scale matrix built in onSharedPreferenceChanged and handed to backgroundLayer.resize; its
	 * zeroed third row flattens z.
	 */
	Matrix4 transformMatrix = new Matrix4();
	Context context;
	/**
	 * Used only as a holder for an animated x position; moveTo actions on it advance through act
	 * in render.
	 */
	Actor scroller = new Actor();
    /**
     * Both start at zero, so the first resize with a real size always rebuilds.
     */
    int previousWidth, previousHeight;
    float touchDownX;
    SharedPreferences preferences;
    boolean scrollEnabled, parallaxEnabled, rippleEnabled, lightEnabled, particleEnabled,
            foregroundEnabled, iceFrameEnabled, invertColors, autoColor;
    int rippleSoundIndex, colorSelect;
    String rippleSize, lightPath, lightQuantity, lightSize, lightSpeed;
    boolean colorFilterEnabled, rippleOverlay;
    /**
     * Ascending scroll positions, symmetric around zero; stays null until a rebuild runs with
     * scrolling on.
     */
    int[] scrollSteps = null;
    private long lastFrameTime;
    /**
     * The preference listener sets prefsChanged, and resize turns any pending reason into
     * needsRebuild and clears both flags.
     */
    boolean needsRebuild = false, prefsChanged = false;

    /**
     * Returns the moveTo duration, which scales with the distance measured in step widths.
     * Example: deltaTime 0.02, distance 613, spacing 306.67 gives 30*0.02*2 = 1.2. A zero spacing
     * returns 0, so the move is instant.
     */
    private float scrollStep(float current, int target, int spacing) {
        float distance = Math.abs(current - target);
        if (spacing == 0) {
            return 0;
        }
        return 30f * deltaTime * distance / spacing;
    }

    /**
     * Sleeps until at least minFrameMs has passed since the previous call ended; with 20 this caps
     * the loop near 50 frames per second. On the first call lastFrameTime is 0, so it never
     * sleeps. An interrupted sleep is printed and the frame goes on.
     */
    private void throttleFrame(long minFrameMs) {
        long now = System.currentTimeMillis();
        long workMs = now - lastFrameTime;
        if (minFrameMs > workMs) {
            try {
                Thread.sleep(minFrameMs - workMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Scales by the larger of the two ratios, so the width is never below Gdx.graphics.getWidth() and the height
     * from fitHeight is never below Gdx.graphics.getHeight(). Example: a 1000x500 source with 720 and 1280 gives
     * ratios 0.72 and 2.56, so 2560 x 1280.
     */
    private float fitWidth(float rawWidth, float rawHeight) {
        float widthRatio = Gdx.graphics.getWidth() / rawWidth;
        float heightRatio = Gdx.graphics.getHeight() / rawHeight;
        if (widthRatio > heightRatio) {
            return rawWidth * widthRatio;
        } else {
            return rawWidth * heightRatio;
        }
    }

    final SensorManager sensorManager;
    final Sensor accelerometer;


    /**
     * The preference listener is registered here, before create, so a change may arrive early; it
     * only updates fields and flags, which resize reads later.
     */
    WallpaperRenderer(Context ctx) {
        context = ctx;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void create() {
        if (texturePath.equals("")) {
            texture = new Texture(new Pixmap(256, 256, Pixmap.Format.RGB565));
        } else {
            texture = new Texture(Gdx.files.absolute(texturePath));
        }
        // An empty key makes every branch reread its preference, which loads all settings at
        // start. It also sets prefsChanged, so the first resize(int, int) rebuilds the scene.
        onSharedPreferenceChanged(preferences, "");

        Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);

        // Front-face culling stays on for every layer drawn in render.
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_FRONT);
        // Routes touch input to this object's GestureListener methods: touchDown, pan, fling and
        // the others.
        Gdx.input.setInputProcessor(new GestureDetector(this));
    }

    @Override
    public void resize(int width, int height) {
        Gdx.gl.glViewport(0, 0, width, height);

        if (prefsChanged) {
            needsRebuild = true;
            prefsChanged = false;
        }
        // Releases the old texture before loading the new path, which must name an existing
        // absolute file at this point.
        if (textureChanged) {
            texture.dispose();
            texture = new Texture(Gdx.files.absolute(texturePath));
            needsRebuild = true;
            textureChanged = false;
        }

        if (previousWidth != width || previousHeight != height) {
            needsRebuild = true;
        }

        // However many reasons were found above, the scene is rebuilt only once.
        if (needsRebuild) {
            rebuildScene(width, height);
            needsRebuild = false;
        }

        previousWidth = width;
        previousHeight = height;
    }

    /**
     * Takes effect at the next resize. Passing the path already stored sets textureChanged back to
     * false.
     */
    public void setTexturePath(String path) {
        if (!texturePath.equals(path)) {
            texturePath = path;
            textureChanged = true;
        } else {
            textureChanged = false;
        }
    }

    @Override
    public boolean longPress(float screenX, float screenY) {
        return false;
    }

    float dragStartOffset = 0;


    @Override
    public boolean pan(float screenX, float screenY, float deltaX, float deltaY) {
        if (scrollEnabled) {
            // The offset is measured from the touchDown position and halved, so the image moves at
            // half finger speed. Example: a start offset of 0 and a drag of 400 px give 200.
            float moved = screenX - touchDownX;
            float value = dragStartOffset + moved / 2f;
            // Positions beyond half the extra width are dropped rather than clamped. Example:
            // fitWidth 2560 and Gdx.graphics.getWidth() 720 give a limit of 920, which matches the outermost
            // scroll step.
            if (Math.abs(value) <= (fitWidth - Gdx.graphics.getWidth()) / 2f) {
                scroller.setPosition(value, 0);
            }
        }
        // Forwards to the background, particle and foreground layers; the light layer only gets
        // touchDown.
        if (backgroundLayer != null) {
            backgroundLayer.onTouch(screenX, screenY);
        }
        if (particleLayer != null) {
            particleLayer.onTouch(screenX, screenY);
        }
        if (foregroundLayer != null) {
            foregroundLayer.onTouch(screenX, screenY);
        }
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // scrollSteps stays null until a rebuild runs with scrolling on.
        if (scrollEnabled && scrollSteps != null) {
            // currentOffsetIndex becomes the last step strictly left of the scroller, or 0 if
            // there is none, and target is the step after it. Example: steps -920, -613, -307, 0,
            // 306, 613, 920 with x = 100 give indices 3 (0) and 4 (306).
            int currentOffsetIndex = 0, targetOffsetIndex = 0, selectedIndex = 0;
            for (int i = 0; i < scrollSteps.length; i++) {
                if (scroller.getX() > scrollSteps[i]) {
                    currentOffsetIndex = i;
                }
            }
            if (currentOffsetIndex + 1 < scrollSteps.length) {
                targetOffsetIndex = currentOffsetIndex + 1;
            } else {
                targetOffsetIndex = currentOffsetIndex;
            }
            // scroll 1 step if velocity is higher than threshold
            float velocityThreshold = 1200;
            if (velocityX > velocityThreshold) { // to the next step
                float duration = scrollStep(scroller.getX(), scrollSteps[targetOffsetIndex], scrollSteps[1] - scrollSteps[0]);
                scroller.addAction(Actions.moveTo(scrollSteps[targetOffsetIndex], 0, duration, Interpolation.sine));
            } else if (velocityX < -velocityThreshold) { // to the previous step
                float duration = scrollStep(scroller.getX(), scrollSteps[currentOffsetIndex], scrollSteps[1] - scrollSteps[0]);
                scroller.addAction(Actions.moveTo(scrollSteps[currentOffsetIndex], 0, duration, Interpolation.sine));
            } else { // scroll to the closest one
                if (Math.abs(scroller.getX() - scrollSteps[currentOffsetIndex]) < Math.abs(scroller.getX() - scrollSteps[targetOffsetIndex])) {
                    selectedIndex = currentOffsetIndex;
                } else {
                    selectedIndex = targetOffsetIndex;
                }
                float duration = scrollStep(scroller.getX(), scrollSteps[selectedIndex], scrollSteps[1] - scrollSteps[0]);
                scroller.addAction(Actions.moveTo(scrollSteps[selectedIndex], 0, duration, Interpolation.sine));
            }
        }
        return false;
    }

    @Override
    public boolean touchDown(float screenX, float screenY, int pointer, int button) {
        touchDownX = screenX;
        // Records the current offset for pan and stops any running fling animation, so the drag
        // starts where the scroller is now.
        if (scrollEnabled) {
            dragStartOffset = scroller.getX();
            scroller.clearActions();
        }
        if (backgroundLayer != null) {
            backgroundLayer.onTouch(screenX, screenY);
        }
        if (lightLayer != null) {
            lightLayer.onTouch(screenX, screenY);
        }
        if (foregroundLayer != null) {
            foregroundLayer.onTouch(screenX, screenY);
        }
        // The sound plays on every touch down, not only on ripples.
        if (rippleSound != null) {
            rippleSound.play();
        }
        return false;

    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    float deltaTime = 0.02f;

    @Override
    public void render() {
        // Each frame clears the screen, measures time, advances scrolling and tilt, then draws
        // background, light, particles, ice frame and foreground in that order.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        deltaTime = Gdx.graphics.getDeltaTime();
        // Runs after getDeltaTime, so the delta read this frame includes the sleep from the
        // previous one.
        throttleFrame(20);

        if (scrollEnabled) {
            scroller.act(deltaTime);
        }
        if (parallaxEnabled) {
            updateTilt();
        }

        if (backgroundLayer != null) {
            // The texture is set again every frame, and when a color filter is on its matrix is
            // rebuilt every frame as well.
            backgroundLayer.setTexture(texture);
            if (colorFilterEnabled) {
                backgroundLayer.setTransform(ColorSwizzle.createMatrix(colorSelect, invertColors, autoColor));
            }
            // Offsets are divided by the fitted size for the background. Example: x = 306, no
            // tilt, fitWidth 2560 gives about 0.12. The light layer gets raw pixel offsets.
            backgroundLayer.render((scroller.getX() + tiltOffsetX) / fitWidth, (scroller.getY() + tiltOffsetY) / fitHeight);
        }
        if (lightLayer != null) {
            lightLayer.render(tiltOffsetX, tiltOffsetY);
        }
        if (particleLayer != null) {
            particleLayer.render(0, 0);
        }
        if (iceLayer != null) {
            iceLayer.render(0, 0);
        }
        if (foregroundLayer != null) {
            foregroundLayer.render(0, 0);
        }
    }

    /**
     * Persists across frames as the low-pass filter's state.
     */
    float[] smoothedTilt = {0F, 0F, 0F};
    float tiltOffsetX = 0, tiltOffsetY = 0, parallaxScale = 1f;

    /**
     * The first-order low-pass keeps 90% of the old value each frame, so the smoothing speed
     * depends on frame rate. The branch swaps accelerometer axes depending on whether Gdx.graphics.getWidth() is
     * below Gdx.graphics.getHeight().
     */
    private void updateTilt() {
        float[] rawTilt = {sensorX, sensorY, sensorZ};
        for (int j = 0; j < rawTilt.length; j++) {
            // low pass filter
            smoothedTilt[j] = 0.9F * smoothedTilt[j] + 0.1F * rawTilt[j];
        }

        // Example in portrait: a smoothed x of 2 and a tiltRangeX of 192 give 2*192*0.1 = 38.4. A
        // smoothed y of 8 and a tiltRangeY of 96 give (10-8)*96*0.1 = 19.2.
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
            tiltOffsetX = smoothedTilt[0] * tiltRangeX * 0.1F;
            tiltOffsetY = (10 - Math.abs(smoothedTilt[1])) * tiltRangeY * 0.1F;
        } else {
            tiltOffsetX = smoothedTilt[1] * tiltRangeX * 0.1F;
            tiltOffsetY = (10 - Math.abs(smoothedTilt[0])) * tiltRangeY * 0.1F;
        }
    }

    /**
     * Resets scrolling, refits the texture to the screen, rebuilds the scroll steps and the sensor
     * registration, releases old layer textures, then recreates each layer from the current flags.
     * It creates textures and sounds, so it runs from resize on the rendering thread.
     */
    public void rebuildScene(int width, int height) {
        scroller.clearActions();
        scroller.setPosition(0, 0);
        fitWidth = fitWidth(texture.getWidth(), texture.getHeight());
        fitHeight = fitHeight(texture.getWidth(), texture.getHeight());
        // paralax effect, control degree of scroll
        tiltRangeX = fitWidth * (parallaxScale - 1) * 0.5f;
        tiltRangeY = fitHeight * (parallaxScale - 1) * 0.5f;

        if (scrollEnabled) {
            // Example: fitWidth 2560 and width 720 give pageNum (int)(1840/720)+1 = 3 and
            // stepWidth 1840/6 ≈ 306.67. That makes seven steps, (i-3)*306.67 truncated: -920 …
            // 920. A texture that exactly fits gives all zeros.
            int pageNum = (int) ((fitWidth - width) / width) + 1;
            float stepWidth = (fitWidth - width) / (pageNum * 2);
            scrollSteps = new int[2 * pageNum + 1];
            for (int i = scrollSteps.length - 1; i >= 0; i--) {
                scrollSteps[i] = (int) ((i - (scrollSteps.length - 1) / 2) * stepWidth);
            }
        }

        if (parallaxEnabled) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Unregistering when parallax is off; any exception is ignored.
            try {
                if (sensorManager != null) {
                    sensorManager.unregisterListener(sensorListener, accelerometer);
                }
            } catch (Exception ex) {
            }
        }

        // Releases textures created by the previous rebuild before this one adds new ones.
        for (Texture old : layerTextures) {
            old.dispose();
        }
        layerTextures.clear();
        backgroundLayer = new RippleWallpaper(false, colorFilterEnabled, rippleOverlay);
        backgroundLayer.setTexture(texture);
        if (rippleOverlay) {
            backgroundLayer.setOptions(new String[]{rippleSize});
        }
        // Sized to the raw texture and given the parallax scale matrix.
        backgroundLayer.resize(texture.getWidth(), texture.getHeight(), transformMatrix);

        if (lightEnabled) {
            Texture lightTexture = new Texture(new OffsetAssetFileHandle("item/item.png", context, 76));
            // Linear filtering is applied to the light texture only.
            lightTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            layerTextures.add(lightTexture);
            lightLayer = new LightRenderer();
            lightLayer.setTexture(lightTexture);
            lightLayer.setOptions(new String[]{lightPath, lightQuantity, lightSize, lightSpeed});
            // The light layer is sized to the texture scaled by parallaxScale, which matches the
            // enlarged background.
            lightLayer.resize((int) (texture.getWidth() * parallaxScale), (int) (texture.getHeight() * parallaxScale),
                    null);
        } else {
            lightLayer = null;
        }
        // Releases the previous sound before choosing a new one. Indices 1 to 3 pick a file; any
        // other index leaves no sound.
        if (rippleSound != null) {
            rippleSound.dispose();
        }
        if (rippleEnabled) {
            switch (rippleSoundIndex) {
                default:
                    rippleSound = null;
                    break;
                case 1:
                    rippleSound = Gdx.audio.newSound(Gdx.files.internal("sound/drop1.ogg"));
                    break;
                case 2:
                    rippleSound = Gdx.audio.newSound(Gdx.files.internal("sound/drop2.ogg"));
                    break;
                case 3:
                    rippleSound = Gdx.audio.newSound(Gdx.files.internal("sound/pan.ogg"));
                    break;
            }
        } else {
            rippleSound = null;
        }
        if (particleEnabled) {
            particleLayer = new ParticleWallpaper();
            // Particles are sized to the screen rather than to the texture.
            particleLayer.resize(width, height, null);
        } else {
            particleLayer = null;
        }
        if (iceFrameEnabled) {
            Texture iceFrame = new Texture(new OffsetAssetFileHandle("texture/ice.png", context, 17));
            layerTextures.add(iceFrame);
            iceLayer = new ImageRenderer();
            iceLayer.setTexture(iceFrame);
            iceLayer.resize(0, 0, null);
        } else {
            iceLayer = null;
        }
        if (foregroundEnabled) {
            Texture foreGroundTexture = new Texture(new OffsetAssetFileHandle("texture/g.png", context, 17));
            layerTextures.add(foreGroundTexture);
            foregroundLayer = new TouchTrailRenderer();
            foregroundLayer.setTexture(foreGroundTexture);
            // The foreground is sized to its own texture.
            foregroundLayer.resize(foreGroundTexture.getWidth(), foreGroundTexture.getHeight(), null);
        } else {
            foregroundLayer = null;
        }
    }

    /**
     * Uses the same larger ratio as fitWidth, so the aspect ratio is kept. Example: 1000x500 on
     * 720x1280 gives 500 * 2.56 = 1280.
     */
    public float fitHeight(float rawWidth, float rawHeight) {
        float widthRatio = Gdx.graphics.getWidth() / rawWidth;
        float heightRatio = Gdx.graphics.getHeight() / rawHeight;
        if (widthRatio > heightRatio) {
            return rawHeight * widthRatio;
        } else {
            return rawHeight * heightRatio;
        }
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean tap(float screenX, float screenY, int count, int button) {
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public boolean panStop(float screenX, float screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void resume() {
    }

    /**
     * Unregisters both listeners, then releases the sound, the background texture and the layer
     * textures.
     */
    @Override
    public void dispose() {
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
        }
        if (rippleSound != null) {
            rippleSound.dispose();
        }
        if (texture != null) {
            texture.dispose();
        }
        for (Texture layerTexture : layerTextures) {
            layerTexture.dispose();
        }
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Each keyed branch rereads only its own preference, and the empty key rereads all of them.
     * Any key, even an unrelated one, sets prefsChanged and so triggers a rebuild at the next
     * resize. A stored number string that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        prefsChanged = true;
        Log.i("settings", "key " + key);
        if (key.equals("") || key.equals("settings_scroll_key")) {
            scrollEnabled = sharedPreferences.getBoolean("settings_scroll_key", true);
        }
        if (key.equals("") || key.equals("settings_parallax_key")) {
            parallaxEnabled = sharedPreferences.getBoolean("settings_parallax_key", true);
            if (parallaxEnabled) {
                // With parallax on, x and y are scaled by 1.15, so the background is drawn 15%
                // larger, leaving room for tilt offsets.
                parallaxScale = 1.15f;
                float m[] = {
                        parallaxScale, 0, 0, 0,
                        0, parallaxScale, 0, 0,
                        0, 0, 0, 0,
                        0, 0, 0, 1,
                };
                transformMatrix.set(m);
            } else {
                parallaxScale = 1f;
                float m[] = {
                        parallaxScale, 0, 0, 0,
                        0, parallaxScale, 0, 0,
                        0, 0, 0, 0,
                        0, 0, 0, 1,
                };
                transformMatrix.set(m);
            }
            Log.i("settings", "parallax_switch " + parallaxEnabled + " parallaxScale " + parallaxScale);
        }
        if (key.equals("") || key.equals("settings_ripple_key")) {
            rippleEnabled = sharedPreferences.getBoolean("settings_ripple_key", true);
        }
        // Ripple size and sound are reread on every call while ripples are on, whatever the key.
        if (rippleEnabled) {
            rippleSize = sharedPreferences.getString("settings_ripple_size_key", "30");
            rippleSoundIndex = Integer.parseInt(sharedPreferences.getString("settings_ripple_sound_select", "0"));
        }
        if (key.equals("") || key.equals("settings_light_key")) {
            lightEnabled = sharedPreferences.getBoolean("settings_light_key", false);
        }
        // Light parameters are reread on every call while the light is on, and are passed as
        // strings to the light layer.
        if (lightEnabled) {
            lightPath = sharedPreferences.getString("settings_light_path", "0");
            lightQuantity = sharedPreferences.getString("settings_light_quantity", "50");
            lightSize = sharedPreferences.getString("settings_light_size", "1.0");
            lightSpeed = sharedPreferences.getString("settings_light_speed", "5");
        }
        if (key.equals("") || key.equals("settings_particle_key")) {
            particleEnabled = sharedPreferences.getBoolean("settings_particle_key", true);
        }
        if (key.equals("") || key.equals("settings_fg_key")) {
            foregroundEnabled = sharedPreferences.getBoolean("settings_fg_key", false);
        }
        if (key.equals("") || key.equals("settings_ice_frame_key")) {
            iceFrameEnabled = sharedPreferences.getBoolean("settings_ice_frame_key", false);
        }
        if (key.equals("") || key.equals("settings_invert_color_key")) {
            invertColors = sharedPreferences.getBoolean("settings_invert_color_key", false);
        }
        if (key.equals("") || key.equals("settings_auto_color_key")) {
            autoColor = sharedPreferences.getBoolean("settings_auto_color_key", false);
        }
        if (key.equals("") || key.equals("settings_color_select_key")) {
            colorSelect = Integer.parseInt(sharedPreferences.getString("settings_color_select_key", "0"));
        }
        // Derived on every call. Example: colorSelect 0 with both color switches off leaves the
        // filter disabled.
        colorFilterEnabled = invertColors || autoColor || colorSelect != 0;
        // Passed to the RippleWallpaper constructor, and it decides whether rippleSize is set as
        // an option.
        rippleOverlay = rippleEnabled;

    }

}
