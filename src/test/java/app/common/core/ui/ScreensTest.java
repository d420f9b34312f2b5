/*
 * Robolectric tests that drive the fragments inside a real MainActivity. They cover Start/Stop and
 * Favorite on the map, opening a place from the history list, an empty favorites list, and the
 * settings seek bar. Each test starts with the service location set to a fixed place. open
 * switches screens through the activity's navigation handler and runs pending main-looper work.
 */
package app.common.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import app.common.core.util.PlaceStore;
import fake.gps.location.R;
import fake.gps.location.activities.MainActivity;
import fake.gps.location.base.Configuration;
import fake.gps.location.services.MockGpsService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The place every test starts from; the map, which is the first screen, reads it.
     */
    private static final LatLng PLACE = new LatLng(48.85, 2.35);
    private MainActivity activity;

    @Before
    public void setUp() {
        // Set before the activity is built, because the first MapFragment reads it while creating
        // its view and map.
        Configuration.serviceLocation = PLACE;
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Calls the navigation handler directly instead of tapping the drawer, then idles the main
     * looper so the fragment transaction is done before the frame is read.
     */
    private Fragment open(int item) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void startAddsThePlaceToHistoryAndRunsTheServiceThenStopStopsIt() {
        ShadowApplication app = shadowOf(activity.getApplication());
        TextView startStop = activity.findViewById(R.id.start_stop);
        startStop.performClick();
        // Robolectric records started services instead of running them, so only the service class
        // is checked.
        assertEquals(MockGpsService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(Arrays.asList(PLACE), PlaceStore.load(activity, PlaceStore.HISTORY));
        assertEquals(activity.getString(R.string.stop), startStop.getText().toString());
        startStop.performClick();
        // The second click takes the stop branch, because the first click flipped the shared flag.
        assertEquals(MockGpsService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void favoriteAddsThePlace() {
        activity.findViewById(R.id.favorite).performClick();
        // LatLng compares by value, so the place parsed back from the store equals the constant.
        assertEquals(Arrays.asList(PLACE), PlaceStore.load(activity, PlaceStore.FAVORITES));
    }

    @Test
    public void aRowClickOpensItsPlaceOnTheMapNewestFirst() {
        LatLng older = new LatLng(1.5, 2.5);
        LatLng newer = new LatLng(-3.25, 4.75);
        // The older place is added first, so prepending puts it second in the list.
        PlaceStore.add(activity, PlaceStore.HISTORY, older);
        PlaceStore.add(activity, PlaceStore.HISTORY, newer);
        ListView list = ((HistoryFragment) open(R.id.nav_history)).getListView();
        assertEquals(newer, list.getItemAtPosition(0));
        assertEquals(older, list.getItemAtPosition(1));
        // Clicking row 1 broadcasts the older place. After idling, the activity is expected to
        // show a MapFragment with that place as the service location.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MapFragment);
        assertEquals(older, Configuration.serviceLocation);
    }

    @Test
    public void anEmptyListShowsNoRows() {
        // Nothing was added to favorites, so the empty stored value must give no rows.
        assertEquals(0, ((FavoritesFragment) open(R.id.nav_favorites)).getListView().getCount());
    }

    @Test
    public void settingsChangesAndSavesTheJoystickStep() {
        open(R.id.nav_settings);
        ((SeekBar) activity.findViewById(R.id.joystick_distance)).setProgress(9);
        assertEquals(9, Configuration.joystickDistance);
        // Overwriting the static and re-running the application's onCreate shows that 9 was saved,
        // not just held in memory.
        Configuration.joystickDistance = 3;
        activity.getApplication().onCreate();
        assertEquals(9, Configuration.joystickDistance);
    }
}
