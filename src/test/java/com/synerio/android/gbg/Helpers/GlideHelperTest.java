/*
 * Checks that GlideHelper loads a PNG file into an ImageView under a plain Application, so none of
 * the app's own startup runs. The image arrives on the main looper from another thread. The test
 * polls up to 200 times, sleeping 20 ms and idling the looper each time (about four seconds),
 * before it reads the drawable's size.
 */
package com.synerio.android.gbg.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideHelperTest {

    @Test
    public void loadsALocalImageFileIntoAnImageView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(app);
        // Without a laid-out size, the view would give no target size to fit the image into.
        view.layout(0, 0, 100, 100); // laid out, as in a screen

        GlideHelper.withContext(app).load(file).into(view);

        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable drawable = view.getDrawable();
        assertNotNull(drawable);
        // The 8 x 6 image, fitted into the 100 x 100 view.
        assertEquals(100, drawable.getIntrinsicWidth());
        // The width is the limit: 100 / 8 = 12.5, and 6 × 12.5 = 75.
        assertEquals(75, drawable.getIntrinsicHeight());
    }
}
