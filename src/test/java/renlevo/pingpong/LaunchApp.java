/*
 * Builds the home screen with the base class's server and looper helpers, then draws the decor
 * view into a bitmap the size of the window.
 */
package renlevo.pingpong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, against the stand-in server, and saves the home screen as
 * target/home.png once its data has arrived (the README's run command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LaunchApp extends AppTestCase {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView schedules = (RecyclerView) activity.findViewById(R.id.recylerView_schedule);
        RecyclerView athletes = (RecyclerView) activity.findViewById(R.id.recylerView_athlete);
        waitFor(() -> schedules.getAdapter().getItemCount() > 0 && athletes.getAdapter().getItemCount() > 0);
        // Keeps the looper running for two more seconds after the lists fill, giving images time
        // to arrive before the capture.
        long pictures = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > pictures);
        View root = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its width and height give the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to target/home.png");
    }
}
