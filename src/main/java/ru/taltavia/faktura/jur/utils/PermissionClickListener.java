/*
 * Click handler whose behavior is fixed when it is built: if the granted flag is true, each click
 * launches a request for the stored permission through the supplied launcher; otherwise, if an
 * activity was given, it opens the system settings screen showing this app's details.
 */
package ru.taltavia.faktura.jur.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

public final class PermissionClickListener implements View.OnClickListener {
    private final boolean granted;
    private final String permission;
    private final ActivityResultLauncher launcher;
    private final FragmentActivity activity;

    public PermissionClickListener(final boolean granted, ActivityResultLauncher launcher,
                                   final String permission, final FragmentActivity activity) {
        this.granted = granted;
        this.launcher = launcher;
        this.permission = permission;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (granted) {
            launcher.launch(permission, null);
        } else if (activity != null) {
            // The "package:" URI made from the activity's package name points the settings screen
            // at this app; with a null activity and the flag false, a click does nothing.
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse(new StringBuilder().append("package:")
                            .append(activity.getPackageName()).toString()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
