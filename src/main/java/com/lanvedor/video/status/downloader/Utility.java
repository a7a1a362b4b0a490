package com.lanvedor.video.status.downloader;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

public class Utility {

    /** The theme's selectable-item background drawable, borderless from API 21 on. */
    public static int getClickableBGBorderLessIfGreaterThen21(Context context) {
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.selectableItemBackgroundBorderless
                : android.R.attr.selectableItemBackground;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }
}
