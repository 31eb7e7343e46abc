/*
 * Tests the drawer screen's jobs end to end. Each test signs in and subscribes through DataManager
 * if it needs to, starts the app through AppStart.launch, acts on drawer rows or the toolbar menu,
 * and polls with waitFor until the screen or the server shows the change. Helpers find drawer rows
 * by their shown title among the list's current children and act on them through the list's own
 * listeners; stories reads titles in the content frame only. The server data adds a third source,
 * Many, so a folder and a paged feed exist.
 */
package com.oblato.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.DecorToolbar;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.diggreader.R;
import com.oblato.AppStart;
import com.oblato.LocalServerTestBase;
import com.oblato.adapters.DrawerViewHolder;
import com.oblato.api.model.UserSettings;
import com.oblato.auth.SignInDialogFragment;
import com.oblato.cache.FeedStore;
import com.oblato.data.DataManager;
import com.oblato.feed.DiggsFeedFragment;
import com.oblato.feed.FeedFragment;
import com.oblato.feed.ReaderFeedFragment;
import com.oblato.feed.SavedFeedFragment;
import com.oblato.feed.TopNewsFragment;
import com.oblato.feeds.Feed;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the drawer and the feed lists, each through DrawerActivity and the local server. */
@Config(qualifiers = "w1024dp-h768dp")
public class DrawerJobsTest extends LocalServerTestBase {
    /**
     * The third source's feed URL; only this feed is put in a folder.
     */
    private static final String FEED_C = "http://many.example/rss";

    /** One (3 stories), Two (1) and Many (25, enough for two pages of 20). */
    @Override
    protected String serverData() {
        StringBuilder many = new StringBuilder();
        // Builds 25 stories m1 to m25 with zero-padded titles and ages 100 plus i, and no diggs;
        // e.g. i = 3 gives id m3, title Many 03, age 103. A comma precedes every entry but the
        // first.
        for (int i = 1; i <= 25; i++) {
            many.append(i > 1 ? "," : "").append(String.format(
                    "{\"id\": \"m%1$d\", \"title\": \"Many %1$02d\", \"url\": \"http://many.example/%1$d\", \"age\": %2$d}", i, 100 + i));
        }
        // One's stories match the default data, but Two's b1 has 49 diggs, one short of a1 and a3,
        // which the refresh test relies on.
        return "{\"categories\": [{\"name\": \"News\", \"sources\": ["
                + "{\"title\": \"One\", \"feedUrl\": \"" + FEED_A + "\", \"htmlUrl\": \"http://one.example/\", \"domain\": \"one.example\", \"stories\": ["
                + "{\"id\": \"a1\", \"title\": \"Bridge reopens\", \"url\": \"http://one.example/1\", \"age\": 10, \"diggs\": 50},"
                + "{\"id\": \"a2\", \"title\": \"Market opens late\", \"url\": \"http://one.example/2\", \"age\": 20, \"diggs\": 90},"
                + "{\"id\": \"a3\", \"title\": \"Rain all week\", \"url\": \"http://one.example/3\", \"age\": 30, \"diggs\": 50}]},"
                + "{\"title\": \"Two\", \"feedUrl\": \"" + FEED_B + "\", \"htmlUrl\": \"http://two.example/\", \"domain\": \"two.example\", \"stories\": ["
                + "{\"id\": \"b1\", \"title\": \"Library extends hours\", \"url\": \"http://two.example/1\", \"age\": 5, \"diggs\": 49}]},"
                + "{\"title\": \"Many\", \"feedUrl\": \"" + FEED_C + "\", \"htmlUrl\": \"http://many.example/\", \"domain\": \"many.example\", \"stories\": ["
                + many + "]}]}]}";
    }

