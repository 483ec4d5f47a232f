package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public class ViewHelper {

    /**
     * Does nothing if either view is null. The parent holds a single TouchDelegate, so a second
     * call replaces the first.
     */
    public static void expandTouchArea(final View v, final View parent, final int touchPadDp) {
        // Posting defers the work until the queued layout has run, so the hit rect reflects the
        // laid-out bounds.
        if (parent != null && v != null) {

            // Post to the parent's message queue
            parent.post(new Runnable() {
                @Override
                public void run() {

                    // Define the hit rectangle of the view that has to be extended
                    Rect hitRect = new Rect();
                    v.getHitRect(hitRect);

                    // Extend the touch area of the child beyond its view bounds
                    Resources resources = v.getContext().getResources();
                    // Negated so that inset grows the rect; 10 dp at density 2 gives 20 px, and
                    // inset(-20, -20) widens each side by 20.
                    int touchPad = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchPadDp,
                                    resources.getDisplayMetrics());
                    hitRect.inset(touchPad, touchPad);

                    // Instantiate the Touch Delegate
                    TouchDelegate mTouchDelegate = new TouchDelegate(hitRect, v);

                    // Set the Parent Touch Delegate
                    parent.setTouchDelegate(mTouchDelegate);

                }
            });
        }

    }

}
