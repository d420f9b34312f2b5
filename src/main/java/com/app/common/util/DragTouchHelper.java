/*
 * Makes a view added through WindowManager draggable. On a press, the finger and window positions
 * are stored. Each move then sets the window offset to the start offset plus the finger's travel,
 * updates the layout and reports the new x and y.
 */
package com.app.common.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class DragTouchHelper {

    /**
     * Receives each new window x and y during a drag.
     */
    public interface DragListener {
        void onDrag(int x, int y);
    }

    /**
     * Moves the window of an overlay view with the finger and hands each new position to the
     * listener.
     */
    public static View.OnTouchListener createTouchListener(final View view, final DragListener listener) {
        return new View.OnTouchListener() {
            // Raw screen position of the finger at ACTION_DOWN.
            private float touchX;
            private float touchY;
            // Window offset at ACTION_DOWN. Moves are measured from it rather than from the last
            // move, so rounding errors do not build up.
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view must carry WindowManager.LayoutParams, so it must have been added
                // through WindowManager; any other params fail the cast.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are screen-based, so they do not shift as the window
                        // moves under the finger.
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // For example, a press at (300, 300) with the window at (0, 1000), then a
                        // move to (340, 320), puts the window at (40, 1020).
                        params.x = startX + (int) (event.getRawX() - touchX);
                        params.y = startY + (int) (event.getRawY() - touchY);
                        ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE))
                                .updateViewLayout(view, params);
                        listener.onDrag(params.x, params.y);
                        return true;
                    // Up, cancel and other actions return false and leave the window where it is.
                    // Returning true on down is what lets the moves arrive.
                    default:
                        return false;
                }
            }
        };
    }
}
