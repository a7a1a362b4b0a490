package com.lanvedor.video.status.downloader.design;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image of the WhatsApp saver's items, inflated from layouts; the library's CircleImageView draws it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
