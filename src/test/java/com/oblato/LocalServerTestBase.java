/*
 * Sets up and tears down each Robolectric test around a local API server. Before each test the
 * database singleton is cleared, serverData is written to a temporary file, the server starts on
 * it, its host properties become system properties, and the application's components are built
 * against them. After each test the same properties are cleared and the server stops. Subclasses
 * change the data by overriding serverData, wait on looper and background work with waitFor, and
 * check weakly held listeners with listening.
 */
package com.oblato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblato.cache.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * Starts the local API server (stubs/server) on a free loopback port with the data of
 * {@link #serverData()}, points the app's host settings at it, then builds the app's components.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LocalServerTestBase {
    /**
     * The feed URLs of the two sources in the default data, so subclasses can subscribe to them by
     * constant.
     */
    protected static final String FEED_A = "http://one.example/feed.rss";
    protected static final String FEED_B = "http://two.example/rss";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ApiServer server;
    protected DiggApplication app;

    protected String serverData() {
        // One category, News, with two sources: One has three stories and Two has one. The diggs
        // and age values decide the top ranking, e.g. a2 with 90 diggs first.
        return """
            {"categories": [{"name": "News", "sources": [
              {"title": "One", "feedUrl": "http://one.example/feed.rss", "htmlUrl": "http://one.example/", "domain": "one.example",
               "stories": [
                 {"id": "a1", "title": "Bridge reopens", "url": "http://one.example/1", "age": 10, "description": "Traffic flows again.", "diggs": 50},
                 {"id": "a2", "title": "Market opens late", "url": "http://one.example/2", "age": 20, "description": "A power cut.", "diggs": 90},
                 {"id": "a3", "title": "Rain all week", "url": "http://one.example/3", "age": 30, "description": "Bring an umbrella.", "diggs": 50}]},
              {"title": "Two", "feedUrl": "http://two.example/rss", "htmlUrl": "http://two.example/", "domain": "two.example",
               "stories": [
                 {"id": "b1", "title": "Library extends hours", "url": "http://two.example/1", "age": 5, "description": "Open till ten.", "diggs": 7}]}]}]}
            """;
    }

    /** DatabaseHelper keeps one instance per process: each test starts on its own database. */
    public static void resetDatabase() throws ReflectiveOperationException {
        // Reflection reaches the private static field named instance; if that field is renamed
        // this throws NoSuchFieldException and every test fails in setup.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void startServer() throws Exception {
        // Must run before initComponents, so that no component picks up the previous test's
        // database.
        resetDatabase();
        Path data = folder.newFile("data.json").toPath();
        // Writing the result of serverData, not the default, lets a subclass's override decide
        // what the server serves.
        Files.write(data, serverData().getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(data);
        // Each host property becomes a system property, which is how the app's host settings are
        // pointed at this server; stopServer clears exactly these keys.
        server.hostProperties().forEach(System::setProperty);
        // The cast fails with ClassCastException if the application under test is not a
        // DiggApplication.
        app = (DiggApplication) RuntimeEnvironment.getApplication();
        // Components are built only after the host properties are set, so they see the local
        // server.
        app.initComponents();
    }

    /** Runs the main looper until done holds (background tasks and HTTP run meanwhile), at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so an already true condition costs no
        // idling. The assertion fails on the 201st check, after 200 rounds of 50ms looper time
        // each, the ten seconds of the doc.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real sleep lets background threads and the server make progress between looper
            // rounds.
            Thread.sleep(50);
        }
    }

    /** Whether an app-wide store still calls this listener back (it holds its listeners weakly, in "listeners"). */
    public static boolean listening(Object store, Object listener) {
        // The store's private field must be a list of WeakReference; a cleared reference yields
        // null and never matches a non-null listener.
        List<WeakReference<?>> listeners = ReflectionHelpers.getField(store, "listeners");
        // Comparison is by identity, so an equal but different listener object does not count.
        return listeners.stream().anyMatch(ref -> ref.get() == listener);
    }

    @After
    public void stopServer() {
        // The properties are cleared before the server stops, so the next test starts without the
        // old port in its host settings.
        server.hostProperties().keySet().forEach(System::clearProperty);
        server.stop();
    }
}
