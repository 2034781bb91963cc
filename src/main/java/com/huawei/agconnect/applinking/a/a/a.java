/*
 * Supplies an install referrer read from the com.huawei.appmarket content provider on a background
 * task. A string from d.a for that package must equal a fixed constant, or the task fails with
 * code 102. Next, unless d.b passes or the installed version reaches a minimum, the task succeeds
 * with null. Otherwise the first result row goes to b, and its a() gives the referrer.
 */
package com.huawei.agconnect.applinking.a.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.huawei.agconnect.applinking.AppLinkingException;
import com.huawei.agconnect.applinking.ReferrerProvider;
import com.huawei.agconnect.common.appinfo.SafeAppInfo;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.concurrent.Callable;

class a implements ReferrerProvider {

    private boolean a(Context context) {
        String signature = d.a(context, "com.huawei.appmarket");
        // AppGallery signature
        if ("3BAF59A2E5331C30675FAB35FF5FFF0D116142D3D4664F1C3CB804068B40614F".equals(signature)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when package info is unavailable or the version code is below the fixed
     * minimum.
     */
    private boolean b(Context context) {
        PackageInfo packageInfo = SafeAppInfo.safeGetPackageInfo(context.getPackageManager(), "com.huawei.appmarket",
            PackageManager.GET_CONFIGURATIONS);
        if (packageInfo == null) {
            return false;
        }

        long version;
        // getLongVersionCode exists only from API 28; older releases expose the int versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            version = packageInfo.getLongVersionCode();
        } else {
            version = packageInfo.versionCode;
        }

        if (version < 100400300) {
            return false;
        }

        return true;
    }

    @Override public Task<String> getCustomReferrer(Context context) {
        return Tasks.callInBackground(new Callable<String>() {
            @Override public String call() throws AppLinkingException {
                if (!a(context)) {
                    throw new AppLinkingException("not find allowable app gallery package", 102);
                }
                // Failing both checks yields a successful task with a null result, not an error.
                if (!d.b(context, "com.huawei.appmarket") && !b(context)) {
                    return null;
                }
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
                    // The app's own package name goes in as the selection arguments, with no
                    // selection string.
                    String[] keys = {context.getPackageName()};
                    cursor = context.getContentResolver().query(uri, null, null, keys, null);
                    if (cursor != null) {
                        if (!cursor.moveToFirst()) {
                            return null;
                        }
                        String signature = cursor.getString(0);
                        // Columns are read out of index order, with 2 as timeout and 3 as
                        // timestamp. Non-numeric text in columns 1 to 3 throws
                        // NumberFormatException, which fails the task.
                        long installTime = Long.parseLong(cursor.getString(1));
                        long timestamp = Long.parseLong(cursor.getString(3));
                        long timeout = Long.parseLong(cursor.getString(2));
                        String pkg = cursor.getString(4);
                        String uuid = cursor.getString(5);
                        return new b(signature, installTime, timestamp, timeout, pkg, uuid).a();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Reached only when the query returns no cursor.
                return null;
            }
        });
    }
}
