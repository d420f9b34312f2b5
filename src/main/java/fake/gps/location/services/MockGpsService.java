/*
 * Reports Configuration.serviceLocation to Android through a test provider registered under the
 * network provider name, repeating every Configuration.updateInterval on a background thread.
 * onCreate removes any leftover test provider, adds and enables a new one, then starts a
 * HandlerThread whose handler sleeps, pushes the location and posts itself again. onStartCommand
 * makes the service foreground and starts JoystickService; onDestroy stops the loop, removes the
 * provider and stops the joystick.
 */
package fake.gps.location.services;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;

import com.app.common.util.LocationConverter;

import fake.gps.location.base.Configuration;
import fake.gps.location.base.AppLinks;

public class MockGpsService extends Service {

    private LocationManager locationManager;
    private HandlerThread locationThread;
    private Handler locationHandler;

    private void setupTestProvider() {
        try {
            // Android throws SecurityException when this app is not allowed to provide mock
            // locations; the return then skips enabling the provider.
            locationManager.addTestProvider(
                    LocationManager.NETWORK_PROVIDER, false, false, false, false, false, false, false,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        } catch (SecurityException e) {
            AppLinks.handleMockPermissionDenied(this);
            return;
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        }
    }

    private void tearDownTestProvider() {
        try {
            // The provider is removed only while it reports enabled; failures are logged and
            // ignored.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pushMockLocation() {
        try {
            locationManager.setTestProviderLocation(LocationManager.NETWORK_PROVIDER,
                    LocationConverter.toLocation(Configuration.serviceLocation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Clearing first means setup starts from a fresh provider rather than one left from an
        // earlier run.
        tearDownTestProvider();
        setupTestProvider();

        locationThread = new HandlerThread(AppLinks.threadName(), Process.THREAD_PRIORITY_FOREGROUND);
        locationThread.start();
        locationHandler = new Handler(locationThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Each message sleeps, pushes once, then posts the next, so only one message
                    // is queued at a time and sleeping blocks only this thread.
                    Thread.sleep(Configuration.updateInterval);
                    pushMockLocation();
                    sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    // No new message is sent here, so an interrupt ends the loop.
                    Thread.currentThread().interrupt();
                }
            }
        };
        locationHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {

        // Dropping pending messages and quitting the looper stops the push loop before the
        // provider is removed.
        locationHandler.removeMessages(0);
        locationThread.quit();

        tearDownTestProvider();

        AppLinks.stopService(this, JoystickService.class);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The service runs in the foreground with notification id 1 before starting the joystick.
        startForeground(1, AppLinks.buildNotification(this));

        AppLinks.startService(this, JoystickService.class);

        return Service.START_STICKY;
    }
}
