/*
 * Starts MainActivity as Robolectric's buildActivity setup runs it, with no stored user, and
 * checks that it opens on Add new user with the connect button shown. It then measures, lays out
 * and draws the whole window into a 480 by 800 bitmap and writes it to target/start.png.
 */
package com.quanotra.micor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainActivity as Android starts it. Run alone (see README) it also saves what the
 * screen shows as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void withNoUserTheAddNewUserPageOpens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main looper during setup before the title is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.add_new_user),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnConnectDeivce).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // Measures and lays out the window at exactly the bitmap's size, so the drawing fills the
        // image.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // mkdirs creates target when it is absent; try-with-resources closes the stream even if
        // compress throws.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
