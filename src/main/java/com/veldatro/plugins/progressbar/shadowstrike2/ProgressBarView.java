/*
 * Draws one bitmap spinning in place near the right edge of the screen as a progress indicator.
 * The constructor decodes the first byte array, rescales it to a square whose side is derived from
 * its original width, and computes the rotation pivot and left offset. drawProgressBar starts a
 * background thread that sets shouldDraw and calls postInvalidate roughly every 20 ms while
 * shouldDraw stays true. Each resulting onDraw call rotates the bitmap 4 degrees further around
 * its own center.
 */
package com.veldatro.plugins.progressbar.shadowstrike2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarView extends RGProgressBarView implements RGDebugTags {
	private int padding=5;

	private Bitmap bitmapProressBar;
	private Matrix matrixProgressBar=new Matrix();
	/**
	 * Static, so it is shared by every instance, and each constructor overwrites it before the
	 * resize reads it.
	 */
	private static int baseProgressBarWidth;


	/**
	 * Left at its default of 0, so the bitmap sits at the top of the view.
	 */
	private int bitmapTop;
	private int bitmapLeft;

	private float progressBarCenterX;
	private float progressBarCenterY;

	public int right;

	private float rotateDegrees;
	/**
     * Constructor to initialize view.
     * @param context
     */
    public ProgressBarView(Context context, int width, int height,byte[]... data) {
        super(context, width, height);

		// Load first drawing
		bitmapProressBar = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
		RGPluginsLog.importantLog("RG_Utils: ", "First Image Loaded Successfully, Height:" + bitmapProressBar.getHeight());
		baseProgressBarWidth = bitmapProressBar.getWidth();

		// The base value of 5 goes through getScaledWidth before it is used in the left offset.
		padding = (int) getScaledWidth(padding);
		// Must run after baseProgressBarWidth is set, because the resize uses that width for both
		// sides and so yields a square.
		bitmapProressBar = resizeProgressBarImage(bitmapProressBar, context);

		// Rotation center and position at the right edge of the screen
		progressBarCenterX = ((float) bitmapProressBar.getWidth() / 2);
		progressBarCenterY = ((float) bitmapProressBar.getHeight() / 2);
		// Example: with a screen width of 1080, a scaled bitmap of 100 and a padding of 10, the
		// left edge is 970.
		bitmapLeft = Util.getScreenWidth(context)-bitmapProressBar.getWidth()-padding;

    }

	@Override
	public void resetPosition(String position, int width, int fw, int fh) {


	}

	@Override
	public void drawProgressBar() {
		new Thread(new Runnable() {
			int sleepTimeValue = 20;

			@Override
			public void run() {
				shouldDraw = true;
				// The loop keeps going until shouldDraw is cleared elsewhere. An interrupt is only
				// printed and does not end the loop.
				while (shouldDraw) {

					try {
						Thread.sleep(sleepTimeValue);
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shouldDraw) {
			matrixProgressBar.reset();
			// The bitmap is rotated about its own center first and then moved into place, so it
			// spins in place rather than around the view origin.
			matrixProgressBar.postRotate(rotateDegrees, progressBarCenterX, progressBarCenterY);
			matrixProgressBar.postTranslate(bitmapLeft, bitmapTop);
			canvas.drawBitmap(bitmapProressBar, matrixProgressBar, paintBitmap);
			// At 4 degrees per frame, a full turn takes 90 frames, about 1.8 s at one frame per 20
			// ms.
			rotateDegrees+=4;
		}
	}

	private Bitmap resizeProgressBarImage(Bitmap imageBitmap, Context context) {

		imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) getScaledWidth(baseProgressBarWidth), (int) getScaledWidth(baseProgressBarWidth), true);
		return imageBitmap;
	}
}
