/*
 * Hosts a ChatCustomMapView inside a fragment and forwards the fragment's lifecycle calls to it,
 * since a MapView needs them to create, resume, pause and release its map. The bundle from
 * onCreate is kept so the view can be created with it once inflated. Callers use loadMap after the
 * view exists to get the map asynchronously, and it wires the custom gestures before handing the
 * map on.
 */
package com.zomato.chatsdk.chatsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.zomato.chatsdk.R;
import com.zomato.chatsdk.location.ui.ChatCustomMapView;

public class ChatOrderMapFragment extends Fragment {
    /**
     * Bundle kept from onCreate until onCreateView passes it to the map view; it is null on a
     * first creation.
     */
    public Bundle savedState;
    public ChatCustomMapView mapView;

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.chat_order_fragment_map, viewGroup, false);
        ChatCustomMapView chatCustomMapView = (ChatCustomMapView) root.findViewById(R.id.mapview);
        this.mapView = chatCustomMapView;
        // The map view must get onCreate before getMapAsync or any of the later lifecycle calls.
        chatCustomMapView.onCreate(this.savedState);
        return root;
    }

    /**
     * Must be called after onCreateView, since mapView is null before it and after onDestroy; the
     * caller's callback runs only after initGestures has given the view its map.
     */
    public final void loadMap(OnMapReadyCallback onMapReadyCallback) {
        this.mapView.getMapAsync(googleMap -> {
            ChatOrderMapFragment.this.mapView.initGestures(googleMap);
            MapsInitializer.initialize(ChatOrderMapFragment.this.getActivity());
            onMapReadyCallback.onMapReady(googleMap);
        });
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        this.mapView.onResume();
        this.mapView.setImportantForAccessibility(934890);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onStop() {
        super.onStop();
        this.mapView.onStop();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        ChatCustomMapView chatCustomMapView = this.mapView;
        if (chatCustomMapView != null && chatCustomMapView.getChildCount() > 0) {
            this.mapView.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        ChatCustomMapView chatCustomMapView = this.mapView;
        if (chatCustomMapView != null) {
            chatCustomMapView.onDestroy();
        }
        super.onDestroy();
        // Cleared after onDestroy, so a later onLowMemory sees null and skips the map view.
        this.mapView = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onLowMemory() {
        super.onLowMemory();
        ChatCustomMapView chatCustomMapView = this.mapView;
        if (chatCustomMapView != null) {
            chatCustomMapView.onLowMemory();
        }
    }
}
