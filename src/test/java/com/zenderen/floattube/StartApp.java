/*
 * Launches the app in the country given by the "country" system property (default "vn") and waits
 * until the first list has more than one row and the first row's image is loaded. It then draws
 * the whole decor view into an ARGB bitmap and saves it as a PNG. Native graphics mode makes the
 * drawing produce real pixels, and the qualifiers set a 360x640 dp screen at xxhdpi, which decides
 * the bitmap's size.
 */
package com.zenderen.floattube;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.playtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): plays the host's part. It starts the stand-in server, points the app at it,
 * launches MainActivity as the launcher would and writes a screenshot of the first screen.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity activity = launch(System.getProperty("country", "vn"));
        // Waiting for the first cover image as well as the rows keeps the screenshot from showing
        // empty image slots.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getChildCount() > 1
                    && ((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null;
        });
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot of the first screen: " + out.getAbsolutePath());
    }
}
