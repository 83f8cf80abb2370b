/*
 * Stand-in for com.hjq.permissions.XXPermissions: checks permissions with the platform calls and
 * asks for the missing ones through a headless Fragment, which receives the user's answer in
 * onRequestPermissionsResult and passes it to the callback.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
        } else if (Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
            // Before Android 6 permissions are fixed at install; without an activity none can be asked.
            answer(callback, permissions, denied, false);
        } else {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = denied.toArray(new String[0]);
            fragment.all = new ArrayList<>(permissions);
            fragment.callback = callback;
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        }
    }

    static void answer(OnPermissionCallback callback, List<String> all, List<String> denied, boolean never) {
        List<String> granted = new ArrayList<>(all);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        callback.onDenied(denied, never);
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        List<String> all;
        OnPermissionCallback callback;
        private boolean requested;

        @Override
        public void onResume() {
            super.onResume();
            if (callback == null) {
                // Re-created by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else if (!requested) {
                requested = true;
                // Every permission is asked for through requestPermissions here, whereas
                // XXPermissions sends special ones such as SYSTEM_ALERT_WINDOW to their system
                // settings page, which this stub never does.
                requestPermissions(permissions, 1025);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            // Empty arrays mean the request was interrupted, which leaves every one of them denied.
            List<String> denied = new ArrayList<>();
            if (results.length == 0) {
                denied.addAll(Arrays.asList(permissions));
            }
            boolean never = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                    never |= !shouldShowRequestPermissionRationale(names[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onGranted(all, true);
            } else {
                answer(callback, all, denied, never);
            }
        }
    }
}
