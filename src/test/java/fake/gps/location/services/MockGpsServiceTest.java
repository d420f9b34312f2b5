/*
 * Robolectric tests of MockGpsService that swap LocationManager for a shadow holding at most one
 * test provider, so each test reads or presets that shadow state. One test checks that creating
 * the service enables the network provider and posts Configuration.serviceLocation as its last
 * known location, and that destroying it removes the provider and stops JoystickService. Another
 * checks that a start command runs the service in the foreground and starts JoystickService. A
 * third checks that a refused provider registration leads to a toast and the developer settings
 * screen.
 */
package fake.gps.location.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import fake.gps.location.R;
import fake.gps.location.base.Configuration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MockGpsServiceTest.TestProvider.class)
public class MockGpsServiceTest {
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    /**
     * Extracted from the same LocationManager the service gets, so the tests can preset mockDenied
     * and read name on the object the service calls.
     */
    private final TestProvider provider = Shadow.extract(locationManager);

    /** Robolectric has no test providers: one, as Android keeps it. */
    @Implements(LocationManager.class)
    public static class TestProvider extends ShadowLocationManager {
        /**
         * Name of the one registered test provider, or null when none is registered.
         */
        String name;
        /**
         * When true, addTestProvider throws SecurityException, as when the app lacks the
         * mock-location permission.
         */
        boolean mockDenied;

        @Implementation
        protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite,
                boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude,
                boolean supportsSpeed, boolean supportsBearing, int powerUsage, int accuracy) {
            if (mockDenied) {
                throw new SecurityException();
            }
            this.name = name;
        }

        /**
         * Throws IllegalArgumentException for a provider that was never added or already removed,
         * or when valid is false, so calls made out of order fail the test.
         */
        private void check(String name, boolean valid) {
            if (!name.equals(this.name) || !valid) {
                throw new IllegalArgumentException();
            }
        }

        @Implementation
        protected void setTestProviderEnabled(String name, boolean enabled) {
            check(name, true);
            setProviderEnabled(name, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String name, Location location) {
            // Location.isComplete needs a provider, time, elapsed realtime and accuracy, so the
            // service must set all of these on each location it posts.
            check(name, location.isComplete());
            setLastKnownLocation(name, location);
        }

        @Implementation
        protected void removeTestProvider(String name) {
            // Clearing name lets the first test assert that destroying the service removed the
            // provider.
            setProviderEnabled(name, false);
            this.name = null;
        }
    }

    @Test
    public void postsTheServiceLocationToTheNetworkTestProviderUntilDestroyed() throws Exception {
        Configuration.serviceLocation = new LatLng(51.5, -0.12);
        ServiceController<MockGpsService> controller = Robolectric.buildService(MockGpsService.class).create();
        assertTrue(locationManager.isProviderEnabled(NETWORK));
        // Waits three update intervals so the service has had time to post at least one location
        // before it is read.
        Thread.sleep(3 * Configuration.updateInterval);
        Location location = locationManager.getLastKnownLocation(NETWORK);
        assertEquals(Configuration.serviceLocation, new LatLng(location.getLatitude(), location.getLongitude()));

        controller.destroy();
        assertNull(provider.name);
        assertEquals(JoystickService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startRunsInTheForegroundAndStartsTheJoystick() {
        // Flags 0 and start id 1, as for a first start.
        ServiceController<MockGpsService> controller = Robolectric.buildService(MockGpsService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        assertEquals(app.getString(R.string.app_name), shadowOf(shadowOf(controller.get()).getLastForegroundNotification()).getContentTitle());
        assertEquals(JoystickService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void aDeniedMockPermissionSendsTheUserToTheDeveloperSettings() {
        provider.mockDenied = true;
        // The permission refusal happens during create, so the service is destroyed at once and
        // only its side effects are checked.
        Robolectric.buildService(MockGpsService.class).create().destroy();
        assertEquals(app.getString(R.string.mock_location_denied), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, settings.getAction());
        // The settings screen is launched from a non-activity context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
