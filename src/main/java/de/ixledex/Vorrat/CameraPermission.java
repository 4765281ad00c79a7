/*
 * Reports whether the camera permission is granted and, if it is not, starts the system request
 * for it. It first shows a rationale dialog when Android says one is due, so callers get false
 * until a later check finds the permission granted.
 */
package de.ixledex.Vorrat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.pantry.ResourceIds2;

public abstract class CameraPermission {

    public static boolean checkCameraPermission(Activity activity, Context context) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                // The request is passed to the dialog as a callback rather than sent here, and
                // false is returned at once without waiting for the user.
                new HtmlAlertDialog(context, context.getString(ResourceIds2.cameraPermissionRationale), () -> {
                    // The answer arrives in the activity's onRequestPermissionsResult under
                    // request code 101.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 101);
                });
                return false;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 101);
                return false;
            }
        } else {
            return true;
        }
    }
}
