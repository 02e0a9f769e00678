// Stand-in for the page runtime permission helper (not served): asks the system and hands each answer to the request.
package io.dcloud.common.adapter.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionUtil {
    public abstract static class Request {
        public abstract void onGranted(String perName);

        public abstract void onDenied(String perName);
    }

    private static final Map<Integer, Request> sRequests = new HashMap<>();

    public static void requestSystemPermissions(Activity activity, String[] permissions, int requestCode, Request request) {
        sRequests.put(requestCode, request);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // Runtime side: the activity's onRequestPermissionsResult is passed here.
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request = sRequests.remove(requestCode);
        if (request == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                request.onGranted(permissions[i]);
            } else {
                request.onDenied(permissions[i]);
            }
        }
    }
}
