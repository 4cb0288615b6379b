// Stand-in for Google Play services' maps (no map SDK runs here): makes camera moves to a point
// and zoom, to fit a box (Web Mercator, 256 px tiles at zoom 0), to a zoom or by a zoom step.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final double TILE_PX = 256.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int widthPx, int heightPx) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int widthPx, int heightPx) {
                return new CameraPosition(from.target, zoom);
            }
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int widthPx, int heightPx) {
                return new CameraPosition(from.target, from.zoom + amount);
            }
        });
    }

    /** Centres the box and takes the largest zoom at which it fits inside the padded map. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int widthPx, int heightPx) {
                double south = mercatorY(bounds.southwest.latitude);
                double north = mercatorY(bounds.northeast.latitude);
                double centreLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2)));
                double centreLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
                double xFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                double yFraction = (north - south) / (2 * Math.PI);
                double zoom = Math.min(fitZoom(widthPx - 2 * padding, xFraction),
                        fitZoom(heightPx - 2 * padding, yFraction));
                return new CameraPosition(new LatLng(centreLat, centreLng), (float) zoom);
            }
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    // The zoom at which a span of the given fraction of the world is sizePx wide.
    private static double fitZoom(int sizePx, double fraction) {
        if (fraction <= 0) {
            return Double.MAX_VALUE;
        }
        return Math.log(Math.max(1, sizePx) / (TILE_PX * fraction)) / Math.log(2);
    }
}
