/*
 * Runs the real start-up path once under Robolectric against a separate server process, answering
 * the permission request as granted. Once the pharmacy list is ready it prints the action bar
 * title, the list rows and any open dialog, and saves the window as a PNG.
 */
package xyz.obviren.taiwan_pharmacy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyData;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/**
 * The app's start here (not part of the test run): README's start command runs it. It starts the
 * stub server, then WelcomeActivity as a user in Taichung who allows location, and shows the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rTW-w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        // A separate JVM runs the server's single source file on port 8089 and shares this
        // process's console.
        Process server = new ProcessBuilder("java", "stubs/server/StubServer.java", "8089").inheritIO().start();
        try {
            // A fixed three-second pause gives the server time to start listening; nothing checks
            // that it is up.
            Thread.sleep(3000);
            TestSupport.reset();
            // Set after reset, because reset clears this property.
            System.setProperty("taiwan_pharmacy.server", "http://127.0.0.1:8089");
            ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
            WelcomeActivity activity = controller.get();
            // The permissions the activity asked for during setup.
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            System.out.println("Permission asked: " + String.join(", ", asked));
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
            // Answers as if the user allowed the dialog, with one granted result for each of the
            // two location permissions.
            activity.onRequestPermissionsResult(2457, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Runs the main looper until the distances exist and the list is fresh, and fails
            // after 20 seconds.
            TestSupport.idleUntil(() -> PharmacyData.pharmacyDistances != null && !PharmacyData.listStale);
            activity = controller.get();

            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            ListView list = activity.findViewById(R.id.lv_frag1);
            // A missing list prints no rows.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                System.out.println("Row: " + TestSupport.texts(list.getChildAt(i)));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + TestSupport.texts(dialog.getWindow().getDecorView()));
            }
            View decor = activity.getWindow().getDecorView();
            // Uses the laid-out window size; native graphics mode makes the drawing produce real
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/launch.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file.getAbsolutePath());
        } finally {
            // The server process is stopped even when a step above fails.
            server.destroy();
        }
    }
}
