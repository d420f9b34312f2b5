package fake.gps.location.services;

import static org.junit.Assert.assertEquals;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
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

import fake.gps.location.R;
import fake.gps.location.base.AppLinks;
import fake.gps.location.base.Configuration;

@RunWith(RobolectricTestRunner.class)
public class JoystickServiceTest {
    private View overlay;

    @Before
    public void setUp() {
        Configuration.joystickPosition = new Point(-1, -1);
        Configuration.joystickDistance = 3;
        Configuration.serviceLocation = new LatLng(10, 20);
        Robolectric.setupService(JoystickService.class);
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        overlay = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Presses the 200 px joystick at (x, y), then lets go. */
    private LatLng push(float x, float y) {
        View joystick = overlay.findViewById(R.id.joystickView);
        joystick.layout(0, 0, 200, 200);
        joystick.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        joystick.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        LatLng moved = Configuration.serviceLocation;
        joystick.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(moved, Configuration.serviceLocation);
        return moved;
    }

    @Test
    public void opensAtTheDefaultPositionAndSavesWhereItIsDragged() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels / 2, params.y);
        int y = params.y;
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 45, 25));
        assertEquals(new Point(40, y + 20), new Point(params.x, params.y));
        Configuration.joystickPosition = new Point(-1, -1);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(new Point(40, y + 20), Configuration.joystickPosition);
    }

    @Test
    public void aPushPastStrength30MovesThePlaceByTheStepOnTheJoystickBearing() {
        double step = Configuration.joystickDistance / 2000f;
        assertEquals(AppLinks.movePoint(10, 20, 0, step), push(100, 0));
        Configuration.serviceLocation = new LatLng(10, 20);
        assertEquals(AppLinks.movePoint(10, 20, 90, step), push(200, 100));
        Configuration.serviceLocation = new LatLng(10, 20);
        assertEquals(new LatLng(10, 20), push(100, 100 - 75 * 0.3f));
    }

    @Test
    public void movePointGoesAlongTheBearingOnTheSphere() {
        double degreeKm = 6371 * Math.PI / 180;
        LatLng north = AppLinks.movePoint(10, 20, 0, degreeKm);
        assertEquals(11, north.latitude, 1e-9);
        assertEquals(20, north.longitude, 1e-9);
        LatLng west = AppLinks.movePoint(0, 20, -90, degreeKm);
        assertEquals(0, west.latitude, 1e-9);
        assertEquals(19, west.longitude, 1e-9);
        assertEquals(9, AppLinks.movePoint(10, 20, 180, degreeKm).latitude, 1e-9);
    }
}
