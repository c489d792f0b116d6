/*
 * Works out which permissions are still missing. When any are, it parks the listener under a fresh
 * request id and starts PermissionActivity with that id. The activity's result comes back through
 * answer, which takes the listener out and reports either all granted or the denied subset.
 * LISTENERS and nextRequest are shared by both paths and guarded by the map's lock.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/** Checks runtime permissions and asks for the missing ones through PermissionActivity. */
public final class PermissionHelper {
    /**
     * Listeners waiting for a result, by request id. An entry lives from requestPermissions until
     * answer runs for that id. A null listener is stored too.
     */
    private static final SparseArray<PermissionListener> LISTENERS = new SparseArray<>();
    private static int nextRequest = 1;

    public static boolean hasPermissions(Context context, String... permissions) {
        return missing(context, permissions).isEmpty();
    }

    public static void requestPermissions(Context context, PermissionListener listener, String... permissions) {
        // When nothing is missing, the listener hears onGranted at once on the calling thread and
        // no activity starts.
        if (hasPermissions(context, permissions)) {
            if (listener != null) {
                listener.onGranted(permissions);
            }
            return;
        }
        int request;
        synchronized (LISTENERS) {
            // Ids count up from 1 and are taken and registered under one lock, so two callers
            // never share an id.
            request = nextRequest++;
            LISTENERS.put(request, listener);
        }
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the activity.
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionActivity.EXTRA_REQUEST, request)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static List<String> missing(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Hands the answer to the listener of that request. */
    static void answer(int request, String[] permissions, int[] grantResults) {
        PermissionListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.get(request);
            // Removing the entry means a second answer for the same id finds no listener and is
            // ignored.
            LISTENERS.remove(request);
        }
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as denied; an empty array
            // denies them all.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted(permissions);
        } else {
            listener.onDenied(denied.toArray(new String[0]));
        }
    }
}
