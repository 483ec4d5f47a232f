/*
 * Turns an upward drag anywhere in the layout into a dismiss gesture for its activity. A
 * GestureDetector passes scroll events to updateDrag, which clamps the drag distance and drives
 * the exit view's animation level. Each new touch resets that level. On release the activity
 * finishes if the drag reached the threshold; otherwise the animation resets.
 */
package com.bratera.silentmodetimer.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bratera.silentmodetimer.R;

import util.DimensionUtils;

//Screen Touch/Drag/Scroll/Swipe Handler Layout
public class TouchHandlerLayout extends RelativeLayout {

    private int dismissThreshold = 250;
    private GestureDetector gestureDetector;
    private float dragOffset;
    private AnimatedExitView exitView;

    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(e1 != null && e2 != null)
                updateDrag(e1, e2);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            resetExitView();
            return true;
        }
    }

    public TouchHandlerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup();
    }

    private void setup() {
        // Replaces the initial 250 with 140 passed through DimensionUtils.dpToPx, so the threshold
        // is in place before any touch arrives.
        dismissThreshold = DimensionUtils.dpToPx(getContext(), 140);
        gestureDetector = new GestureDetector(getContext(), new TouchGestureListener());
    }

    private void handleRelease() {
        // Because updateDrag caps dragOffset at the threshold, this holds only when the drag
        // reached the cap exactly.
        boolean isDismiss = dragOffset >= dismissThreshold;
        if (isDismiss)
            ((Activity)getContext()).finish();
        else
            resetExitView();
    }

    public void resetExitView() {
        if(exitView != null)
            exitView.setAnimationLevel(0f);
    }

    public void updateDrag(MotionEvent e1,  MotionEvent e2) {
        // e1 is the down event, so only upward movement counts and the value is clamped to
        // 0..threshold; for example, with a 280 px threshold a 140 px upward drag gives scale 0.5,
        // and a downward drag gives 0.
        dragOffset = Math.max(0f, e1.getY() - e2.getY());
        dragOffset = Math.min(dismissThreshold, dragOffset);

        if(exitView != null) {
            float scale = dragOffset / dismissThreshold;
            exitView.setAnimationLevel(scale);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        exitView = findViewById(R.id.exitView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = gestureDetector.onTouchEvent(event);
        // handleRelease runs only when the detector reports the up event as unhandled.
        if (eventHandled == false && event.getAction() == MotionEvent.ACTION_UP) {
            handleRelease();
        }
        return eventHandled;
    }
}
