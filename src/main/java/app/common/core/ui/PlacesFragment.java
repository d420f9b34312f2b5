/*
 * Shows one saved place list, chosen by the subclass constructor, as one-line rows. A click
 * broadcasts the row's place locally under the action "action_item_clicked" with the
 * MapFragment.PLACE extra. The list is read once, when the view is created.
 */
package app.common.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import app.common.core.util.PlaceStore;
import fake.gps.location.R;

/**
 * Lists one PlaceStore list; a click on a row asks MainActivity to open the place on the map.
 */
public abstract class PlacesFragment extends ListFragment {
    /**
     * The PlaceStore key of the shown list, FAVORITES or HISTORY.
     */
    private final String list;

    /**
     * Package-private, so only subclasses in this package choose a list.
     */
    PlacesFragment(String list) {
        this.list = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_places, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ArrayAdapter shows each LatLng by its toString. Places added while this view lives
        // appear only after the view is rebuilt.
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                PlaceStore.load(requireContext(), list)));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Rows hold LatLng objects, so the item is cast back and sent as a Parcelable extra.
        Intent intent = new Intent("action_item_clicked")
                .putExtra(MapFragment.PLACE, (LatLng) listView.getItemAtPosition(position));
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }
}
