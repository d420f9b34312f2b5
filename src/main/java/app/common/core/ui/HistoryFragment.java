/*
 * Shows the history of started places as a list, through PlacesFragment.
 */
package app.common.core.ui;

import app.common.core.util.PlaceStore;

public class HistoryFragment extends PlacesFragment {
    public HistoryFragment() {
        super(PlaceStore.HISTORY);
    }
}
