/*
 * Drives the app from its launcher screen to the drawer screen under Robolectric and reports what
 * shows. launch builds MainActivity, takes the intent it started, builds DrawerActivity from that
 * intent and polls the main looper until story titles appear. texts walks a view tree for
 * TextViews with one id. start prints those texts and renders the window to a file, main runs
 * start through JUnit with an exit code, and serverData swaps the base class's built-in data for a
 * file.
 */
package com.oblato;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.diggreader.R;
import com.oblato.activities.DrawerActivity;
import com.oblato.activities.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: the app under Robolectric, its host, against the local API server
 * with the sample data. MainActivity starts as Android starts it; the text of DrawerActivity's
 * screen is printed and its window is saved as a PNG. Not a test of the suite (surefire's
 * patterns do not pick up this name); AppStartTest runs {@link #launch()}.
 */
@Config(qualifiers = "w1024dp-h768dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends LocalServerTestBase {

    /**
     * Runs only this class's test, outside the build tool; each failure's trace goes to stderr and
     * the exit code is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Override
    protected String serverData() {
        try {
            // The path is relative to the working directory, so the command must run from the
            // project root; a missing file becomes an unchecked exception and fails the base
            // class's setup before any activity starts.
            return new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void start() throws Exception {
        DrawerActivity drawer = launch();
        View root = drawer.getWindow().getDecorView();
        System.out.println("Toolbar: " + drawer.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + texts(root, R.id.drawer_list_item_text));
        System.out.println("Stories: " + texts(root, R.id.nli_tv_title));

        // The decor view was laid out by setup, so its size is the configured 1024x768dp window in
        // pixels; in NATIVE graphics mode draw paints real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under the build's target directory relative to the working directory; the
        // absolute path is printed so it can be opened.
        String png = Paths.get("target", "screenshot.png").toAbsolutePath().toString();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** Starts MainActivity, then the DrawerActivity it opens, and waits for its stories. */
    public static DrawerActivity launch() throws InterruptedException {
        // A phone's screen is touched: without touch mode a list that gets new rows selects its footer.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup runs create, start and resume; MainActivity is expected to start DrawerActivity
        // while doing so, and the shadow records that intent instead of starting it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // DrawerActivity is built from the recorded intent, so it gets whatever extras
        // MainActivity put there.
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, next).setup().get();
        // Each round advances the main looper by 50ms and sleeps 50ms of real time so background
        // threads and HTTP can finish. It stops at the first story title; after 200 rounds, about
        // ten seconds, it returns anyway and the caller's assertions decide.
        for (int i = 0; i < 200 && texts(drawer.getWindow().getDecorView(), R.id.nli_tv_title).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return drawer;
    }

    /** The texts of the shown TextViews with this id, in screen order. */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // GONE and INVISIBLE views are skipped with their whole subtree, so hidden rows and
        // recycled views out of sight do not count.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A view is checked before its children and children in index order, so the list follows
        // the tree's depth-first order.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child's matches are appended in turn, so the result for a parent is its own
                // text, if any, followed by its children's.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }
}
