/*
 * Drives a feeds cursor loader by hand under Robolectric. It starts the loader on an emptied store
 * and expects an empty first cursor. It then writes the default feeds and expects that write alone
 * to make the loader deliver a second cursor. That cursor must hold every primary feed with the
 * top feed first, and the first cursor must be closed by then.
 */
package com.oblato.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.oblato.feeds.FeedTypes;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedStoreLoaderTest {

    @Test
    public void feedsLoaderDeliversWrittenFeedsAgainAfterReload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FeedStore store = new FeedStore(context);
        // The test relies on this call leaving the feeds table empty, since the first delivery
        // must have zero rows.
        store.deleteFeeds("");
        SQLiteCursorLoader loader = store.createFeedsLoader(context, null, false);
        final List<Cursor> delivered = new ArrayList<Cursor>();
        // Keeps every delivered cursor in order: index 0 is the initial load, index 1 the load the
        // write triggers.
        loader.registerListener(0, (l, cursor) -> delivered.add(cursor));
        loader.startLoading();
        awaitDeliveries(delivered, 1);
        assertEquals(0, delivered.get(0).getCount());

        // The write notifies the loaders of the feeds table, which reload() runs again.
        store.insertDefaultFeeds();
        awaitDeliveries(delivered, 2);
        Cursor feeds = delivered.get(1);
        assertEquals(FeedTypes.primaryFeeds.length, feeds.getCount());
        feeds.moveToFirst();
        assertEquals(FeedTypes.TOP_FEED, feeds.getString(feeds.getColumnIndexOrThrow("url")));
        assertTrue(delivered.get(0).isClosed());
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), running queued main-looper tasks each round.
     * The query runs off the main thread, and its delivery and any reload request off the main
     * thread reach the loader through the main looper. The final check is exact, so an extra
     * delivery fails as well as a missing one.
     */
    private static void awaitDeliveries(List<Cursor> delivered, int count) throws InterruptedException {
        for (int i = 0; i < 500 && delivered.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, delivered.size());
    }
}
