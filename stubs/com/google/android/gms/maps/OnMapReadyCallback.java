// Stand-in for Google Play services' maps (no map SDK runs here): told when SupportMapFragment's
// GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
