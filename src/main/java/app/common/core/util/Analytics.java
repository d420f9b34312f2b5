package app.common.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.common.core.events.AnalyticsEvent;
import fake.gps.location.R;

/**
 * Analytics and banner ads. There is no analytics server: each event is written to the log.
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    public static void logEvent(AnalyticsEvent event) {
        Log.i(TAG, event.name());
    }

    /**
     * Ads are shown when the app holds a banner ad unit id.
     */
    public static boolean isAdsEnabled(Context context) {
        return !TextUtils.isEmpty(context.getString(R.string.ad_mob_unit_id_banner));
    }

    public static void initialize(Application application) {
        Log.i(TAG, "events of " + application.getPackageName() + " go to the log");
    }

    /**
     * Shows the banner with the given view id and loads an ad into it.
     */
    public static void showBanner(Activity activity, int adViewId) {
        AdView adView = activity.findViewById(adViewId);
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The banner is the only ad format here, and showBanner loads it: nothing to load ahead.
     */
    public static void prepareAds(Activity activity) {
    }
}
