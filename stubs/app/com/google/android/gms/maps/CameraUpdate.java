/*
 * Stand-in for the Google Maps Android API (a map renderer and a Google service that no registry
 * serves): only the members this app calls. The map keeps its markers, camera and type, and its view
 * shows them as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
