/*
 * Draws a square joystick, a base circle with a knob inside it. It reports the knob's angle, power
 * and direction to a JoystickListener. Touch events move the knob and clamp it to the base circle.
 * A background thread, started on each press and interrupted on release, posts periodic reports to
 * the UI thread at the interval given to setListener. getAngle stores its result in a field that
 * getDirection reads, so every report calls getAngle first.
 */
package fake.gps.location.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import fake.gps.location.R;

public class JoystickView extends View implements Runnable {

    /**
     * An unconstrained spec gets 100 pixels; otherwise the spec's size is used, and onMeasure
     * keeps the smaller of width and height, so the view is square.
     */
    private int measureSize(int measureSpec) {
        int result = 100;
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.UNSPECIFIED) {
            result = size;
        }
        return result;
    }

    private int baseRadius;
    private int knobRadius;
    private Paint basePaint;
    private Paint borderPaint;
    private Paint knobPaint;
    private JoystickListener listener;
    /**
     * Created but not started here; onTouchEvent starts a fresh thread on each ACTION_DOWN,
     * because an interrupted thread cannot be restarted.
     */
    private Thread thread = new Thread(this);
    private long interval = 500;

    // Reports the knob state to the listener every interval until interrupted.
    @Override
    public void run() {
        while (!Thread.interrupted()) {
            post(new Runnable() {
                public void run() {
                    if (listener != null) listener.onMove(getAngle(), getPower(), getDirection());
                }
            });
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public JoystickView(Context context) {
        super(context);
        initPaints();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    protected void initPaints() {
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(ContextCompat.getColor(getContext(), R.color.main_circle));
        basePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.secondary_circle));
        borderPaint.setStyle(Paint.Style.STROKE);

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(ContextCompat.getColor(getContext(), R.color.button));
        knobPaint.setStyle(Paint.Style.FILL);
    }

    private int knobX = 0;
    private int knobY = 0;
    private double centerX = 0;
    private double centerY = 0;
    private int angle = 0;

    /**
     * interval is the report period in milliseconds.
     */
    public void setListener(JoystickListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on every draw, and onTouchEvent measures from it, so touches
        // before the first draw use a centre of (0, 0).
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle((int) centerX, (int) centerY, baseRadius + 1, borderPaint);
        canvas.drawCircle((int) centerX, (int) centerY, baseRadius, basePaint);
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int size = Math.min(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        knobX = getWidth() / 2;
        knobY = getWidth() / 2;

        // For a 400×400 view, d = 200, the knob radius is 50 and the base radius is 150.
        int d = Math.min(xNew, yNew) / 2;
        knobRadius = (int) (d * 0.25);
        baseRadius = (int) (d * 0.75);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        knobX = (int) event.getX();
        knobY = (int) event.getY();
        double displacement = Math.sqrt(((knobX - centerX) * (knobX - centerX)) + ((knobY - centerY) * (knobY - centerY)));
        // keep the knob inside the base circle
        if (displacement > baseRadius) {
            // The offset is scaled back to the base radius: with centre (200, 200), radius 150 and
            // a touch at (500, 200), the displacement is 300 and knobX becomes 300 × 150 / 300 +
            // 200 = 350.
            knobX = (int) ((knobX - centerX) * baseRadius / displacement + centerX);
            knobY = (int) ((knobY - centerY) * baseRadius / displacement + centerY);
        }
        invalidate();

        // On release or cancel the knob is re-centred, the reporter stops, and one final report is
        // sent with power 0.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            knobX = (int) centerX;
            knobY = (int) centerY;
            thread.interrupt();
            if (listener != null) listener.onMove(getAngle(), getPower(), getDirection());
        }
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
            thread = new Thread(this);
            thread.start();
            if (listener != null) {
                // Sends an immediate report so the listener need not wait one interval.
                listener.onMove(getAngle(), getPower(), getDirection());
            }
        }
        return true;
    }

    // 57.2957795 converts radians to degrees
    private int getAngle() {
        // 0 is straight up and angles grow clockwise: the right half gives 0 to 180 (straight
        // right is 90), and the left half gives 0 to −180 (straight left is −90).
        if (knobX > centerX) {
            if (knobY < centerY) {
                angle = (int) (Math.atan((knobY - centerY) / (knobX - centerX)) * 57.2957795 + 90);
            } else if (knobY > centerY) {
                angle = (int) (Math.atan((knobY - centerY) / (knobX - centerX)) * 57.2957795) + 90;
            } else {
                angle = 90;
            }
        } else if (knobX < centerX) {
            if (knobY < centerY) {
                angle = (int) (Math.atan((knobY - centerY) / (knobX - centerX)) * 57.2957795 - 90);
            } else if (knobY > centerY) {
                angle = (int) (Math.atan((knobY - centerY) / (knobX - centerX)) * 57.2957795) - 90;
            } else {
                angle = -90;
            }
        } else {
            if (knobY <= centerY) {
                angle = 0;
            } else {
                // Straight below the centre, the sign of the previous angle is kept, so it reads
                // −180 or 180.
                if (angle < 0) {
                    angle = -180;
                } else {
                    angle = 180;
                }
            }
        }
        return angle;
    }

    // Maps the last angle to one of eight 45-degree sectors (1..8), or 0 when centered.
    private int getDirection() {
        if (angle == 0) return 0;
        int direction;
        if (angle <= 0) {
            // Turns the angle into degrees counter-clockwise from the right (right 0, up 90, left
            // 180, down 270), then adds 22 so each 45-degree sector is centred on its axis.
            direction = (90 + (angle * -1));
        } else if (angle > 0) {
            if (angle <= 90) direction = (90 - angle);
            else direction = (360 - (angle - 90));
        } else {
            direction = 0;
        }
        direction += 22;
        // Right (90) gives 22 / 45 + 1 = 1, left (−90) gives 202 / 45 + 1 = 5, and down (180)
        // gives 292 / 45 + 1 = 7. An angle of 100 gives 372 / 45 + 1 = 9, which wraps to 1.
        int result = (direction / 45) + 1;
        return result > 8 ? 1 : result;
    }

    private int getPower() {
        // Distance from the centre as a percentage of the base radius; clamping keeps it at 100 or
        // below, for example 75 pixels on a 150-pixel base gives 50.
        return (int) ((100 * Math.sqrt(((knobX - centerX) * (knobX - centerX) + (knobY - centerY) * (knobY - centerY)))) / baseRadius);
    }
}
