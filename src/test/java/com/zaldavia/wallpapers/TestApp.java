/*
 * Runs App's startup after putting SoLoader in test mode. The order matters because super.onCreate
 * initializes Fresco.
 */
package com.zaldavia.wallpapers;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for App: the JVM has no native library directory for SoLoader.init,
 * which Fresco.initialize runs, so SoLoader is put in its test mode first.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
