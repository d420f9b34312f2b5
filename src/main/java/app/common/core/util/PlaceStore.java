/*
 * Keeps each named place list as one string in the private "places" SharedPreferences. add
 * prepends a line and load parses the lines back into LatLng values.
 */
package app.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved place lists, one "latitude,longitude" line a place, newest first.
 */
public final class PlaceStore {
    public static final String FAVORITES = "favorites";
    public static final String HISTORY = "history";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("places", Context.MODE_PRIVATE);
    }

    /**
     * Prepends, so the newest place comes first, and duplicates are kept. Adding (1.5, 2.5) and
     * then (-3.25, 4.75) gives "-3.25,4.75\n1.5,2.5\n", with a trailing newline from the first
     * add. apply writes in the background, but later reads in this process already see the change.
     */
    public static void add(Context context, String list, LatLng place) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit()
                .putString(list, place.latitude + "," + place.longitude + "\n" + preferences.getString(list, ""))
                .apply();
    }

    public static List<LatLng> load(Context context, String list) {
        List<LatLng> places = new ArrayList<>();
        // An empty or missing list splits into one empty line, which is skipped below, so load
        // returns an empty list.
        for (String line : getPreferences(context).getString(list, "").split("\n")) {
            if (!line.isEmpty()) {
                // Latitude comes before the comma and longitude after it, as add writes them, and
                // a double's string form parses back to the same value.
                String[] place = line.split(",");
                places.add(new LatLng(Double.parseDouble(place[0]), Double.parseDouble(place[1])));
            }
        }
        return places;
    }
}
