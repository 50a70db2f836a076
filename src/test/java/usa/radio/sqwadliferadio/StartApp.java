package usa.radio.sqwadliferadio;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not run as a test): the launcher and the screens that it opens, to the main
 * screen, whose screenshot goes to target/start-screen.png. mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = LaunchTest.launch();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            AppService.captureScreen(main.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(main.getClass().getSimpleName() + " shows: target/start-screen.png");
    }
}
