/*
 * Checks and requests runtime permissions for a list of ids. getDenied keeps the ids not granted
 * to this process, and checkPermissions is true when none are left. requestPermissions blocks its
 * calling thread. It posts a RequestFragment to the UI thread with the denied ids and a shared
 * lock, waits on the lock until the fragment's result callback unlocks it, and then checks every
 * id again. The fragment's fields must be set before it is added, because one created without them
 * removes itself.
 */
package com.teltarix.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions for KGPermissions. Both calls run on a worker thread; a
 * request asks the user from the UI thread through a headless fragment and waits for the answer.
 */
public class PermissionManager {
    private static final String FRAGMENT_TAG = "KGPermissionsRequest";
    /**
     * Ties an answer to this request, so onRequestPermissionsResult ignores answers carrying any
     * other code.
     */
    private static final int REQUEST_CODE = 0x4b47;

    public static boolean checkPermissions(Activity activity, List<String> ids) {
        return getDenied(activity, ids).isEmpty();
    }

    public static boolean requestPermissions(final Activity activity, List<String> ids) {
        final List<String> denied = getDenied(activity, ids);
        if (denied.isEmpty()) {
            return true;
        }
        // Before API 23 permissions are granted at install time, so a denied one cannot be asked
        // for here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        final MutexLock<Boolean> lock = MutexLock.createLock();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = denied.toArray(new String[0]);
                fragment.lock = lock;
                activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        });
        lock.lock();
        // The answer's grantResults are not read; the result is a fresh check of every id.
        return checkPermissions(activity, ids);
    }

    private static List<String> getDenied(Activity activity, List<String> ids) {
        List<String> denied = new ArrayList<>();
        for (String id : ids) {
            if (activity.checkPermission(id, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(id);
            }
        }
        return denied;
    }

    /**
     * Asks once when it is added, and opens the lock when the user has answered.
     */
    public static class RequestFragment extends Fragment {
        private String[] permissions;
        private MutexLock<Boolean> lock;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment that the system re-creates through the no-argument constructor has null
            // fields, so it removes itself instead of asking.
            if (lock == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE && lock != null) {
                lock.unlock();
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
