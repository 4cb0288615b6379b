// Stand-in for Google Play services' fused location API (the Play services app can't run here):
// see LocationServices, which hands it on to Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
