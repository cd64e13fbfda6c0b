/*
 * Stand-in for the Google Maps Android API (a map renderer and a Google service that no registry
 * serves): only the members this app calls. The map keeps its markers, camera and type, and its view
 * shows them as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
