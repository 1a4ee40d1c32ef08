package android.app.wallpaper;

/**
 * Stand-in for a platform class of Android 16 that the Android 15 jar lacks: Robolectric 4.18.1's
 * WallpaperManager shadow names it in its methods, so without it WallpaperManager cannot load on
 * SDK 35. Nothing uses it.
 */
public final class WallpaperDescription {
}
