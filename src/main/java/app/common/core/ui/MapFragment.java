/*
 * Shows the service location on a Google map and lets the user move it by tapping. The chosen
 * place and the zoom are kept in Configuration and saved at each change, and Start/Stop toggles
 * the mock location service. The embedded MapView has no lifecycle of its own, so each lifecycle
 * override below forwards the matching call to it. onMapReady runs only after getMapAsync has been
 * called in onCreateView.
 */
package app.common.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.common.core.util.PlaceStore;
import fake.gps.location.R;
import fake.gps.location.base.AppLinks;
import fake.gps.location.base.Configuration;
import fake.gps.location.services.MockGpsService;

/**
 * The map of Configuration.serviceLocation: a tap chooses the place, Start/Stop runs
 * MockGpsService there and Favorite saves the place.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Argument key of a LatLng that becomes the service location before the map opens.
     */
    public static final String PLACE = "place";
    /**
     * Static, so the Start/Stop state outlives the fragment: a MapFragment rebuilt after switching
     * screens still shows Stop. It is only a flag flipped by toggleService, not read back from the
     * service.
     */
    private static boolean serviceStarted;
    private MapView mapView;
    private Button startStop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A place passed in by the list screens replaces the service location and is saved before
        // onMapReady reads it, so the marker and camera open on that place.
        if (args != null && args.containsKey(PLACE)) {
            Configuration.serviceLocation = args.getParcelable(PLACE);
            Configuration.saveSettings(requireContext());
        }
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = view.findViewById(R.id.map_view);
        // The MapView is driven by hand: it needs onCreate with the saved state before use, and
        // getMapAsync later calls onMapReady on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        startStop = view.findViewById(R.id.start_stop);
        startStop.setOnClickListener(v -> toggleService());
        // Favorite saves whatever Configuration.serviceLocation holds at click time, which is the
        // last place tapped or passed in.
        view.findViewById(R.id.favorite).setOnClickListener(v ->
                PlaceStore.add(requireContext(), PlaceStore.FAVORITES, Configuration.serviceLocation));
        // The text comes from the static flag, so a recreated view matches the earlier Start/Stop
        // state.
        showServiceState();
        return view;
    }

    /**
     * Stopping goes through AppLinks.stopService. Starting uses startForegroundService and adds
     * the place to history, so each start adds one history row, even for a place already there.
     */
    private void toggleService() {
        if (serviceStarted) {
            AppLinks.stopService(requireContext(), MockGpsService.class);
        } else {
            ContextCompat.startForegroundService(requireContext(), new Intent(requireContext(), MockGpsService.class));
            PlaceStore.add(requireContext(), PlaceStore.HISTORY, Configuration.serviceLocation);
        }
        // The flag flips after the call without checking whether the service really started or
        // stopped.
        serviceStarted = !serviceStarted;
        showServiceState();
    }

    private void showServiceState() {
        startStop.setText(serviceStarted ? R.string.stop : R.string.start);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A single marker is added here and then moved on each tap, so taps never add more
        // markers.
        Marker marker = map.addMarker(new MarkerOptions().position(Configuration.serviceLocation));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(Configuration.serviceLocation, Configuration.mapZoom));
        // A tap moves the marker and saves the place but does not touch the service; history gets
        // the place only at the next Start.
        map.setOnMapClickListener(place -> {
            Configuration.serviceLocation = place;
            marker.setPosition(place);
            Configuration.saveSettings(requireContext());
        });
        // Each time a pan or zoom settles, the zoom is saved, so the next map opens at the same
        // zoom.
        map.setOnCameraIdleListener(() -> {
            Configuration.mapZoom = map.getCameraPosition().zoom;
            Configuration.saveSettings(requireContext());
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause and stop forward to the MapView before the fragment's super call, the reverse of
        // the order used by start and resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view, not the fragment, because each onCreateView
        // inflates a new one.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