    /** A finger on the screen: without it a list keeps a key selection, and a filled list scrolls to that row. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Signs in as the settings screen does, and subscribes to One and Two, and to Many in the folder Reading. */
    private DataManager signInAndSubscribe() throws Exception {
        DataManager data = app.getRepository();
        // Signs in with a token string and an expiry string; later subscriptions and syncs run as
        // this user.
        data.authenticateFacebook("fb-drawer", "3600", app);
        // A null folder puts the feed at the top level of the drawer.
        data.addSubscription(FEED_A, null, "http://one.example/", "One");
        data.addSubscription(FEED_B, null, "http://two.example/", "Two");
        // Many alone goes in a folder, so the drawer shows a Reading row and keeps Many hidden
        // until the folder is opened.
        data.addSubscription(FEED_C, "Reading", "http://many.example/", "Many");
        return data;
    }


    /**
     * Only rows that are laid out and visible are counted, in child order; rows scrolled out of
     * the list are not.
     */
    private static List<String> rows(DrawerActivity drawer) {
        return AppStart.texts(drawer.listView, R.id.drawer_list_item_text);
    }

    /**
     * Throws through row when the title is not on screen; an empty string means the count is not
     * shown.
     */
    private static String unread(DrawerActivity drawer, String title) {
        return ((DrawerViewHolder) row(drawer, title).getTag()).unread.getText().toString();
    }

    /**
     * Searches only the list's current children, matching the holder's title exactly; the
     * AssertionError names the rows that were there.
     */
    private static View row(DrawerActivity drawer, String title) {
        for (int i = 0; i < drawer.listView.getChildCount(); i++) {
            View child = drawer.listView.getChildAt(i);
            if (((DrawerViewHolder) child.getTag()).title.getText().toString().equals(title)) {
                return child;
            }
        }
        throw new AssertionError("No row " + title + " in " + rows(drawer));
    }

    private static void tap(DrawerActivity drawer, String title) {
        View view = row(drawer, title);
        // Position and id come from the list itself, so the activity's item click listener sees
        // what a real tap would give it.
        int position = drawer.listView.getPositionForView(view);
        drawer.listView.performItemClick(view, position, drawer.listView.getItemIdAtPosition(position));
    }

    private static void longPress(DrawerActivity drawer, String title) {
        View view = row(drawer, title);
        int position = drawer.listView.getPositionForView(view);
        // The long-click listener is called directly with id 0; the activity must have set one, or
        // this throws.
        drawer.listView.getOnItemLongClickListener().onItemLongClick(drawer.listView, view, position, 0);
    }

    private static List<String> stories(DrawerActivity drawer) {
        // Limited to the content frame, so drawer rows that share the id space are never counted
        // as stories.
        return AppStart.texts(drawer.findViewById(R.id.content_frame), R.id.nli_tv_title);
    }

