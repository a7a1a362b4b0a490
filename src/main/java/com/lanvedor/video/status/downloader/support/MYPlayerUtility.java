package com.lanvedor.video.status.downloader.support;

import android.content.Context;

import com.lanvedor.video.status.downloader.R;

public class MYPlayerUtility {

    private static final int[] THEMES = {R.style.AppTheme_Theme1, R.style.AppTheme_Theme2,
            R.style.AppTheme_Theme3, R.style.AppTheme_Theme4, R.style.AppTheme_Theme5,
            R.style.AppTheme_Theme6, R.style.AppTheme_Theme7, R.style.AppTheme_Theme8,
            R.style.AppTheme_Theme9, R.style.AppTheme_Theme10};

    /** Applies app theme 1 to 10 (colour R.color.theme1 to theme10); any other value gives 3. */
    public static void settingTheme(Context context, int theme) {
        if (theme < 1 || theme > THEMES.length)
            theme = 3;
        context.setTheme(THEMES[theme - 1]);
    }
}
