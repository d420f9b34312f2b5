/*
 * Application subclass that holds app-wide settings in static volatile fields. onCreate loads them
 * from a private SharedPreferences file, and saveSettings writes them back. updateInterval is not
 * saved, so it always starts at its initial value.
 */
package fake.gps.location.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Configuration extends Application {

    public static volatile long updateInterval = 333;
    public static volatile int joystickDistance = 3;
    public static volatile float mapZoom = 18;
    public static volatile LatLng serviceLocation = new LatLng(37.7876188, -122.390624);
    public static volatile Point joystickPosition = new Point(-1, -1);

    /**
     * Coordinates are stored as floats, so a reloaded location can differ slightly from the saved
     * double values. apply() writes in the background.
     */
    public static void saveSettings(Context context) {
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat("key_service_latitude", (float) serviceLocation.latitude);
        editor.putFloat("key_service_longitude", (float) serviceLocation.longitude);
        editor.putFloat("key_service_map_zoom", mapZoom);
        editor.putInt("key_joystick_distance", joystickDistance);
        editor.putInt("key_joystick_position_x", joystickPosition.x);
        editor.putInt("key_joystick_position_y", joystickPosition.y);
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // The argument is only the preferences file name, and it must match for saved settings to
        // be found again.
        return context.getSharedPreferences("5901f7cc-2417-4159-bc2a-5d6523865f87", Context.MODE_PRIVATE);
    }

    /**
     * Each stored value defaults to the field's current value, so on a first run the initial
     * values stay. Joystick x and y are written into the existing Point object rather than a new
     * one.
     */
    private static void loadSettings(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        float lat = preferences.getFloat("key_service_latitude", (float) serviceLocation.latitude);
        float lng = preferences.getFloat("key_service_longitude", (float) serviceLocation.longitude);
        serviceLocation = new LatLng(lat, lng);
        mapZoom = preferences.getFloat("key_service_map_zoom", mapZoom);
        joystickDistance = preferences.getInt("key_joystick_distance", joystickDistance);
        joystickPosition.x = preferences.getInt("key_joystick_position_x", joystickPosition.x);
        joystickPosition.y = preferences.getInt("key_joystick_position_y", joystickPosition.y);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadSettings(this);
    }
}
