/*
 * Compares GaiaConstants.REQUIRED_PERMISSIONS with the current grants and, when any are missing,
 * shows the system permission prompt from a short-lived activity that then finishes. The two
 * static entry points launch the activity only when getMissingPermissions finds something, and
 * onCreate computes the list again itself. When every prompted permission is granted, a share
 * directory on external storage is created and passed to AppPathProvider.
 */
package com.seltatra.gaia.client.stub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.io.GFile;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.AppPathProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    /**
     * requestMissingPermissions writes this extra, but onCreate never reads it and calls
     * getMissingPermissions again instead.
     */
    private static final String EXTRA_NEED_REQUEST_PERMISSION = "need_request_permission";
    private static final String LOG_TAG = GaiaConstants.getClassTag(PermissionActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(LOG_TAG, "to  check permission: " + Arrays.toString(GaiaConstants.REQUIRED_PERMISSIONS)
                + "; pkg=" + getPackageName());

        ArrayList<String> needRequestPermission = getMissingPermissions(this);
        if (!needRequestPermission.isEmpty()) {
            Logger.debug(LOG_TAG, "to start activity request permission: "
                    + Arrays.toString(needRequestPermission.toArray()) + "; pkg:"
                    + getPackageName());
            // Request code 1 is passed, but onRequestPermissionsResult does not check it.
            ActivityCompat.requestPermissions(this,
                    needRequestPermission.toArray(new String[needRequestPermission.size()]),
                    1);
        } else {
            // Nothing is missing, so the activity closes at once without prompting.
            finish();
        }
    }

    /**
     * Unlike launchIfMissing, this adds no FLAG_ACTIVITY_NEW_TASK. Android requires that flag when
     * the context is not an Activity, so callers here pass an Activity context.
     */
    public static void requestMissingPermissions(Context context) {
        Logger.debug(LOG_TAG, "to  check permission: " + Arrays.toString(GaiaConstants.REQUIRED_PERMISSIONS)
                + "; pkg=" + context.getPackageName());

        ArrayList<String> needRequestPermission = getMissingPermissions(context);
        if (!needRequestPermission.isEmpty()) {
            Logger.debug(LOG_TAG, "to start activity request permission: "
                    + Arrays.toString(needRequestPermission.toArray()) + "; pkg:"
                    + context.getPackageName());
            Intent intent = new Intent(context, PermissionActivity.class)
                    .setPackage(context.getPackageName());
            intent.putStringArrayListExtra(EXTRA_NEED_REQUEST_PERMISSION, needRequestPermission);
            context.startActivity(intent);
        } else {
            Logger.debug(LOG_TAG, "all permission was granted");
        }
    }

    /**
     * The returned list keeps the order of REQUIRED_PERMISSIONS and is empty when every permission
     * is already granted.
     */
    private static ArrayList<String> getMissingPermissions(Context context) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : GaiaConstants.REQUIRED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from any Context, for example a Service or the
     * Application.
     */
    public static void launchIfMissing(Context context) {
        ArrayList<String> missingPermissions = getMissingPermissions(context);
        if (!missingPermissions.isEmpty()) {
            Intent intent = new Intent(context, PermissionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<String> failPermissions = new ArrayList<>();
        // grantResults runs parallel to permissions, so index i refers to the same permission in
        // both arrays.
        for (int i = 0; i < permissions.length; i++){
            if(PackageManager.PERMISSION_GRANTED != grantResults[i]){
                failPermissions.add(permissions[i]);
            }
        }

        if (failPermissions.isEmpty()) {
            Logger.debug(LOG_TAG, "al permission granted");
            // The directory is created only when every prompted permission was granted.
            // ensureDir's result is what gets registered with AppPathProvider.
            GFile dirShareOnHost = new GFile(Environment.getExternalStorageDirectory(), "virtual");
            AppPathProvider.setShareDirOnHost(dirShareOnHost.ensureDir());
        } else {
            Logger.debug(LOG_TAG, "al permission deny");
        }

        // The activity finishes whether or not the permissions were granted.
        finish();
    }
}
