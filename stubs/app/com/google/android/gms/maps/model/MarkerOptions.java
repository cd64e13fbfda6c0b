/*
 * Stand-in for the Google Maps Android API (a map renderer and a Google service that no registry
 * serves): only the members this app calls. The map keeps its markers, camera and type, and its view
 * shows them as text.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Drops the icon here; the real options keep it.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
