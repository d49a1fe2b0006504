/*
 * Checks where ProgressBarView places its spinner bitmap and how far the spinner turns per draw,
 * on a 2048 by 1440 mdpi screen measured against a base size of 1024 by 720. The private fields
 * bitmapLeft, rotateDegrees and shouldDraw are read and written by reflection.
 */
package com.veldatro.plugins.progressbar.shadowstrike2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarViewTest {

    @Test
    @Config(qualifiers = "w2048dp-h1440dp-mdpi")
    public void spinnerSitsAtTheRightEdgeAndTurnsFourDegreesADraw() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG bytes passed to the constructor are the spinner image the view decodes and
        // scales.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        ProgressBarView view = new ProgressBarView(activity, 1024, 720, png.toByteArray());
        // 64 px at twice the base width is 128 px, 10 px from the right edge.
        assertEquals(2048 - 128 - 10, (int) ReflectionHelpers.getField(view, "bitmapLeft"));

        Canvas canvas = new Canvas(Bitmap.createBitmap(2048, 1440, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Before drawProgressBar is called, drawing leaves the rotation at zero.
        assertEquals(0f, (float) ReflectionHelpers.getField(view, "rotateDegrees"), 0f);
        view.drawProgressBar();
        // shouldDraw may only turn true after drawProgressBar returns. The loop therefore polls up
        // to 50 times at 20 ms, one second at most.
        for (int i = 0; i < 50 && !(boolean) ReflectionHelpers.getField(view, "shouldDraw"); i++) {
            Thread.sleep(20);
        }
        view.draw(canvas);
        view.draw(canvas);
        // Two draws at 4 degrees each give 8.
        assertEquals(8f, (float) ReflectionHelpers.getField(view, "rotateDegrees"), 0f);
        // shouldDraw is set back to false before the test returns.
        ReflectionHelpers.setField(view, "shouldDraw", false);
    }
}
