/*
 * ImageView that sizes itself as a square whose side is the width its layout gives it.
 */
package com.lanvedor.video.status.downloader.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView { public SquareImageView(Context context){ super(context); }
    public SquareImageView(Context context, AttributeSet attrs){ super(context, attrs); }
    public SquareImageView(Context context, AttributeSet attrs, int defStyle){ super(context, attrs, defStyle); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the measured width to keep the view square
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read only after super.onMeasure has set the measured width; setMeasuredDimension then
        // overrides the height.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    } }
