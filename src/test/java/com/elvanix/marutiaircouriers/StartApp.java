/*
 * Runs the app's real launch path in Robolectric: the package manager's launch intent names the
 * activity class, which is built, resumed, drawn into a bitmap and saved as a PNG. The courier
 * service is started before the activity exists and stopped in finally, so a failed launch, draw
 * or assertion still shuts it down.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import courierservice.CourierService;

/**
 * The start: Robolectric is the app's host here. It starts the stand-in web service on this
 * machine, points CallSoap at it, launches the manifest's launcher activity and saves a screenshot
 * of it as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CourierService service = CourierService.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // launch is null when the manifest has no launcher activity, and this line then
            // throws; setup takes the activity through create, start and resume so its views are
            // laid out before drawing.
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            View screen = activity.getWindow().getDecorView();
            // createBitmap throws for a zero width or height, so this depends on setup having
            // given the decor view a real size.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/screenshots/start.png");
            // The path is relative to the working directory; mkdirs returns false when the folder
            // already exists, which does no harm here.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 changes nothing.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + activity.getClass().getSimpleName() + " against " + System.getProperty(CourierService.URL_PROPERTY)
                    + "; screenshot: " + file.getAbsolutePath());
            assertTrue(activity instanceof HomeActivity && file.length() > 0);
        } finally {
            service.stop();
        }
    }
}
