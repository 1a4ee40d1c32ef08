/*
 * Shows toast messages from any thread by posting them to the main looper. One Toast is reused, so
 * a new message replaces the text on screen instead of queueing another toast. The helper is a
 * lazily created singleton.
 */
package com.zaldavia.wallpapers.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldavia.wallpapers.App;

public class ToastHelper {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static ToastHelper instance = null;
    private Toast toast = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static ToastHelper getInstance() {
        if (instance == null){
            synchronized (ToastHelper.class){
                if (instance == null){
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    public void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public void show(final String msg, final int duration) {
        // TextUtils.isEmpty covers both null and empty text, so neither posts anything.
        if(!TextUtils.isEmpty(msg)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The toast field is touched only inside posted runnables, so it is read and
                    // written on the main thread alone.
                    if (toast == null) {
                        toast = Toast.makeText(App.getContext(), msg, duration);
                        toast.show();
                    } else {
                        toast.setText(msg);
                        toast.setDuration(duration);
                        toast.show();
                    }
                }
            });

        }

    }

}
