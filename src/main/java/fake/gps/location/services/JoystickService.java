/*
 * Shows a draggable floating joystick over other apps and shifts the shared mock location in the
 * direction it is pushed. onCreate adds the overlay at the saved position, saves the new position
 * after each drag, and registers a listener that, above a strength of 30, stores the angle and
 * calls moveLocation. moveLocation moves Configuration.serviceLocation one step and saves
 * settings; MockGpsService reads that same field. onDestroy removes the overlay.
 */
package fake.gps.location.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.app.common.util.ScreenUtils;
import com.app.common.util.DragTouchHelper;

import com.google.android.gms.maps.model.LatLng;

import fake.gps.location.R;
import fake.gps.location.base.Configuration;
import fake.gps.location.base.AppLinks;
import fake.gps.location.joystick.JoystickListener;
import fake.gps.location.joystick.JoystickView;

public class JoystickService extends Service {

    private View overlayView;
    private WindowManager windowManager;
    /**
     * Last angle reported by the joystick above the strength threshold; moveLocation reads it as
     * the heading of each step.
     */
    private int joystickAngle;

    private void moveLocation() {

        LatLng loc = Configuration.serviceLocation;

        //移动
        try {
            // Float division, then widened to double; for example a joystickDistance of 100 gives
            // 0.05 as the step distance passed to movePoint.
            double distanceKm = Configuration.joystickDistance / 2000f;
            Configuration.serviceLocation = AppLinks.movePoint(loc.latitude, loc.longitude, joystickAngle, distanceKm);
            // Settings are saved on every step, so the moved location persists; any exception,
            // including a null location, leaves the old location in place.
            Configuration.saveSettings(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Point screen = ScreenUtils.getScreenSize(this);

        //创建布局参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_PHONE :
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT
        );
        // With TOP | START, x and y are offsets from the top-left corner of the screen.
        params.gravity = Gravity.TOP | Gravity.START;
        // A stored value of -1 means no saved position, so the joystick starts at the left edge
        // and half the screen height, for example y = 1000 on a screen 2000 pixels tall.
        params.x = Configuration.joystickPosition.x == -1 ? 0 : Configuration.joystickPosition.x;
        params.y = Configuration.joystickPosition.y == -1 ? screen.y / 2 : Configuration.joystickPosition.y;

        //创建View
        overlayView = LayoutInflater.from(this).inflate(R.layout.joystick, null);

        //显示View
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlayView, params);

        overlayView.setOnTouchListener(DragTouchHelper.createTouchListener(overlayView, new DragTouchHelper.DragListener() {
            @Override
            public void onDrag(int x, int y) {
                // Stored so the next onCreate places the overlay where the user left it.
                Configuration.joystickPosition = new Point(x, y);
                Configuration.saveSettings(JoystickService.this);
            }
        }));

        JoystickView joystickView = overlayView.findViewById(R.id.joystickView);
        joystickView.setListener(new JoystickListener() {
            @Override
            public void onMove(int angle, int strength, int direction) {
                // Pushes of strength 30 or less are ignored, giving a dead zone around the centre.
                if (strength > 30) {
                    joystickAngle = angle;
                    moveLocation();
                }
            }
        }, Configuration.updateInterval);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only removes the view when one was added.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
        }
        overlayView = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }
}
