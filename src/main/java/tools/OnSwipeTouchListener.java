/*
 * Turns fling gestures on a view into four direction callbacks that subclasses override; the
 * defaults do nothing. onTouch feeds each event to a GestureDetector whose listener compares
 * horizontal and vertical travel at the end of a fling and calls at most one of onSwipeLeft,
 * onSwipeRight, onSwipeTop or onSwipeBottom.
 */
package tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener
{
    private final GestureDetector gestureDetector;

    /**
     * Protected, so instances come from subclasses, often anonymous ones, or from this package.
     */
    protected OnSwipeTouchListener(final Context context)
    {
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        // On ACTION_UP, calling performClick keeps click handling and
        // accessibility click events working.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        // The detector's result is returned, so down events and recognised flings are reported as
        // consumed.
        return this.gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(final MotionEvent e)
        {
            // Returning true makes onTouch consume ACTION_DOWN; otherwise the view would get no
            // further events of the gesture and no fling could be detected.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
        {
            boolean result = false;
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                // The axis with more travel decides the direction. Example: 150 px right and 40 px
                // down at 500 px/s calls onSwipeRight, while 80 px left is under the threshold and
                // nothing fires.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // The thresholds are 100 pixels of travel and 100 pixels per second.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0.0f) {
                            OnSwipeTouchListener.this.onSwipeRight();
                        }
                        else {
                            OnSwipeTouchListener.this.onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a swipe toward the bottom.
                    if (diffY > 0.0f) {
                        OnSwipeTouchListener.this.onSwipeBottom();
                    }
                    else {
                        OnSwipeTouchListener.this.onSwipeTop();
                    }
                    result = true;
                }
            }
            catch (final Exception exception) {
                // Any exception while reading the events is printed, and the fling is reported as
                // unhandled.
                exception.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
