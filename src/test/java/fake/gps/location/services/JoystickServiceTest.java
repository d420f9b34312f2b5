/*
 * Robolectric tests of JoystickService's overlay. They check where the window opens and how
 * dragging saves its position, how a press on the joystick moves the service location, and how
 * JoystickView reports to its listener while pressed. setUp sets the position, step and place in
 * Configuration and starts the service. It then takes the first view the service added to the
 * window manager and lays the joystick out at 200 by 200, so its centre is (100, 100).
 */
package fake.gps.location.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fake.gps.location.R;
import fake.gps.location.base.Configuration;
import fake.gps.location.joystick.JoystickView;

@RunWith(RobolectricTestRunner.class)
public class JoystickServiceTest {
    private View overlay;
    private JoystickView joystick;

    @Before
    public void setUp() {
        // With (-1, -1) as the position, the overlay is expected to open at (0, half the screen
        // height).
        Configuration.joystickPosition = new Point(-1, -1);
        // A step of 3; the movement test derives its expected shift from it.
        Configuration.joystickDistance = 3;
        Configuration.serviceLocation = new LatLng(10, 20);
        Robolectric.setupService(JoystickService.class);
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        overlay = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        joystick = overlay.findViewById(R.id.joystickView);
        // Layout and one draw give the view its size, so the touch positions below are measured
        // against the centre (100, 100).
        joystick.layout(0, 0, 200, 200);
        joystick.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Both times are zero and there is no meta state; only the action and the position matter
        // here.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Presses the joystick (centre 100, 100; base radius 75) at (x, y), then lets go. */
    private LatLng push(float x, float y) {
        // Reset before each push, so every result is measured from (10, 20).
        Configuration.serviceLocation = new LatLng(10, 20);
        joystick.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Read right after the press, so the move must happen on ACTION_DOWN itself; the check
        // below shows that the release adds none.
        LatLng moved = Configuration.serviceLocation;
        joystick.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(moved, Configuration.serviceLocation);
        return moved;
    }

    @Test
    public void opensAtTheDefaultPositionAndSavesWhereItIsDragged() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        Point start = new Point(params.x, params.y);
        assertEquals(new Point(0, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels / 2), start);
        // Sent to the overlay root, where the drag listener sits. A press at (300, 300) and a move
        // to (340, 320) mean 40 right and 20 down.
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 340, 320));
        Point dragged = new Point(40, start.y + 20);
        assertEquals(dragged, new Point(params.x, params.y));
        // The static is cleared and the application's onCreate reloads the settings, so the match
        // shows that the drag position was saved.
        Configuration.joystickPosition = new Point(-1, -1);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(dragged, Configuration.joystickPosition);
    }

    @Test
    public void aPushPastStrength30MovesThePlaceByTheStepOnTheJoystickBearing() {
        // The step is joystickDistance / 2000 km, here 0.0015 km. Divided by the earth radius it
        // is an angle in radians, and in degrees it is the latitude shift of a push north.
        double step = Math.toDegrees(Configuration.joystickDistance / 2000f / 6371);
        // (100, 0) is 100 above the centre, past the radius of 75, so strength is full and the
        // bearing is north: only latitude grows.
        LatLng north = push(100, 0);
        assertEquals(10 + step, north.latitude, 1e-9);
        assertEquals(20, north.longitude, 1e-9);
        // (200, 100) is due east: latitude stays the same and longitude grows by the step over cos
        // 10°, since meridians converge.
        LatLng east = push(200, 100);
        assertEquals(10, east.latitude, 1e-9);
        assertEquals(20 + step / Math.cos(Math.toRadians(10)), east.longitude, 1e-9);
        // 77.5 is 22.5 above the centre, 30% of the radius, and a strength of 30 must not move the
        // place at all.
        assertEquals(new LatLng(10, 20), push(100, 100 - 75 * 0.3f));
    }

    @Test
    public void joystickViewKeepsTheKnobInTheBaseAndReportsWhilePressedUntilReleaseOrCancel() throws Exception {
        List<List<Integer>> reports = new ArrayList<>();
        // The listener is set with 50, and a hold of 180 ms is expected to give more than one
        // report.
        joystick.setListener((angle, strength, direction) -> reports.add(Arrays.asList(angle, strength, direction)), 50);
        // (500, 100) is far right of the base, so the knob stays at the edge and the last report
        // is angle 90, strength 100, sector 1.
        joystick.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500, 100));
        Thread.sleep(180);
        shadowOf(Looper.getMainLooper()).idle();
        int pressed = reports.size();
        assertTrue(pressed > 1);
        assertEquals(Arrays.asList(90, 100, 1), reports.get(pressed - 1));
        joystick.onTouchEvent(touch(MotionEvent.ACTION_UP, 500, 100));
        // The report right after the release is the centred one: (0, 0, 0).
        assertEquals(Arrays.asList(0, 0, 0), reports.get(pressed));
        assertReportsStop(reports);
        joystick.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500, 100));
        // A cancel must stop the reports just as a release does.
        joystick.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 500, 100));
        assertReportsStop(reports);
    }

    /** Lets a report already in flight land, then checks that no more arrive. */
    private static void assertReportsStop(List<?> reports) throws InterruptedException {
        // The first wait lets a report already on its way land; the count taken after it must not
        // change during a later 180 ms wait.
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idle();
        int stopped = reports.size();
        Thread.sleep(180);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, reports.size());
    }
}
