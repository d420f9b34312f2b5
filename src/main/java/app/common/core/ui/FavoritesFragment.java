/*
 * Shows the saved favorite places as a list, through PlacesFragment.
 */
package app.common.core.ui;

import app.common.core.util.PlaceStore;

public class FavoritesFragment extends PlacesFragment {
    public FavoritesFragment() {
        super(PlaceStore.FAVORITES);
    }
}
