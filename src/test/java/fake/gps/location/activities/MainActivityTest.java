/*
 * Robolectric tests of MainActivity's navigation drawer and screens. They check the first screen,
 * and for each drawer item its fragment, title, checked item and logged analytics event. They also
 * cover the back order through the drawer and screens, the share, rate and more-apps intents, and
 * the banner across a rotation. Analytics events are found in the log, where Analytics.logEvent
 * writes each event's name under its TAG. screen() waits for drawer and fragment work to finish
 * before reading the frame.
 */
package fake.gps.location.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.common.core.events.AnalyticsEvent;
import app.common.core.ui.FavoritesFragment;
import app.common.core.ui.HistoryFragment;
import app.common.core.ui.MapFragment;
import app.common.core.ui.SettingsFragment;
import app.common.core.util.Analytics;
import fake.gps.location.R;
import fake.gps.location.base.Configuration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so the rotation test can push a configuration change through the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DrawerLayout drawer;
    private NavigationView navigation;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so the first screen is
        // already attached.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawer = activity.findViewById(R.id.drawer_layout);
        navigation = activity.findViewById(R.id.nav_view);
    }

    /**
     * The drawer closes with an animation. Time moves on a second, computeScroll advances the
     * drawer's scroller, and a last idle runs whatever that posted. Only then are the drawer state
     * and the fragment transactions expected to have settled.
     */
    private Object screen() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void select(int id) {
        // The handler must return true, meaning it handled the item.
        assertTrue(activity.onNavigationItemSelected(navigation.getMenu().findItem(id)));
    }

    private boolean logged(AnalyticsEvent event) {
        // Matches the exact event name in any log line under the Analytics tag.
        return ShadowLog.getLogsForTag(Analytics.TAG).stream().anyMatch(log -> log.msg.equals(event.name()));
    }

    @Test
    public void startsOnTheMapScreen() {
        // The application object is expected to be Configuration, the holder of the settings the
        // screens use.
        assertTrue(activity.getApplication() instanceof Configuration);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        // The map is the start screen, with its drawer item checked and the app name as the title.
        assertTrue(screen() instanceof MapFragment);
        assertEquals(R.id.nav_map, navigation.getCheckedItem().getItemId());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogTheirEvents() {
        // Each row holds the drawer item id, the expected fragment class, the expected title
        // string and the expected analytics event. The map comes last, so it is reached from
        // another screen rather than already showing.
        Object[][] screens = {
                {R.id.nav_favorites, FavoritesFragment.class, R.string.nav_favorites, AnalyticsEvent.MENU_FAVORITES_CLICKED},
                {R.id.nav_history, HistoryFragment.class, R.string.nav_history, AnalyticsEvent.MENU_HISTORY_CLICKED},
                {R.id.nav_settings, SettingsFragment.class, R.string.nav_settings, AnalyticsEvent.MENU_SETTINGS_CLICKED},
                {R.id.nav_map, MapFragment.class, R.string.app_name, AnalyticsEvent.MENU_MAP_CLICKED}};
        for (Object[] item : screens) {
            // Clears the log so each event check sees only this item's selection.
            ShadowLog.clear();
            // Opened without animation, so the check below shows that selecting an item closes the
            // drawer.
            drawer.openDrawer(Gravity.START, false);
            select((int) item[0]);
            assertTrue(((Class<?>) item[1]).isInstance(screen()));
            assertEquals(activity.getString((int) item[2]), activity.getTitle());
            assertEquals(item[0], navigation.getCheckedItem().getItemId());
            assertTrue(logged((AnalyticsEvent) item[3]));
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
    }

    @Test
    public void backClosesTheDrawerThenReturnsToEarlierScreensThenFinishes() {
        // Favorites and then history are opened over the map, so back is expected to return to
        // favorites and then to the map.
        select(R.id.nav_favorites);
        select(R.id.nav_history);
        drawer.openDrawer(Gravity.START, false);
        // With the drawer open, the first back press only closes it and leaves history on screen.
        activity.onBackPressed();
        assertTrue(screen() instanceof HistoryFragment);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        assertTrue(screen() instanceof FavoritesFragment);
        activity.onBackPressed();
        assertTrue(screen() instanceof MapFragment);
        assertFalse(activity.isFinishing());
        // Only a back press at the map, with no earlier screen left, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareRateAndMoreAppsStartTheirIntents() {
        select(R.id.nav_share);
        // Share goes through a chooser, so the real intent is in the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // fake.gps.location is the package name under test, so the links end with its details
        // page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=fake.gps.location"));
        select(R.id.nav_rate);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("details?id=fake.gps.location"));
        select(R.id.nav_more);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("search?q=pub:"));
        // All three events are checked at the end, since this test never clears the log.
        assertTrue(logged(AnalyticsEvent.MENU_SHARE_APP_CLICKED));
        assertTrue(logged(AnalyticsEvent.MENU_RATE_APP_CLICKED));
        assertTrue(logged(AnalyticsEvent.MENU_MORE_APPS_CLICKED));
    }

    @Test
    public void bannerIsShownAndRemadeOnRotation() {
        View banner = activity.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Copies the current configuration and changes only the orientation, to landscape.
        android.content.res.Configuration rotated = new android.content.res.Configuration(activity.getResources().getConfiguration());
        rotated.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        // The instance stays the same, so the activity handles the change itself instead of being
        // recreated.
        assertSame(activity, controller.get());
        View remade = activity.findViewById(R.id.ad_view);
        // The banner is still a new view, so the layout is expected to be inflated again and the
        // banner shown again.
        assertNotSame(banner, remade);
        assertEquals(View.VISIBLE, remade.getVisibility());
    }
}
