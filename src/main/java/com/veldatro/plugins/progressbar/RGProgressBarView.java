package com.veldatro.plugins.progressbar;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.veldatro.plugins.utilities.Util;

/**
 * A progress bar drawn on a view. Sizes are given in the base resolution the art was made for,
 * and scaled to the screen's width.
 */
public abstract class RGProgressBarView extends View {
    private final int baseWidth;
    /** Set by the drawing thread, read by onDraw. */
    protected volatile boolean shouldDraw;
    protected Paint paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);

    public RGProgressBarView(Context context, int width, int height) {
        super(context);
        baseWidth = width;
    }

    /** A base-resolution value scaled to the screen's width. */
    public float getScaledWidth(int value) {
        return value * (float) Util.getScreenWidth(getContext()) / baseWidth;
    }

    public abstract void resetPosition(String position, int width, int fw, int fh);

    public abstract void drawProgressBar();
}
