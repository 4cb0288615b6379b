// Stand-in for Google Play services' maps (no map SDK runs here): a camera move made by
// CameraUpdateFactory, which GoogleMap applies to its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        /** The camera position after the move, for a map of the given size in pixels. */
        CameraPosition apply(CameraPosition from, int widthPx, int heightPx);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
