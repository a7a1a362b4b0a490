/*
 * LinearLayoutManager whose programmatic smooth scrolls run faster than the default.
 * smoothScrollToPosition builds a LinearSmoothScroller with a lower time per inch, aims it at the
 * requested position and starts it, so RecyclerView.smoothScrollToPosition calls get the quicker
 * animation.
 */
package com.lanvedor.video.status.downloader.support;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * Milliseconds to scroll one inch of screen; smaller means faster, and the library's own scroller
 * uses 25.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager { private static final float MILLISECONDS_PER_INCH = 10f;

    public SpeedyLinearLayoutManager(Context context) { super(context); }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition( RecyclerView recyclerView, RecyclerView.State state, int position ) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller( recyclerView.getContext() ) {
                @Override
                public float calculateSpeedPerPixel( DisplayMetrics displayMetrics ) {
                    // This scales with density. At 480 dpi it returns 10 / 480, about 0.021 ms
                    // per pixel.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }

                // Delegates to the layout manager, which returns a vector along its orientation
                // toward the target, so the scroller knows which way to move before the target
                // view is laid out.
                @Override
                public PointF computeScrollVectorForPosition( int targetPosition ) {
                    return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition( targetPosition );
                }
            };

            // The target must be set before startSmoothScroll, which reads it to begin the run.
            smoothScroller.setTargetPosition( position );
            startSmoothScroll( smoothScroller );

    } }
