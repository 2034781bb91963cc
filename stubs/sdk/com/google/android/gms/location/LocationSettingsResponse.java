// Stand-in for Play services' LocationSettingsResponse (com.google.android.gms:play-services-location): the
// answer to a settings check that passed.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
