/*
 * Base activity that inflates getLayoutId(), hands setup to init, maps the toolbar home item to
 * back, and offers a runtime permission check. checkPermission reports at once whether the
 * permission is already granted. When it is not, it starts a request, either directly or after the
 * user confirms an explanatory dialog. The user's answer arrives later through the activity's
 * permission-result callback with the same request code.
 */
package com.zaldavia.wallpapers.common;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

public abstract class PermissionActivity extends AppCompatActivity {

    static {
        // Runs once when this class loads, enabling AppCompat vector drawables from resources.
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

    /**
     * OK runs the given listener; Cancel has no listener and only dismisses the dialog.
     */
    public void showMessageDialog(String content, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * @return return true if permission is granted, false otherwise.
     */
    public boolean checkPermission(final String permission, final int requestCode) {
        // Captured for the anonymous listener below, where this would mean the listener rather
        // than the activity.
        final PermissionActivity activity = PermissionActivity.this;
        boolean result = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            result = false;
            // When a rationale is due, the request waits for OK in the dialog, and Cancel sends no
            // request at all; either way the method has already returned false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showMessageDialog("You need to allow permission.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
        return result;
    }
}
