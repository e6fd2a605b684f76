/*
 * Base for the app's activities: it records a page view under the concrete class name on create,
 * closes a dialog fragment tagged "dialog" on pause, and forwards share results to AppShare. It
 * also offers helpers to replace the current activity with another and to read intent extras with
 * defaults.
 */
package com.ixbevio.ui.activities.parents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixbevio.app.utils.AppShare;
import com.ixbevio.app.utils.AppTracking;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set per instance, so it holds the subclass's name rather than this class's.
     */
    public final transient String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracking.pageview(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors while looking up or dismissing the dialog are swallowed so pausing never fails
        // here; dismissAllowingStateLoss permits dismissal even after state may have been saved.
        try {
            Fragment fragment =  getSupportFragmentManager().findFragmentByTag("dialog");
            if (fragment != null && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }

        } catch (Exception e) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppShare.REQUEST_CODE) {
            AppShare.onResult(resultCode, data);
        }
        // super still runs for every request code, share ones included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void pushActivity(Class<?> clazz) {
        pushActivity(clazz, false);
    }

    protected void pushActivity(Class<?> clazz, boolean hasExtras) {
        Intent intent = new Intent(this, clazz);
        // Extras are copied only on request, and only when the current intent has any.
        if (hasExtras) {
            Intent intentFrom = getIntent();
            if (intentFrom != null && intentFrom.getExtras() != null) {
                intent.putExtras(intentFrom.getExtras());
            }
        }

        startActivity(intent);
        // The current activity is finished, so Back does not return to it.
        finish();
    }

    protected View getContentView() {
        return findViewById(android.R.id.content);
    }

    protected <T> T getExtra(String key, T defaultValue) {
        return getExtra(getIntent(), key, defaultValue);
    }

    protected <T> T getExtra(Intent intent, String key, T defaultValue) {
        if (intent != null && intent.getExtras() != null) {
            Object value = intent.getExtras().get(key);
            if (value != null) {
                // The cast is unchecked, so the caller must ask for the type stored under key. For
                // example, getExtra("count", 0) returns 0 when there are no extras or no value
                // under "count".
                return (T) value;
            }
        }

        return defaultValue;
    }

}
