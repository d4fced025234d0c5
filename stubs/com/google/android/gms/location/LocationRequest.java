// Stand-in for Play services' location request (Play services can't run here): no settings.
package com.google.android.gms.location;

public class LocationRequest {
    public static LocationRequest create() {
        return new LocationRequest();
    }
}
