package com.calralix.nifmoconnect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It resolves the launcher activity from the manifest
 * as Android does, starts it, follows each activity that it starts, and writes a PNG of each screen
 * to target/screens/. Run by the README's start command, not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = launch;
        Class<? extends Activity> target = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        for (int i = 1; next != null && i <= 5; i++) {
            Activity activity = Robolectric.buildActivity(target, next).setup().get();
            settle();
            save(activity, new File(dir, i + "-" + target.getSimpleName() + ".png"));
            next = shadowOf(activity).getNextStartedActivity();
            target = next == null || next.getComponent() == null ? null
                    : Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (target == null) {
                next = null;
            }
        }
    }

    /** Runs the main looper while background work (queries, requests) posts its results. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
