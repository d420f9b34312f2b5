package fake.gps.location.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoystickViewTest {

    @Test
    public void keepsTheKnobInTheBaseAndReportsWhilePressedAndOnRelease() throws Exception {
        List<List<Integer>> reports = new ArrayList<>();
        Activity activity = Robolectric.setupActivity(Activity.class);
        JoystickView joystick = new JoystickView(activity);
        activity.addContentView(joystick, new ViewGroup.LayoutParams(200, 200));
        joystick.setListener((angle, strength, direction) -> reports.add(Arrays.asList(angle, strength, direction)), 50);
        joystick.layout(0, 0, 200, 200);
        joystick.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        joystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        assertEquals(Arrays.asList(90, 100, 1), reports.get(0));
        Thread.sleep(180);
        shadowOf(Looper.getMainLooper()).idle();
        int pressed = reports.size();
        assertTrue(pressed > 1);
        assertEquals(Arrays.asList(90, 100, 1), reports.get(pressed - 1));

        joystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 100, 0));
        assertEquals(0, (int) reports.get(pressed).get(1));
        Thread.sleep(180);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pressed + 1, reports.size());
    }
}
