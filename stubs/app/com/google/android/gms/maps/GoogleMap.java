/*
 * Stand-in for the Google Maps Android API (a map renderer and a Google service that no registry
 * serves): only the members this app calls. The map keeps its markers, camera and type, and its view
 * shows them as text.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mMapType = MAP_TYPE_NORMAL;
    private LatLng mCameraTarget;
    private float mZoom;
    private TextView mView;

    void attach(TextView view) {
        mView = view;
        show();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Ignored in this stub; the real map turns on its my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mMapType = type;
        show();
    }

    public void clear() {
        mMarkers.clear();
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        mMarkers.add(marker);
        show();
        return marker;
    }

    /**
     * Jumps at once here, where the real map animates.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mZoom = update.zoom;
        show();
    }

    /**
     * Ignored here, so no info window ever shows; the real map builds them with the adapter.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    private void show() {
        if (mView == null) {
            return;
        }
        StringBuilder text = new StringBuilder(mMapType == MAP_TYPE_SATELLITE ? "Satellite map" : "Map");
        if (mCameraTarget != null) {
            text.append(String.format(Locale.US, ", camera %.6f, %.6f zoom %.0f", mCameraTarget.latitude,
                    mCameraTarget.longitude, mZoom));
        }
        for (Marker marker : mMarkers) {
            text.append(String.format(Locale.US, "\nMarker %s at %.6f, %.6f", marker.getTitle(),
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        mView.setText(text);
    }
}
