/*
 * Shows a screen listing the phone, location and storage permissions the app still lacks, each in
 * its own panel, and lets the user request them with one button. onCreate and each permission
 * result first call assetsNeedApplyPermissions. When nothing is missing, that call pushes
 * MainActivity and the screen does no more work. onStart applies fonts and calls update, which
 * hides the panel of each group already granted. After a result, a denied permission whose system
 * rationale flag is false leads to an error dialog whose action opens this app's system settings
 * page. Otherwise the submit button is enabled again.
 */
package com.ixbevio.ui.activities.children.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppPermission;
import com.ixbevio.ui.activities.parents.BaseActivity;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class PermissionsActivity extends BaseActivity {

    /** Class Variables. */
    private TextView txtTitle;
    //  Request Phone
    private View perPhone;
    /**
     * Title and description inside the phone panel; only their fonts are set here, while the text
     * comes from the layout.
     */
    private TextView txtPhoneTitle;
    private TextView txtPhoneDescription;
    //  Request Foreground Location
    private View perLocation;
    private TextView txtLocationTitle;
    private TextView txtLocationDescription;
    //  Request External Storage
    private View perStorage;
    private TextView txtStorageTitle;
    private TextView txtStorageDescription;
    //  Submit button
    private Button btnSubmit;


    /* BaseActivity life cycle. */
    @Override protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // When no permission is missing, MainActivity has already been pushed, so the layout is
        // not set.
        if(!assetsNeedApplyPermissions()) return;
        setContentView(R.layout.activity_permission);
        getSupportActionBar().getThemedContext();
    }

    @Override protected void onStart() {
        super.onStart();
        // Runs on every onStart, so panel visibility is refreshed each time the screen returns to
        // the foreground, for example after a trip to system settings.
        setup();
    }


    //  Handle the result of the permissions request
    @Override public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            // Only this app's own request code is handled here; any other code is passed to super.
            case AppPermission.REQUEST_CODE:
                // If the request granted everything, this pushes MainActivity and stops.
                if(!assetsNeedApplyPermissions()) return;
                // The button stays disabled while the dialog is up; the dialog's dismiss handler
                // enables it again.
                if(this.shouldShowRationale(permissions, grantResults)) showRationale();
                else ViewUtils.enabled(btnSubmit);
                this.update();
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /* Class Overrides. */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        // The home arrow goes through onBackPressed, which always finishes this screen; super
        // still receives the item.
        if (item.getItemId() == android.R.id.home) this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so Back
        // always lands on MainActivity rather than the previous screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }


    /* Required Methods. */
    private boolean assetsNeedApplyPermissions() {
        // Returns true only while at least one permission still needs applying. When it returns
        // false it has also pushed MainActivity, so callers return at once.
        if(!AppPermission.isNeedApplyPermissions(this)) {
            this.pushActivity(MainActivity.class);
            return false;
        }
        return true;
    }

    private void setup() {
        // setupVariables must run first because every later step uses the views it looks up;
        // update runs last so visibility matches the current grants.
        this.setupVariables();
        this.setupTitle();
        this.setupPhone();
        this.setupLocation();
        this.setupStorage();
        this.setupActions();
        this.update();
    }

    private void setupVariables() {
        txtTitle = findViewById(R.id.txt_title);
        perPhone = findViewById(R.id.per_phone);
        txtPhoneTitle = findViewById(R.id.txt_per_phone_title);
        txtPhoneDescription = findViewById(R.id.txt_per_phone_description);
        perLocation = findViewById(R.id.per_location);
        txtLocationTitle = findViewById(R.id.txt_per_location_title);
        txtLocationDescription = findViewById(R.id.txt_per_location_description);
        perStorage = findViewById(R.id.per_storage);
        txtStorageTitle = findViewById(R.id.txt_per_storage_title);
        txtStorageDescription = findViewById(R.id.txt_per_storage_description);
        btnSubmit = findViewById(R.id.btn_submit);
    }

    private void setupTitle() {
        AppAppearence.apply(this, txtTitle, AppAppearence.FONT_NORMAL);
    }

    private void setupPhone() {
        AppAppearence.apply(this, txtPhoneTitle, AppAppearence.FONT_BOLD);
        AppAppearence.apply(this, txtPhoneDescription, AppAppearence.FONT_NORMAL);
    }

    private void setupLocation() {
        AppAppearence.apply(this, txtLocationTitle, AppAppearence.FONT_BOLD);
        AppAppearence.apply(this, txtLocationDescription, AppAppearence.FONT_NORMAL);
    }

    private void setupStorage() {
        AppAppearence.apply(this, txtStorageTitle, AppAppearence.FONT_BOLD);
        AppAppearence.apply(this, txtStorageDescription, AppAppearence.FONT_NORMAL);
    }

    private void setupActions() {
        // Enables the button on each setup, clearing a disabled state left by btnSubmitTapped.
        ViewUtils.enabled(this.btnSubmit);
        AppAppearence.apply(this, btnSubmit, AppAppearence.FONT_NORMAL);
    }

    private void update() {
        this.updatePhone();
        this.updateLocation();
        this.updateStorage();
    }

    private void updatePhone() {
        // A panel is GONE when its group is granted and VISIBLE otherwise; for example, with only
        // location denied, only perLocation shows.
        if(AppPermission.hasPhonePermissions(this)) this.perPhone.setVisibility(View.GONE);
        else this.perPhone.setVisibility(View.VISIBLE);
    }

    private void updateLocation() {
        if(AppPermission.hasLocationPermissions(this)) this.perLocation.setVisibility(View.GONE);
        else this.perLocation.setVisibility(View.VISIBLE);
    }

    private void updateStorage() {
        if(AppPermission.hasStoragePermissions(this)) this.perStorage.setVisibility(View.GONE);
        else this.perStorage.setVisibility(View.VISIBLE);
    }

    private boolean shouldShowRationale(final String[] permissions, final int[] grantResults) {
        // Before API 23 (M), permissions are granted at install, so no rationale dialog is shown.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        // permissions and grantResults are parallel arrays, so entry i of one matches entry i of
        // the other.
        for (int index = 0, length = permissions.length; index < length; index++) {
            // Granted entries are skipped; only denied ones are checked.
            if(grantResults[index] != PackageManager.PERMISSION_DENIED) continue;
            // For a denied permission, a false rationale flag means the system will not prompt
            // again, for example after the user chose not to be asked again. The first such entry
            // returns true, leaving settings as the only route.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) return true;
        }
        // An empty result, as when the request is cancelled, reaches here and yields false, so the
        // button is enabled again.
        return false;
    }

    private void showRationale() {
        ViewUtils.disabled(this.btnSubmit);
        // The first string is the dialog's message and the second is null; the action label leads
        // to PermissionDialogCallback.onSubmitTapped.
        DialogUtils.error(this, ResourcesUtils.getString(this, R.string.permissions_rational_title), null, ResourcesUtils.getString(this, R.string.permissions_rational_action), new PermissionDialogCallback());
    }


    /* Actions. */
    public void btnSubmitTapped(final View view) {
        // Disabled so the request cannot be started twice before onRequestPermissionsResult
        // arrives.
        ViewUtils.disabled(this.btnSubmit);
        AppPermission.requestPermissionsIfNecesary(this);
    }


    /* Inner Classes. */
    private final class PermissionDialogCallback extends DialogFragment.DialogCallback {
        /* Constructors. */
        public PermissionDialogCallback() {
            // Ties the dialog callback to this activity's fragment manager.
            super(getSupportFragmentManager());
        }


        /* Callback life cycle. */
        @Override public void onSubmitTapped() {
            final Intent intent = new Intent();
            // This action string opens the system's app details screen; the "package:" URI below
            // points it at this app.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            // Runs the dismiss logic below, which enables the button and refreshes the panels,
            // before finish closes this activity.
            this.onDismissDialog();
            finish();
        }

        @Override public void onDismissDialog() {
            // If nothing is needed any more, MainActivity has already been pushed, so the dialog
            // is only closed.
            if(!assetsNeedApplyPermissions()) { super.onDismissDialog(); return; }
            ViewUtils.enabled(btnSubmit);
            PermissionsActivity.this.update();
            super.onDismissDialog();
        }
    }

}
