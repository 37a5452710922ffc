package cn.hg.dovpn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.hg.dovpn.activity.MainActivity;

/**
 * Starts the app the way a phone does (README: "Start the app"): the backend replacement, then
 * StartActivity from the launcher intent until the home screen shows, past the first-run guide. Prints what the screen shows
 * and writes target/home.png. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.launchHome();
        // the first-run guide covers the home screen until its button is tapped
        main.findViewById(R.id.tv_goto_main).performClick();
        AppDriver.run(3000);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== The home screen shows ===\n" + AppDriver.texts(root) + "=== Screenshot: " + png.getAbsolutePath());
    }
}
