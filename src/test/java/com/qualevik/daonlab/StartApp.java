package com.qualevik.daonlab;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: launches the launcher intent the way Android would, lets the splash
 * screen run, prints the first screen's visible texts and saves it as target/start-screen.png.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dstart.uri=daonlab://... it opens that deep link instead, as a browser would.
 * (not part of the test suite: surefire only picks up *Test classes by itself).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty property means the plain launcher start.
        String uri = System.getProperty("start.uri", "");
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (!uri.isEmpty()) {
            // BROWSABLE makes the link resolve only through intent filters that a browser could
            // reach.
            launcher = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            // A bare VIEW intent has no component, and the class lookup below needs one.
            launcher.setComponent(launcher.resolveActivity(context.getPackageManager()));
        }
        // The cast is unchecked: it holds because the resolved component is an activity.
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
        // Two seconds of looper time lets the splash screen's delayed work start the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next activity is only recorded and never launched, so the printed texts and the PNG
        // show the first activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println(activity.getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + " (" + launcher.getAction() + ")");
        printTexts(root);

        // setup() has laid out the window, so the decor view has a size. NATIVE graphics mode
        // makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    /**
     * This is a depth-first walk that prints only non-empty texts.
     */
    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
