/*
 * Runs the app's start as a single test that leaves evidence instead of assertions. It builds the
 * splash activity, then up to 20 times lets the app run for 500 ms and builds the activity started
 * last. It stops once a MainActivity is in hand. After a further run it draws the decor view into
 * a bitmap, writes it as PNG and prints the visible texts. MainActivityStartTest shares
 * fixNearASeededStore for the same location fix.
 */
package com.norberel.eat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.entry.splash.SplashActivity;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the host runs it (README: mvn -B -q test -Dtest=StartApp; the plain test run
 * leaves it out). Robolectric creates the application (TestEatApplication: the stub server on
 * loopback, the app's hosts pointed at it), a location fix near a seeded store comes from the Baidu
 * stand-in's setting, the launcher starts, and each activity it starts is followed until the main
 * screen shows. Then a screenshot goes to target/start-screen.png and the visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    static {
        // A static initialiser, so the properties exist before Robolectric creates the application
        // for the test.
        fixNearASeededStore();
    }

    /** The Baidu stand-in's fix, near a seeded store; it is read when the application starts, so it is set before that. */
    static void fixNearASeededStore() {
        // System properties are process-wide and never cleared here, so they stay set for any
        // later test in the same JVM.
        System.setProperty("baidu.location.latitude", "39.9087");
        System.setProperty("baidu.location.longitude", "116.4605");
        System.setProperty("baidu.location.province", "北京");
        System.setProperty("baidu.location.city", "北京市");
        System.setProperty("baidu.location.district", "朝阳区");
        System.setProperty("baidu.location.cityCode", "131");
        System.setProperty("baidu.location.address", "北京市朝阳区建国路88号");
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getSimpleName() + " against " + StubServer.current.baseUrl());
        // At most 20 steps of 500 ms, about ten seconds. If MainActivity never appears, the loop
        // just ends and the screenshot shows wherever the app stopped.
        for (int step = 0; step < 20 && !(activity instanceof MainActivity); step++) {
            StubApp.run(500);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only an intent with an explicit component can be built; others are skipped. The
            // earlier activity is left behind, not destroyed.
            if (next != null && next.getComponent() != null) {
                // asSubclass throws ClassCastException if the named class isn't an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("started " + type.getSimpleName());
            }
        }
        StubApp.run(3000);

        View decor = activity.getWindow().getDecorView();
        // With the qualifiers w360dp-h640dp-xhdpi the screen is 720 × 1280 pixels (2 px per dp).
        // Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run; an existing
        // file is overwritten.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        System.out.println("visible texts of " + activity.getClass().getSimpleName() + ":");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, since isShown would be false for every
        // descendant too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and line breaks become spaces so each view prints on one
            // line.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