    /** Picks the item from the toolbar's menu, as a tap does; it fails when the menu lacks it. */
    private static void menu(DrawerActivity drawer, int id) {
        // performIdentifierAction returns false when no item has that id, which fails the
        // assertion.
        assertTrue(((Toolbar) drawer.findViewById(R.id.digg_toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void drawerListsPrimaryFeedsThenFoldersAndFeedsWithUnreadCounts() throws Exception {
        // Subscribed before launch, so MainActivity's start finds the subscriptions to sync.
        DataManager data = signInAndSubscribe();
        DrawerActivity drawer = AppStart.launch();
        // MainActivity's start syncs the user's subscriptions; the folder then carries the server's count.
        waitFor(() -> rows(drawer).contains("Reading") && unread(drawer, "Reading").equals("25"));
        // Top Stories first, then the fixed rows that need an account, then folders before
        // top-level feeds.
        assertEquals(Arrays.asList("Top Stories", "All", "Popular", "Diggs", "Saved", "Reading", "One", "Two"), rows(drawer));
        assertEquals("3", unread(drawer, "One"));
        // All sums the user's feeds (Reading 25, One 3, Two 1); Popular, Diggs and Saved add nothing.
        assertEquals("29", unread(drawer, "All"));
        // With rows present, the empty view stays hidden.
        assertEquals(View.GONE, drawer.findViewById(R.id.drawer_empty).getVisibility());

        // A settings object with only unread counts turned off is applied and synced as the user's
        // settings.
        UserSettings settings = new UserSettings();
        settings.setShowUnreadCounts(false);
        data.applySettings(settings, app);
        data.syncUser(app);
        // After this result call the rows are redrawn with empty counts, which the next lines wait
        // for.
        drawer.onActivityResult(2, 3, new Intent());
        waitFor(() -> unread(drawer, "One").isEmpty());
        assertEquals("", unread(drawer, "Reading"));

        // Removing every stored feed of the user and restarting the loader leaves no rows at all,
        // not even the fixed ones, and the empty view shows.
        new FeedStore(app).deleteFeeds(data.getUserId());
        drawer.resetLoader();
        waitFor(() -> rows(drawer).isEmpty());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.drawer_empty).getVisibility());
    }

    @Test
    public void refreshButtonSyncsSubscriptionsFromServer() throws Exception {
        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-drawer", "3600", app);
        DrawerActivity drawer = AppStart.launch();
        // The All row appears only once the drawer has the signed-in user.
        waitFor(() -> rows(drawer).contains("All"));
        // Added as the add-source screen does: stored with the folder's count still unknown.
        data.addSubscription(FEED_C, "Reading", "http://many.example/", "Many");
        waitFor(() -> rows(drawer).contains("Reading"));
        // The folder row appears at once, but its count stays empty until a sync fills it.
        assertEquals("", unread(drawer, "Reading"));

        drawer.findViewById(R.id.drawer_refresh_button).performClick();
        waitFor(() -> unread(drawer, "Reading").equals("25"));
        // Only the folder joins the fixed rows; Many stays hidden inside the collapsed folder.
        assertEquals(Arrays.asList("Top Stories", "All", "Popular", "Diggs", "Saved", "Reading"), rows(drawer));
    }

    @Test
    public void tappingRowsOpensTheirFeeds() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        // Signed out, the drawer offers only these three rows.
        assertEquals(Arrays.asList("Top Stories", "Diggs", "Saved"), rows(drawer));
        assertTrue(drawer.feedFragment instanceof TopNewsFragment);
        tap(drawer, "Diggs");
        // Diggs needs an account, so the sign-in dialog opens and the shown feed does not change.
        waitFor(() -> drawer.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SignInDialogFragment));
        assertTrue(drawer.feedFragment instanceof TopNewsFragment);

        // Back from signing in (request 10619), the drawer lists the user's feeds.
        DataManager data = signInAndSubscribe();
        // The digg on a2 is what later fills the Diggs feed with Market opens late.
        data.submitDigg("a2", FEED_A);
        // The same result call the drawer gets back from the sign-in screen; it reloads the rows
        // for the new user.
        drawer.onActivityResult(10619, 2, null);
        waitFor(() -> rows(drawer).contains("One"));

        tap(drawer, "One");
        waitFor(() -> stories(drawer).size() == 3);
        assertTrue(drawer.feedFragment instanceof ReaderFeedFragment);
        assertEquals("One", drawer.getSupportActionBar().getTitle().toString());
        // One's stories show in the order of their age values, 10, 20 and 30.
        assertEquals(Arrays.asList("Bridge reopens", "Market opens late", "Rain all week"), stories(drawer));

        tap(drawer, "Reading");
        waitFor(() -> stories(drawer).contains("Many 01"));
        assertTrue(drawer.feedFragment instanceof ReaderFeedFragment);
        assertEquals("Reading", drawer.getSupportActionBar().getTitle().toString());

        tap(drawer, "Diggs");
        waitFor(() -> stories(drawer).equals(Arrays.asList("Market opens late")));
        assertTrue(drawer.feedFragment instanceof DiggsFeedFragment);
        assertEquals("Diggs", drawer.getSupportActionBar().getTitle().toString());

        tap(drawer, "Saved");
        // The user saved nothing, so the Saved feed is empty; both checks are in one poll as the
        // fragment swap is posted.
        waitFor(() -> drawer.feedFragment instanceof SavedFeedFragment && stories(drawer).isEmpty());
        assertEquals("Saved", drawer.getSupportActionBar().getTitle().toString());

        tap(drawer, "Top Stories");
        // The fragment is replaced on a later turn of the main loop; until then the old list shows.
        waitFor(() -> drawer.feedFragment.isResumed() && stories(drawer).size() > 3);
        assertTrue(drawer.feedFragment instanceof TopNewsFragment);
        // Top Stories ranks Market opens late first with its 90 diggs.
        assertEquals("Market opens late", stories(drawer).get(0));
    }

