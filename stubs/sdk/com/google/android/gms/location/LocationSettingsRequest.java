// Stand-in for Play services' LocationSettingsRequest (com.google.android.gms:play-services-location).
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {
        /**
         * The request is dropped, so the built request carries none, unlike Play services'
         * builder.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
