/*
 * Stand-in for the Google Maps Android API (a map renderer and a Google service that no registry
 * serves): only the members this app calls. The map keeps its markers, camera and type, and its view
 * shows them as text.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows a text view here, where the real fragment returns a rendered map.
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(0xFFDCE8D0);
        view.setTextColor(0xFF212121);
        view.setPadding(16, 16, 16, 16);
        mMap.attach(view);
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
