package com.lanvedor.video.status.downloader.BottomNavigationView;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

/**
 * Bottom bar of the four section fragments, inflated from their layouts; the design library's
 * BottomNavigationView does the work, including OnNavigationItemSelectedListener.
 */
public class BottomNavigationViewNew extends BottomNavigationView {

    public BottomNavigationViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
