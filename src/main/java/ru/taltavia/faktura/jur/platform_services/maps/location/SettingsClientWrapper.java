/*
 * Holds the Play services SettingsClient used to check location settings before updates are
 * requested.
 */
package ru.taltavia.faktura.jur.platform_services.maps.location;

import com.google.android.gms.location.SettingsClient;

public class SettingsClientWrapper {

    public final SettingsClient settingsClient;

    public SettingsClientWrapper(SettingsClient settingsClient) {
        this.settingsClient = settingsClient;
    }

}
