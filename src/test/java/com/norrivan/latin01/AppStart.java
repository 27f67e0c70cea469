/*
 * Walks the app's screens under Robolectric from the package's launch intent, following each
 * screen's next started activity for at most five screens. Each screen is set up, then the main
 * looper is idled and polled every 100 ms for a next started activity. The poll stops after 3
 * seconds, or 10 seconds from the start when the activity is already finishing. A screen still
 * open has its decor view drawn to a PNG and its visible texts written beside it, while a
 * finishing one is only reported. The walk ends when a screen starts nothing.
 */
package com.norrivan.latin01;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric as the launcher would, against the
 * replacement server that the command has started, and writes a picture and the visible texts of
 * each screen it reaches to target/screens/. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File out = new File("target/screens");
        out.mkdirs();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The intent is null when the package has no launcher activity, and then nothing is
        // written; the bound of five ends a chain of screens that keep starting one another.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            Intent next = null;
            long end = System.currentTimeMillis() + 3000;
            // A splash screen that finishes and starts the next one after 5 s is still caught,
            // because a finishing activity extends the wait to end + 7000 ms; an open screen that
            // starts nothing ends the wait at 3 s with next null.
            while (next == null && (System.currentTimeMillis() < end || activity.isFinishing() && System.currentTimeMillis() < end + 7000)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) Thread.sleep(100);
            }
            // Screen 1 of a class named X gives "01-X", so the files sort in the order the screens
            // were reached.
            String name = String.format("%02d-%s", screen, cls.getSimpleName());
            if (!activity.isFinishing()) {
                View root = activity.getWindow().getDecorView();
                // The decor view already has its size from the layout done in setup(), and that
                // size becomes the bitmap size.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
                try (PrintWriter txt = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
                    writeTexts(root, txt);
                }
                System.out.println("screen " + name + " -> target/screens/" + name + ".png, .txt");
            } else {
                System.out.println("screen " + name + " finished, opening " + (next == null ? "nothing" : next.getComponent().getClassName()));
            }
            intent = next;
        }
    }

    /**
     * Depth-first walk that writes each non-empty TextView text on its own line; a view that is
     * not VISIBLE is skipped with all of its children, so hidden subtrees add nothing.
     */
    private static void writeTexts(View view, PrintWriter txt) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) txt.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) writeTexts(((ViewGroup) view).getChildAt(i), txt);
        }
    }
}
