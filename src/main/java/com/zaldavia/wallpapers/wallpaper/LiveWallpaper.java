/*
 * Hosts a libGDX live wallpaper. getRenderer creates the WallpaperRenderer lazily, so
 * onCreateApplication and onStartCommand share one instance whichever of them runs first. A start
 * intent that carries a path string passes it to setTexturePath. An intent without that extra
 * leaves the texture as it was.
 */
package com.zaldavia.wallpapers.wallpaper;

import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * Live wallpaper service running WallpaperRenderer. The "path" extra of a start intent selects the
 * image, also before any engine runs.
 */
public class LiveWallpaper extends AndroidLiveWallpaperService {

    private WallpaperRenderer renderer;

    private WallpaperRenderer getRenderer() {
        if (renderer == null) {
            // Lazy creation lets onStartCommand reach the renderer before initialize has been
            // handed it.
            renderer = new WallpaperRenderer(this);
        }
        return renderer;
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Touch events reach the renderer's gesture detector.
        config.getTouchEventsForLiveWallpaper = true;
        initialize(getRenderer(), config);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service gets a null intent.
        if (intent != null) {
            String path = intent.getStringExtra("path");
            if (path != null) {
                getRenderer().setTexturePath(path);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
