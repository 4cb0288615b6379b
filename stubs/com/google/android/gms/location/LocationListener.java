// Stand-in for Google Play services' fused location listener (the Play services app can't run
// here): told of each location that LocationServices.FusedLocationApi passes on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