    @Test
    public void folderIconExpandsAndCollapsesFolder() throws Exception {
        signInAndSubscribe();
        DrawerActivity drawer = AppStart.launch();
        waitFor(() -> rows(drawer).contains("Reading"));
        assertFalse(rows(drawer).contains("Many"));

        ((DrawerViewHolder) row(drawer, "Reading").getTag()).icon.performClick();
        waitFor(() -> rows(drawer).contains("Many"));
        // Many's own count equals the folder's, as it is the folder's only feed.
        assertEquals("25", unread(drawer, "Many"));

        ((DrawerViewHolder) row(drawer, "Reading").getTag()).icon.performClick();
        waitFor(() -> !rows(drawer).contains("Many"));
    }

    @Test
    public void longPressSelectsFeedsAndFoldersThenDeleteRemovesThem() throws Exception {
        signInAndSubscribe();
        DrawerActivity drawer = AppStart.launch();
        waitFor(() -> rows(drawer).contains("Two"));
        View root = drawer.getWindow().getDecorView();

        // A long press starts selection mode; the action bar title then counts the selection.
        longPress(drawer, "One");
        waitFor(() -> AppStart.texts(root, android.support.v7.appcompat.R.id.action_bar_title).equals(Arrays.asList("1 selected")));
        // In selection mode a tap adds the row to the selection instead of opening the feed.
        tap(drawer, "Two");
        waitFor(() -> AppStart.texts(root, android.support.v7.appcompat.R.id.action_bar_title).equals(Arrays.asList("2 selected")));
        // The delete item sits in the action mode bar, which is part of the decor view, not the
        // toolbar.
        root.findViewById(R.id.menu_delete).performClick();
        waitFor(() -> !rows(drawer).contains("One"));
        assertEquals("2 feeds deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Top Stories", "All", "Popular", "Diggs", "Saved", "Reading"), rows(drawer));

        // Deleting a folder asks for confirmation first; deleting feeds did not.
        longPress(drawer, "Reading");
        root.findViewById(R.id.menu_delete).performClick();
        confirm();
        waitFor(() -> !rows(drawer).contains("Reading"));
        assertEquals("1 folder deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeAndRefreshItemReloadFeedFromServer() throws Exception {
        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-drawer", "3600", app);
        DrawerActivity drawer = AppStart.launch();
        assertEquals(Arrays.asList("Market opens late", "Bridge reopens", "Rain all week", "Library extends hours"),
                stories(drawer).subList(0, 4));

        // With a3's digg its 50 diggs no longer tie with a1's, so after the reload Rain all week
        // moves to second place.
        data.submitDigg("a3", "oblato.com/top");
        swipeDown((ViewGroup) drawer.findViewById(R.id.swipe_refersh));
        waitFor(() -> stories(drawer).get(1).equals("Rain all week"));

        // b1 goes from 49 to a 50 tie with a1, and its age of 5 is below a1's 10, so Library
        // extends hours passes Bridge reopens: Market 90, Rain 51, Library 50, Bridge 50.
        data.submitDigg("b1", "oblato.com/top");
        menu(drawer, R.id.menu_refresh);
        waitFor(() -> stories(drawer).get(2).equals("Library extends hours"));
        assertEquals(Arrays.asList("Market opens late", "Rain all week", "Library extends hours", "Bridge reopens"),
                stories(drawer).subList(0, 4));
    }

