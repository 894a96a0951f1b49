/*
 * Checks and requests Android runtime permissions for storage, location and camera, using request
 * code 0 for storage, 1 for location and 2 for camera. When the system says a rationale is due,
 * the storage and camera paths show a snackbar whose OK action then makes the same request.
 * Location always asks directly.
 */
package com.renlario.juicebox.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlario.juicebox.R;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

public class PermissionHelper
{
    /**
     * Both are requested together with code 0, while hasStoragePermission checks only the write
     * permission.
     */
    private static final String[] storagePermissions =
            {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            };

    private static final String[] locationPermissions =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

    private static final String[] cameraPermissions = {

            Manifest.permission.CAMERA,
    };

    public static void showStorageRationale(final Activity activity)
    {
        showRationaleDialog(activity, activity.getResources().getString(R.string.permission_storage_rationale));
    }

    /**
     * Each check tests one permission against the system's current grant state.
     */
    public static boolean hasCameraPermission(Activity activity)
    {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasLocationPermission(final Activity activity)
    {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasStoragePermission(final Activity activity)
    {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns at once if the permission is already granted. The system reports the result for code
     * 2 to the activity's permission-result callback.
     */
    public static void requestCameraPermission(final Activity activity)
    {
        if(hasCameraPermission(activity)) { return; }

        View rootLayout = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // This is true after an earlier denial without "don't ask again", so the explanation is
        // shown before the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
        {
            showCameraRationale(activity);
        } else
        {
            ActivityCompat.requestPermissions(activity, cameraPermissions, 2);
        }
    }

    /**
     * There is no rationale step here: the request with code 1 goes straight to the system.
     */
    public static void requestLocationPermission(final Activity activity)
    {
        if(hasLocationPermission(activity)) { return; }

        ActivityCompat.requestPermissions(activity, locationPermissions, 1);
    }

    public static void requestStoragePermission(final Activity activity)
    {
        if(hasStoragePermission(activity)) { return; }

        View rootLayout = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Uses the same rationale test as the camera path, keyed on the write permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            showStorageRationale(activity);
        } else
        {
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }
    }

    private static void showCameraRationale(final Activity activity)
    {
        showRationaleDialog(activity, activity.getResources().getString(R.string.camera_permission_explanation), cameraPermissions, 2);
    }

    /**
     * The popup is built from the application context and shown on the activity. Its OK callback
     * requests storagePermissions with code 0 here; the private overload takes the permissions and code.
     */
    public static void showRationaleDialog(final Activity activity, String txt)
    {
        showRationaleDialog(activity, txt, storagePermissions, 0);
    }

    /**
     * The snackbar is built from the application context and attached to the activity. When OK is
     * tapped, the listener uses the captured activity to request the given permissions with the
     * given code.
     */
    private static void showRationaleDialog(final Activity activity, String txt, final String[] permissions, final int requestCode)
    {
        Snackbar popup = Snackbar.with(activity.getApplicationContext());
        popup.text(txt);
        popup.actionLabel(android.R.string.ok);
        popup.actionColor(Color.parseColor("#05c5cf"));
        popup.actionListener(new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar dialog) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        });
        popup.show(activity);
    }
}
