/*
 * Starts the LiveWallpaper service with the path extra from the launch intent, then opens a system
 * screen for picking a live wallpaper and finishes at once. Three targets are tried in order: a
 * preview of this app's LiveWallpaper component, the generic live-wallpaper chooser, and a chooser
 * over apps that handle set-wallpaper.
 */
package com.zaldavia.wallpapers.common;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zaldavia.wallpapers.wallpaper.LiveWallpaper;

public class LaunchLiveWallpaperDispatcher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            String path = getIntent().getStringExtra("path");
            Intent intent = new Intent(this, LiveWallpaper.class);
            intent.putExtra("path", path);
            startService(intent);
        }

        PackageManager pm = getPackageManager();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(this, LiveWallpaper.class));
        Intent chooserIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        String msg = null;
        // resolveActivity decides in advance which target exists; msg holds the toast shown
        // afterwards and is set only for the two fallbacks.
        if (pm.resolveActivity(intent, 0) != null) {
            chooserIntent = intent;
        } else if (pm.resolveActivity(chooserIntent, 0) != null) {
            msg = "Select LiveWallpaper";
        } else {
            chooserIntent = Intent.createChooser(
                    new Intent(Intent.ACTION_SET_WALLPAPER), msg = "Select LiveWallpaper");
        }
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            // A failed launch shows a not-supported toast only when the generic chooser was the
            // one attempted; any other failure ends silently.
            if (WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER.equals(chooserIntent.getAction()))
                msg = "LiveWallpaper not support.";
            else
                msg = null;
        }
        if (msg != null) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // The activity finishes on every path, leaving only the launched screen in front.
        finish();

    }
}