    /**
     * Pulls the list down. The spinner's animation hands the pull to the refresh listener when it
     * ends; Robolectric draws no frames, so it is ended here and drawn.
     */
    private static void swipeDown(ViewGroup layout) {
        // Every event shares the same down time, and each later event's time grows with its y, as
        // a steady drag would.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty-one moves from y 40 to y 640 in steps of 30, at a fixed x of 100, drag the list
        // far down.
        for (int y = 40; y <= 640; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                // Setting the start time a minute back makes the next draw find the animation
                // already past its end.
                layout.getChildAt(i).getAnimation().setStartTime(-60000);
            }
        }
        // The canvas matches the layout's size; drawing is what advances the child's animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        layout.draw(canvas); // an ended animation draws one more frame before it reports its end
    }

    @Test
    public void scrollingToEndLoadsNextPage() throws Exception {
        signInAndSubscribe();
        DrawerActivity drawer = AppStart.launch();
        waitFor(() -> rows(drawer).contains("Reading"));
        tap(drawer, "Reading");
        // Many 01 has the smallest age of the folder's stories, so it is first once the folder's
        // feed shows.
        waitFor(() -> stories(drawer).indexOf("Many 01") == 0);
        // The first page holds 20; rows past that come from the next page.
        ListView list = drawer.feedFragment.getListView();
        // Selecting the last position, the footer, reaches the list's end, which asks for the next
        // page.
        list.setSelection(list.getCount() - 1);
        // Footers are subtracted, so 25 means the first page of 20 plus the 5 of the second.
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 25);
        // Selected again so the list scrolls to the new last rows and Many 25 becomes visible to
        // stories.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> stories(drawer).contains("Many 25"));
    }

    @Test
    public void failedLoadMoreKeepsThePagePosition() throws Exception {
        signInAndSubscribe();
        DrawerActivity drawer = AppStart.launch();
        waitFor(() -> rows(drawer).contains("Reading"));
        // Background work waits here: the first page is fetched, then the server goes away
        // before the next page is asked for.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        tap(drawer, "Reading");
        FeedFragment feed = drawer.feedFragment;
        // Runs one queued task per poll until the cursor reads 20, the first page's size.
        waitFor(() -> {
            if ("20".equals(ReflectionHelpers.getField(feed, "pageCursor"))) {
                return true;
            }
            background.runNext();
            return false;
        });
        // The fragment has asked for the next page; that task is queued but not yet run.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(feed, "loadingMore"));
        // The server is stopped before the queued tasks run, so the next-page request fails.
        server.stop();
        background.runAll();
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(feed, "loadingMore"));
        // The failed load leaves the cursor at the end of the first page.
        assertEquals("20", ReflectionHelpers.getField(feed, "pageCursor"));
    }

    @Test
    public void failedMarkAsReadEndsTheProgress() throws Exception {
        signInAndSubscribe();
        DrawerActivity drawer = AppStart.launch();
        // Opened directly, not through a drawer row, with 5 as the Feed's last argument.
        drawer.selectFeed(new Feed(FEED_A, "One", null, 5), null);
        waitFor(() -> stories(drawer).size() == 3);
        server.stop();
        menu(drawer, R.id.menu_mark_as_read);
        confirm();
        waitFor(() -> drawer.getString(R.string.mark_read_error).equals(ShadowToast.getTextOfLatestToast()));
        // Idling runs what the failure posted after the toast, so the menu is checked in its final
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        // No action view on the refresh item means the progress indicator that marking read put
        // there has been taken away.
        assertNull(((Toolbar) drawer.findViewById(R.id.digg_toolbar)).getMenu().findItem(R.id.menu_refresh).getActionView());
    }

    @Test
    public void recreatedDrawerLeavesOnlyTheNewScreenListening() throws Exception {
        // Built without MainActivity, as only the store's listeners are checked.
        ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
        DrawerActivity first = controller.get();
        assertTrue(listening(app.getBookmarkManager(), first));
        // Recreating destroys the first activity and creates a new one; the old one must no longer
        // be among the store's listeners.
        controller.recreate();
        assertFalse(listening(app.getBookmarkManager(), first));
        assertTrue(listening(app.getBookmarkManager(), controller.get()));
    }

    @Test
    public void expandingSearchShowsTheHomeIcon() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        // The support action bar's private decor toolbar is read by reflection to ask whether an
        // icon is shown.
        DecorToolbar bar = ReflectionHelpers.getField(drawer.getSupportActionBar(), "mDecorToolbar");
        assertFalse(bar.hasIcon());
        // expandActionView returns true only when the search item has an action view that
        // expanded.
        assertTrue(((Toolbar) drawer.findViewById(R.id.digg_toolbar)).getMenu().findItem(R.id.menu_search).expandActionView());
        assertTrue(bar.hasIcon());
    }

    @Test
    public void markAsReadMarksOnlyThatFeedRead() throws Exception {
        // Signed out, the stories are marked read on this device only.
        DrawerActivity drawer = AppStart.launch();
        drawer.selectFeed(new Feed(FEED_A, "One", null, 5), null);
        waitFor(() -> stories(drawer).size() == 3);
        // Two is the feed shown last, so the menu's mark-as-read applies to Two's story alone.
        drawer.selectFeed(new Feed(FEED_B, "Two", null, 5), null);
        waitFor(() -> stories(drawer).size() == 1);
        menu(drawer, R.id.menu_mark_as_read);
        confirm();
        List<String> read = new ArrayList<>();
        waitFor(() -> {
            // Cleared on every poll, so the list holds only the last read of the store.
            read.clear();
            new FeedStore(app).getReadContentIds().forEach(read::add);
            return !read.isEmpty();
        });
        assertEquals(Arrays.asList("b1"), read);

        // Signed in, the server marks them read and the drawer's count drops.
        DataManager data = signInAndSubscribe();
        data.sync();
        // The result code of the sign-in return reloads the drawer for the signed-in user.
        drawer.onActivityResult(10619, 2, null);
        waitFor(() -> rows(drawer).contains("One"));
        assertEquals("3", unread(drawer, "One"));
        assertEquals("25", unread(drawer, "Reading"));
        tap(drawer, "One");
        waitFor(() -> stories(drawer).size() == 3);
        menu(drawer, R.id.menu_mark_as_read);
        confirm();
        // Marking One read empties its count; the folder's 25 is untouched.
        waitFor(() -> unread(drawer, "One").isEmpty());
        assertEquals("25", unread(drawer, "Reading"));
        data.sync();
        // A fresh sync from the server keeps One at no unread, so the server recorded the marking.
        waitFor(() -> unread(drawer, "Reading").equals("25") && unread(drawer, "One").isEmpty());
    }

    @Test
    public void onlyUnreadHidesReadFeedsAndRequestsUnreadStories() throws Exception {
        DataManager data = signInAndSubscribe();
        // a1 and b1 are marked read before launch, which leaves Two with no unread story and One
        // with two.
        data.markStoryRead(app, "b1", FEED_B);
        data.markStoryRead(app, "a1", FEED_A);
        UserSettings settings = new UserSettings();
        settings.setShowOnlyUnreadFeeds(true);
        data.applySettings(settings, app);
        data.syncUser(app);

        DrawerActivity drawer = AppStart.launch();
        waitFor(() -> rows(drawer).contains("One"));
        // Two has no unread stories, so the only-unread setting hides it; Reading and One stay.
        assertEquals(Arrays.asList("Top Stories", "All", "Popular", "Diggs", "Saved", "Reading", "One"), rows(drawer));

        tap(drawer, "One");
        waitFor(() -> stories(drawer).size() == 2);
        // Bridge reopens, the read a1, is neither shown nor requested.
        assertEquals(Arrays.asList("Market opens late", "Rain all week"), stories(drawer));
        List<String> stored = new ArrayList<>();
        // The cursor is closed by try-with-resources; the stored stories match the shown ones, so
        // only unread stories were fetched.
        try (android.database.Cursor cursor = data.queryFeedStories(FEED_A, false)) {
            while (cursor.moveToNext()) {
                stored.add(cursor.getString(cursor.getColumnIndexOrThrow("content_title")));
            }
        }
        assertEquals(Arrays.asList("Market opens late", "Rain all week"), stored);
    }
}
