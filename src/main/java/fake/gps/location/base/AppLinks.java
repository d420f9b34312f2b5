/*
 * Static helpers shared by the screens and the mock location service. They start and stop
 * services, build the foreground notification and its channel, send the user to the developer
 * settings, and move a point on a sphere. They also open store pages through share and view
 * intents. No state is kept: every method works only on the context or activity it is given.
 */
package fake.gps.location.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;

import fake.gps.location.R;
import fake.gps.location.activities.MainActivity;

/**
 * Links between the app's parts and to the store, the system settings and the notification.
 */
public final class AppLinks {
    /**
     * Base of every store link built below; page paths are appended to it.
     */
    private static final String STORE = "https://play.google.com/store/";
    private static final String PUBLISHER = "Fake GPS Location";
    /**
     * Notification channel id, created by buildNotification on Android O and later and passed to
     * the builder on all versions.
     */
    private static final String CHANNEL = "mock_location";
    /**
     * Mean earth radius used by movePoint, so distances there are in kilometres.
     */
    private static final double EARTH_RADIUS_KM = 6371;

    public static String threadName() {
        return "MockGpsThread";
    }

    /**
     * A plain startService, unlike MapFragment, which starts MockGpsService as a foreground
     * service.
     */
    public static void startService(Context context, Class<? extends Service> service) {
        context.startService(new Intent(context, service));
    }

    public static void stopService(Context context, Class<? extends Service> service) {
        context.stopService(new Intent(context, service));
    }

    /**
     * The foreground notification of the mock location service; a tap opens MainActivity.
     */
    public static Notification buildNotification(Service service) {
        String name = service.getString(R.string.app_name);
        // Channels exist only from Android O on. Creating an existing id again keeps that channel,
        // so repeating this on every call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with the same intent returns the same PendingIntent each time, and
        // FLAG_IMMUTABLE stops the receiver from changing it.
        PendingIntent open = PendingIntent.getActivity(service, 0,
                new Intent(service, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // The system's location icon serves as the small icon, and low importance keeps the
        // notification silent.
        return new NotificationCompat.Builder(service, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(name)
                .setContentIntent(open)
                .build();
    }

    /**
     * Tells the user to choose this app as the mock location app and opens the developer settings
     * where that is done.
     */
    public static void handleMockPermissionDenied(Context context) {
        Toast.makeText(context, R.string.mock_location_denied, Toast.LENGTH_LONG).show();
        // NEW_TASK is needed because the context may be a service or the application rather than
        // an activity.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The place reached from (lat, lng) after distanceKm on the bearing angle (degrees clockwise
     * from north), on a sphere.
     */
    public static LatLng movePoint(double lat, double lng, double angle, double distanceKm) {
        // Angular distance in radians: 1.5 m gives 0.0015 / 6371, about 2.35e-7.
        double d = distanceKm / EARTH_RADIUS_KM;
        double bearing = Math.toRadians(angle);
        double lat1 = Math.toRadians(lat);
        // With bearing 0 this reduces to lat1 + d, a pure move north. With bearing 90 the cosine
        // term vanishes and latitude barely changes.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d)
                + Math.cos(lat1) * Math.sin(d) * Math.cos(bearing));
        // The longitude change grows with latitude: moving east at 10 degrees adds about d /
        // cos(10°) radians.
        double lng2 = Math.toRadians(lng) + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat1),
                Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    public static void shareApp(Activity activity) {
        // The text is the app name followed by this package's store details link, offered through
        // a chooser with no title.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + storePage(activity));
        activity.startActivity(Intent.createChooser(share, null));
    }

    public static void rateApp(Activity activity) {
        view(activity, storePage(activity));
    }

    public static void showMoreApps(Activity activity) {
        view(activity, STORE + "search?q=pub:" + PUBLISHER);
    }

    /**
     * For package fake.gps.location this is the store base plus
     * "apps/details?id=fake.gps.location", which the tests look for.
     */
    private static String storePage(Activity activity) {
        return STORE + "apps/details?id=" + activity.getPackageName();
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app can view the link.
     */
    private static void view(Activity activity, String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
