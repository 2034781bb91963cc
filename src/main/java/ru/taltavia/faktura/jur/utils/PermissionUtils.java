/*
 * Checks a runtime permission for the given context and returns true only when it is granted.
 * Otherwise, unless the app preferences already hold a key equal to the permission name, it
 * launches a request through the host, which must be a GoogleMapFragment for the cast to succeed.
 */
package ru.taltavia.faktura.jur.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;

public abstract class PermissionUtils {
    public static boolean softCheckPermission(final Host host, final String permission, final Context context) {
        if (context != null) {
            int permissionStatus;
            try {
                permissionStatus = ContextCompat.checkSelfPermission(context, permission);
            } catch (RuntimeException e) {
                // A check that throws counts as denied.
                permissionStatus = PackageManager.PERMISSION_DENIED;
            }
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (!FakturaApp.getPrefs().contains(permission)) {
                ((GoogleMapFragment) host).requestPermissionLauncher.launch(permission, null);
            }
        }
        return false;
    }

    public interface Host {
    }
}
