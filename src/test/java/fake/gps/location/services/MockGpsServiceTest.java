package fake.gps.location.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
@Config(shadows = MockGpsServiceTest.TestProviders.class)
public class MockGpsServiceTest {
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    private final TestProviders providers = Shadow.extract(locationManager);

    /**
     * Robolectric's LocationManager without test providers, plus one test provider as Android keeps
     * it: it needs the mock location permission and takes only complete locations.
     */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        String testProvider;
        boolean mockDenied;

        @Implementation
        protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite,
                boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude,
                boolean supportsSpeed, boolean supportsBearing, int powerUsage, int accuracy) {
            if (mockDenied) {
                throw new SecurityException("not the mock location app");
            }
            testProvider = name;
        }

        private void checkTestProvider(String name) {
            if (!name.equals(testProvider)) {
                throw new IllegalArgumentException("no test provider " + name);
            }
        }

        @Implementation
        protected void setTestProviderEnabled(String name, boolean enabled) {
            checkTestProvider(name);
            setProviderEnabled(name, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String name, Location location) {
            checkTestProvider(name);
            if (!location.isComplete()) {
                throw new IllegalArgumentException("incomplete location");
            }
            setLastKnownLocation(name, location);
        }

        @Implementation
        protected void removeTestProvider(String name) {
            setProviderEnabled(name, false);
            testProvider = null;
        }
    }

    private LatLng lastLocation() throws InterruptedException {
        Thread.sleep(3 * Configuration.updateInterval);
        Location location = locationManager.getLastKnownLocation(NETWORK);
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Test
    public void postsTheServiceLocationToTheNetworkTestProviderUntilDestroyed() throws Exception {
        LatLng place = new LatLng(51.5, -0.12);
        Configuration.serviceLocation = place;
        ServiceController<MockGpsService> controller = Robolectric.buildService(MockGpsService.class).create();
        assertEquals(NETWORK, providers.testProvider);
        assertTrue(locationManager.isProviderEnabled(NETWORK));
        assertEquals(place, lastLocation());

        controller.destroy();
        assertEquals(null, providers.testProvider);
        assertEquals(JoystickService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Configuration.serviceLocation = new LatLng(1, 1);
        assertEquals(place, lastLocation());
    }

    @Test
    public void startRunsInTheForegroundAndStartsTheJoystick() {
        ServiceController<MockGpsService> controller = Robolectric.buildService(MockGpsService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        assertEquals(JoystickService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void aDeniedMockPermissionSendsTheUserToTheDeveloperSettings() {
        providers.mockDenied = true;
        Robolectric.buildService(MockGpsService.class).create().destroy();
        assertEquals(app.getString(R.string.mock_location_denied), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
