/*
 * Runs once per process before any activity starts. It stores the application context in a static
 * field that getContext returns, builds a Fresco pipeline config whose bitmap memory cache comes
 * from MemoryCacheParamsSupplier, and initializes Fresco with that config. Code that calls
 * getContext before onCreate has run gets null.
 */
package com.zaldavia.wallpapers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.zaldavia.wallpapers.common.MemoryCacheParamsSupplier;

/**
 * The application: keeps the application context for static access and sets up Fresco.
 */
public class App extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Native code disabled: encoded images are held in Java buffers and decoded by the
        // platform decoder (BitmapFactory), so Fresco needs none of its native libraries.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(activityManager))
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Fresco.getImagePipeline, which the picture pages call, only works after this call has
        // run.
        Fresco.initialize(this, config);
    }
}
