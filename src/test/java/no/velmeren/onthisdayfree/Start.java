/*
 * The WikiServer is opened in try-with-resources, so it closes even if drawing or saving fails.
 * The screen is drawn only after the refresh spinner stops, so the image shows the loaded feed
 * rather than the loading state.
 */
package no.velmeren.onthisdayfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wikipedia.WikiServer;

/**
 * Starts the app as its host would, on the pages of the folder named by -Dpages, and saves the
 * screen, drawn by the native graphics that robolectric.properties asks for, to target/screen.png.
 * Not a test: run it with mvn test -Dtest=Start -Dpages=FOLDER.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Without -Dpages, the folder is a relative pages directory under the working directory.
        try (WikiServer server = new WikiServer(new File(System.getProperty("pages", "pages")))) {
            server.useAsProxy();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final SwipeRefreshLayout refresh =
                    (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
            WikiPages.waitFor(() -> !refresh.isRefreshing());

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the whole window is drawn,
            // toolbar included.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            // The quality value 100 has no effect for PNG, which is lossless.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + file.getAbsolutePath());
        }
    }
}
