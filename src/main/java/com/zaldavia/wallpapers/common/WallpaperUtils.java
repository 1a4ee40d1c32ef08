/*
 * Static helpers that build image URLs from encoded names, and save a bitmap either to public
 * storage or as the static wallpaper on a background thread. They also hand a bitmap to the
 * live-wallpaper flow through an internal JPEG file. Names passed to the URL builders are Base64
 * text whose decoded characters are XORed with 'i' before being appended. applyWallpaper reuses an
 * existing internal file or writes one off the main thread, then starts
 * LaunchLiveWallpaperDispatcher with its path, which passes the path on to the LiveWallpaper
 * service.
 */
package com.zaldavia.wallpapers.common;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperUtils {
    public static String getBaseUrl() {
        String url = "AR0dGVNGRg0FRwYbEwgZGUcKBgRGCBkZGkYABAgODBpG";
        return decodeString(url);
    }

    public static String getPictureUrl(String name) {
        return getBaseUrl() + "kkpicture/" + decodeString(name);
    }

    /**
     * Builds the result one char at a time by string concatenation; each output char is the input
     * char XOR key, so applying it twice with the same key gives back the input.
     */
    private static String xorString(String input, char key) {
        char[] output = input.toCharArray();
        String decoded = "";

        for (char c : output) {
            decoded += (char) (c ^ key);
        }
        return decoded;
    }

    public static String decodeString(String input) {
        // Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the platform default
        // charset before the XOR.
        return xorString(new String(Base64.decode(input.getBytes(), 0)), 'i');
    }

    /**
     * A null name selects setWallpaper instead of the gallery save; either path runs on a new
     * thread, so results reach the user only through ToastHelper.
     */
    public static void saveAsync(final Context context, final Bitmap bitmap,
                                 final String name) {
        new Thread(new Runnable() {
            public void run() {
                if (name != null) {
                    saveToGallery(context, bitmap, name);
                } else {
                    setWallpaper(context, bitmap);
                }
            }
        }).start();
    }

    public static String getThumbnailUrl(String name) {
        return getBaseUrl() + "kkpicture/thumbnail/" + decodeString(name);
    }

    private static void setWallpaper(Context context, Bitmap bitmap) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            manager.setBitmap(bitmap);
            ToastHelper.getInstance().show("set wallpaper success");
        } catch (IOException e) {
            ToastHelper.getInstance().show("set wallpaper fail");
        }
    }

    public static void applyWallpaper(final Context context, final Bitmap bitmap, final String name) {
        // The path is built here with a leading slash, while saveToInternal joins getFilesDir()
        // and name + ".jpg" through File, so both refer to the same file.
        final String localFile = "/" + name + ".jpg";
        final String path = context.getFilesDir().getPath() + localFile;
        File file = new File(path);
        // An existing file is reused as is, even if the bitmap differs, and the dispatcher is
        // started on the calling thread.
        if (file.exists()) {
            startDispatcher(context, path);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (saveToInternal(context, bitmap, name)) {
                        startDispatcher(context, path);
                    } else {
                        ToastHelper.getInstance().show("set wallpaper fail");
                    }
                }
            }).start();
        }
    }
    private static void startDispatcher(Context context, String path) {
        Intent intent = new Intent(context, LaunchLiveWallpaperDispatcher.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    public static String getLargeUrl(String name) {
        // The host digit comes from the raw name's hash, so a given name always maps to the same
        // host; e.g. a hash of -7 gives 7 % 4 + 1 = 4.
        int host = Math.abs(name.hashCode()) % 4 + 1;
        return "http://wx" + host + ".sinaimg.cn/large/"
                + decodeString(name);
    }

    public static String getMiddleUrl(String name) {
        int host = Math.abs(name.hashCode()) % 4 + 1;
        return "http://wx" + host + ".sinaimg.cn/bmiddle/"
                + decodeString(name);
    }

    private static void saveToGallery(Context context, Bitmap bitmap, String name) {
        // Files go into a Wallpapers folder at the external storage root, created on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "Wallpapers");
        if (!dir.exists()) {
            dir.mkdir();
        }
        String fileName = name + ".jpg";
        File file = new File(dir, fileName);
        // An existing file with the same name is kept and not overwritten; the user is only told
        // it exists.
        if (file.exists()) {
            ToastHelper.getInstance().show(file.getName() + " have already exists.");
        } else {
            // A failed write is reported and its partial file removed, so nothing is announced.
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("JPEG compression failed");
                }
                out.flush();
            } catch (IOException e2) {
                e2.printStackTrace();
                file.delete();
                ToastHelper.getInstance().show(file.getName() + " save fail.");
                return;
            }
            try {
                // Adds the saved file to the media store; a FileNotFoundException there is only
                // logged, and the scan broadcast and success toast still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.getAbsolutePath())));
            ToastHelper.getInstance().show(file.getName() + " save success.");
        }
    }

    /**
     * @return false when the write failed; its partial file is removed, so a later call writes
     * again.
     */
    private static boolean saveToInternal(Context context, Bitmap bitmap, String name) {
        String dir = context.getFilesDir().getPath();
        String fileName = name + ".jpg";
        File file = new File(dir, fileName);
        // An existing file counts as success without being rewritten.
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("JPEG compression failed");
                }
                out.flush();
            } catch (IOException e2) {
                e2.printStackTrace();
                file.delete();
                return false;
            }
        }
        return true;
    }


    private enum Channel {
        KK, OMG, TEST
    }

    /**
     * Maps each channel to its 1-based id; the default branch only catches TEST, giving 3.
     */
    private static int channelIndex(Channel channel) {
        int index = 3;
        switch (channel) {
            case KK:
                index = 1;
                break;
            case OMG:
                index = 2;
                break;
            default:
                index = 3;
                break;
        }
        return index;
    }

    public static String storeAppUrl = "https://play.google.com/store/apps/details?id=";
    public static String storeDevUrl = "https://play.google.com/store/apps/dev?id=";
    public static String appId = "YOUR_DEVELOPER_ID";
    public static String adMobAppId = "YOUR_ADMOB_APP_ID";
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String secretKey = "YOUR_SECRET_KEY";
    /**
     * Evaluated at class initialization; KK gives 1.
     */
    public static final int defaultChannelId = channelIndex(Channel.KK);
}
