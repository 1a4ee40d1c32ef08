/*
 * Base activity that sets the content view from getLayoutId() before calling init with the saved
 * state, so init can already look up views, and treats the home (up) menu item as a back press.
 */
package com.zaldavia.wallpapers.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    static {
        // Runs once when the class is loaded, enabling AppCompat vector drawables from resources
        // before any subclass inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
