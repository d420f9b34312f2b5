/*
 * Hosts a navigation drawer that swaps four content fragments (map, favorites, history, settings)
 * into one frame, and handles the share, rate and more-apps items directly. showFragment does
 * every swap: drawer taps, back presses and a local "action_item_clicked" broadcast all reach it.
 * It records each shown item id on a back stack, which onBackPressed unwinds. It also keeps the
 * drawer's checked item in step. When ads are enabled, onCreate initialises the banner, and every
 * configuration change rebuilds it.
 */
package fake.gps.location.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.core.events.AnalyticsEvent;
import app.common.core.ui.FavoritesFragment;
import app.common.core.ui.HistoryFragment;
import app.common.core.ui.MapFragment;
import app.common.core.ui.SettingsFragment;
import app.common.core.util.Analytics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import fake.gps.location.R;
import fake.gps.location.base.AppLinks;

import lib.launch.core.LaunchHook;

import java.util.Stack;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Item ids of the fragments shown, oldest first, with the current one on top; no id appears
     * twice in a row. All reads and writes lock on the stack itself.
     */
    private final Stack<Integer> backStack = new Stack<>();
    /**
     * Any local broadcast with action "action_item_clicked" opens the map and passes the intent
     * extras as the new MapFragment's arguments; with no extras the arguments are null.
     */
    private final BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFragment(R.id.nav_map, intent.getExtras());
        }
    };
    private NavigationView navigation;
    private DrawerLayout drawer;

    /**
     * Returns false for ids that are not one of the four fragment items, leaving the screen, title
     * and back stack unchanged, so callers can handle other menu items. Otherwise it sets the
     * title, logs the menu event, replaces the frame's content, pushes the id and checks the
     * drawer item.
     */
    private boolean showFragment(int item, Bundle args) {
        Fragment fragment;
        switch (item) {
            case R.id.nav_map:
                fragment = new MapFragment();
                setTitle(R.string.app_name);
                Analytics.logEvent(AnalyticsEvent.MENU_MAP_CLICKED);
                break;
            case R.id.nav_favorites:
                fragment = new FavoritesFragment();
                setTitle(R.string.nav_favorites);
                Analytics.logEvent(AnalyticsEvent.MENU_FAVORITES_CLICKED);
                break;
            case R.id.nav_history:
                fragment = new HistoryFragment();
                setTitle(R.string.nav_history);
                Analytics.logEvent(AnalyticsEvent.MENU_HISTORY_CLICKED);
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                setTitle(R.string.nav_settings);
                Analytics.logEvent(AnalyticsEvent.MENU_SETTINGS_CLICKED);
                break;
            default:
                return false;
        }

        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
        synchronized (backStack) {
            // avoid pushing the same item twice in a row
            if (backStack.empty() || backStack.lastElement() != item) {
                backStack.push(item);
            }
        }
        // Needs the navigation field, so onCreate must assign it before the first navigateTo or
        // broadcast.
        navigation.getMenu().findItem(item).setChecked(true);
        return true;
    }

    private boolean navigateTo(int id) {
        return showFragment(id, null);
    }

    /**
     * Rebuilds the banner in place of the old one: it keeps the old layout params and the
     * R.id.ad_view id, so layout rules and later findViewById lookups still match. The new view
     * starts GONE and only gets a banner when ads are enabled.
     */
    private void replaceAdView() {
        AdView adView = findViewById(R.id.ad_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        RelativeLayout parent = (RelativeLayout) adView.getParent();
        parent.removeView(adView);
        adView.destroy();

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ad_mob_unit_id_banner));
        adView.setId(R.id.ad_view);
        adView.setLayoutParams(layoutParams);
        adView.setVisibility(View.GONE);
        parent.addView(adView);
        if (Analytics.isAdsEnabled(this)) {
            Analytics.showBanner(this, R.id.ad_view);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Fragment items are shown here and fall through to closing the drawer; only the
        // non-fragment items reach the switch below.
        if (!navigateTo(id)) {
            AnalyticsEvent event;
            switch (id) {
                case R.id.nav_share:
                    AppLinks.shareApp(this);
                    event = AnalyticsEvent.MENU_SHARE_APP_CLICKED;
                    break;
                case R.id.nav_rate:
                    AppLinks.rateApp(this);
                    event = AnalyticsEvent.MENU_RATE_APP_CLICKED;
                    break;
                case R.id.nav_more:
                    AppLinks.showMoreApps(this);
                    event = AnalyticsEvent.MENU_MORE_APPS_CLICKED;
                    break;
                default:
                    // An unknown id returns false and leaves the drawer open.
                    return false;
            }

            Analytics.logEvent(event);
        }

        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }

        synchronized (backStack) {
            // One entry or fewer means no earlier screen, so the default back handling runs.
            if (backStack.size() < 2) {
                super.onBackPressed();
                return;
            }

            // The current id is popped and the previous one popped too, because showFragment
            // pushes it again. For example, [map, favorites, history] becomes [map], then showing
            // favorites restores [map, favorites].
            backStack.pop();
            navigateTo(backStack.pop());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        replaceAdView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigation = findViewById(R.id.nav_view);
        navigation.setNavigationItemSelectedListener(this);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.empty, R.string.empty);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Paired with the unregister in onDestroy; registering it before navigation is set would
        // let an early broadcast reach showFragment too soon.
        LocalBroadcastManager.getInstance(this).registerReceiver(navigationReceiver, new IntentFilter("action_item_clicked"));

        // Shows the map first, making map the bottom entry of the back stack.
        navigateTo(R.id.nav_map);

        if (Analytics.isAdsEnabled(this)) {
            Analytics.initialize(getApplication());
            MobileAds.initialize(this);
            Analytics.showBanner(this, R.id.ad_view);
            Analytics.prepareAds(this);
        }

        LaunchHook.onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(navigationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
