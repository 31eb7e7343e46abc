/*
 * Exercises the drawer's story list and StoryDetailsActivity against the local server seeded by
 * serverData. It covers opening and swiping stories, digg, read-later, bookmarks, share, the
 * text/web toggle and the long-press row actions. Tests drive the real activities through list
 * clicks and options-menu items, then poll with waitFor until background work changes the
 * repository, the server's records or the shown drawables. Sign-in is simulated by authenticating
 * the repository directly and, where a sign-in dialog asked for it, handing result code 2 back to
 * the requesting activity. Some tests route AsyncTask work into a PausedExecutorService to hold
 * the details screen at the point before its story has loaded.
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
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.diggreader.R;
import com.oblato.AppStart;
import com.oblato.LocalServerTestBase;
import com.oblato.data.DataManager;
import com.oblato.feeds.FeedTypes;
import com.oblato.friendapis.model.InstapaperAccessToken;
import com.oblato.friendapis.model.ReadabilityAccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Story rows and the story details screen, against the local API server. */
@Config(qualifiers = "w1024dp-h768dp")
public class StoryJobsTest extends LocalServerTestBase {

    @Override
    protected String serverData() {
        // Seeds one News category with a single source and three stories. The tests expect them at
        // rows 0, 1 and 2 as s1, s2 and s3. s3 alone has no body, which the timeout test depends
        // on. The instapaper and readability accounts, user ann with password pw, are what the
        // bookmark test signs in with.
        return """
            {"accounts": {"instapaper": {"ann": "pw"}, "readability": {"ann": "pw"}},
             "categories": [{"name": "News", "sources": [
              {"title": "One", "feedUrl": "http://one.example/feed.rss", "htmlUrl": "http://one.example/", "domain": "one.example",
               "stories": [
                 {"id": "s1", "title": "Bridge reopens", "url": "http://one.example/1", "age": 10, "diggs": 90, "body": "<p>Traffic flows again.</p>"},
                 {"id": "s2", "title": "Market opens late", "url": "http://one.example/2", "age": 20, "diggs": 50, "body": "<p>A power cut.</p>"},
                 {"id": "s3", "title": "Rain all week", "url": "http://one.example/3", "age": 30, "diggs": 10}]}]}]}
            """;
    }


    private DataManager data() {
        return app.getRepository();
    }

    private void signIn() {
        data().authenticateFacebook("fb-token-8", "3600", app);
    }

    private static ListView rows(DrawerActivity drawer) {
        // Throws if the feed fragment has no view yet, so the drawer must be launched first.
        return (ListView) drawer.feedFragment.getView().findViewById(android.R.id.list);
    }

    /** Taps the row and starts the details screen that the tap asked for. */
    private static StoryDetailsActivity open(DrawerActivity drawer, int position) throws InterruptedException {
        ListView list = rows(drawer);
        // getChildAt(position) takes the child index to be the adapter position, which holds only
        // while the list is not scrolled.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return open(shadowOf(drawer).getNextStartedActivity());
    }

    private static StoryDetailsActivity open(Intent intent) throws InterruptedException {
        StoryDetailsActivity details = Robolectric.buildActivity(StoryDetailsActivity.class, intent).setup().get();
        // Waits for three things: a current story, a WebView on the current page, and content
        // given through loadDataWithBaseURL. So this only returns for stories rendered from a
        // stored body. A body-less story is loaded by URL and would never meet the condition.
        waitFor(() -> details.getCurrentStory() != null && webOf(details) != null
                && shadowOf(webOf(details)).getLastLoadDataWithBaseURL() != null);
        return details;
    }

    private static List<String> titles(DrawerActivity drawer) {
        // Returns an empty list while the feed fragment has no view, so polling conditions never
        // throw.
        return drawer.feedFragment.getView() == null ? Arrays.asList()
                : AppStart.texts(drawer.feedFragment.getView(), R.id.nli_tv_title);
    }

    private static WebView webOf(StoryDetailsActivity details) {
        // Returns null until both the pager adapter and its current page exist, so waitFor
        // conditions may call it early.
        return details.pagerAdapter == null || details.pagerAdapter.getCurrentView() == null ? null
                : (WebView) details.pagerAdapter.getCurrentView().findViewById(R.id.web_view);
    }

    private static MenuItem menu(StoryDetailsActivity details, int id) {
        return ((Toolbar) details.findViewById(R.id.digg_toolbar)).getMenu().findItem(id);
    }

    private static int iconOf(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private static int imageOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Presses "sign in" on the shown sign-in dialog; returns the settings screen it asked for. */
    private static Intent pressSignIn(android.app.Activity host) {
        // The dialog is shown from a posted message, so the looper is idled before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(host.getString(R.string.signin_dialog_message_digg), shadowOf(dialog).getMessage().toString());
        // Clearing earlier started activities ensures that the intent returned is the one the
        // positive button started.
        shadowOf(host).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the for-result intent, so a later receiveResult can be matched to the request.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void tappingRowOpensStorySwipingMovesOnAndViewsAreRecordedAndRead() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        // Row 1 holds s2.
        StoryDetailsActivity details = open(drawer, 1);
        assertEquals("s2", details.getCurrentStory().getContent().getContentId());

        details.pager.setCurrentItem(2);
        // Moving to page 2 marks s3 as read, and s2, the page just left, is read as well.
        waitFor(() -> data().getStory("s3").isRead() && data().getStory("s2").isRead());
        assertEquals("s3", details.getCurrentStory().getContent().getContentId());
        // Signed out, the views wait in the local store and reach the server at the next sync.
        assertTrue(server.getViews().isEmpty());
        signIn();
        // The set comparison ignores the order in which the queued views were sent.
        assertEquals(new HashSet<>(Arrays.asList("s2", "s3")), server.getViews().keySet());

        details.pager.setCurrentItem(0);
        // Now signed in, going back to s1 records its view on the server without another sync.
        waitFor(() -> server.getViews().containsKey("s1") && data().getStory("s1").isRead());
    }

    @Test
    public void detailsRenderStoredStoryThroughTemplateAndToggleToWebAndBack() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        StoryDetailsActivity details = open(drawer, 0);
        ShadowWebView web = shadowOf(webOf(details));
        ShadowWebView.LoadDataWithBaseURL text = web.getLastLoadDataWithBaseURL();
        // Both the stored body and the source's domain appear in the HTML passed to
        // loadDataWithBaseURL. The domain goes into the nm-domain span.
        assertTrue(text.data.contains("<p>Traffic flows again.</p>"));
        assertTrue(text.data.contains("id=\"nm-domain\">one.example</span>"));
        // In text mode, the toggle shows the web-mode icon.
        assertEquals(R.drawable.ab_web_mode, iconOf(menu(details, R.id.menu_toggle_text_mode)));

        details.onOptionsItemSelected(menu(details, R.id.menu_toggle_text_mode));
        // Toggling to web mode loads the story's own URL. The icon is polled because it changes
        // after the load starts.
        assertEquals("http://one.example/1", web.getLastLoadedUrl());
        waitFor(() -> iconOf(menu(details, R.id.menu_toggle_text_mode)) == R.drawable.ab_text_mode);

        details.onOptionsItemSelected(menu(details, R.id.menu_toggle_text_mode));
        // The rendered HTML is the same as before, so the wait compares object identity to detect
        // a fresh loadDataWithBaseURL call.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != text);
        // Returning to text mode loads about:blank and then renders the template again.
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>Traffic flows again.</p>"));
    }

    @Test
    public void storyWithoutBodyLoadedAgainTimesOutOnlyAfterTheNewLoadsTimeout() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        ListView list = rows(drawer);
        // Clicks by hand instead of calling open(), which would never return for this body-less
        // story.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        StoryDetailsActivity details = Robolectric.buildActivity(StoryDetailsActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        waitFor(() -> webOf(details) != null && "http://one.example/3".equals(shadowOf(webOf(details)).getLastLoadedUrl()));
        View timeoutView = details.pagerAdapter.getCurrentView().findViewById(R.id.timeoutView);
        // Without a body the story stays on the web: the toggle loads the page again, with its own 8 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        details.onOptionsItemSelected(menu(details, R.id.menu_toggle_text_mode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Timeline: the first load starts at 0 s, the toggle comes at 5 s, and the check at 10 s
        // is past the first load's 8 s. The timeout view is still hidden, so only the toggle's
        // load timer counts.
        assertEquals(View.GONE, timeoutView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // At 14 s, which is 9 s after the toggle, the reload's 8 s has passed and the timeout view
        // is visible.
        assertEquals(View.VISIBLE, timeoutView.getVisibility());
    }

    @Test
    public void diggAsksSignedOutUserToSignInThenDiggsAndUndiggs() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        // Row 0 is s1. Signed out, its digg button opens the sign-in dialog instead of digging.
        rows(drawer).getChildAt(0).findViewById(R.id.nli_ib_digg).performClick();
        Intent rowSignIn = pressSignIn(drawer);
        // A second pending digg comes from the details menu, for s2 opened straight from an
        // intent.
        StoryDetailsActivity details = open(StoryDetailsActivity.newIntent(app, FeedTypes.TOP_FEED, "s2", 1, false));
        details.onOptionsItemSelected(menu(details, R.id.menu_digg));
        Intent menuSignIn = pressSignIn(details);

        // Signed in, the settings screen returns 2 and the pending diggs are made.
        signIn();
        // Each activity gets the result for its own request: the drawer's makes the s1 digg, and
        // the details screen's makes the s2 digg.
        shadowOf(drawer).receiveResult(rowSignIn, 2, null);
        waitFor(() -> data().getStory("s1").isDugg()
                && rows(drawer).getChildAt(0).findViewById(R.id.nli_ib_digg_icon).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.longpress_digg_active, imageOf(rows(drawer).getChildAt(0), R.id.nli_ib_digg));
        shadowOf(details).receiveResult(menuSignIn, 2, null);
        waitFor(() -> data().getStory("s2").isDugg() && iconOf(menu(details, R.id.menu_digg)) == R.drawable.ab_digg_active);

        // A second digg on an already dugg story undoes it.
        details.onOptionsItemSelected(menu(details, R.id.menu_digg));
        waitFor(() -> !data().getStory("s2").isDugg() && iconOf(menu(details, R.id.menu_digg)) == R.drawable.ab_digg);

        drawer.selectFeed(FeedTypes.diggs, null);
        // The diggs feed then lists only s1, since s2 was undugg.
        waitFor(() -> titles(drawer).equals(Arrays.asList("Bridge reopens")));
    }

    @Test
    public void readLaterKeepsLocallySignedOutAndSavesOnServerSignedIn() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        View row = rows(drawer).getChildAt(0);
        row.findViewById(R.id.nli_ib_readlater).performClick();
        waitFor(() -> data().getStory("s1").isReadLater());
        // Saving from the row shows the ribbon and switches the button to its active drawable at
        // once, even while signed out.
        assertEquals(View.VISIBLE, row.findViewById(R.id.nli_iv_readlater_ribbon).getVisibility());
        assertEquals(R.drawable.longpress_readlater_active, imageOf(row, R.id.nli_ib_readlater));
        drawer.selectFeed(FeedTypes.saved, null);
        waitFor(() -> titles(drawer).equals(Arrays.asList("Bridge reopens")));

        // The sign-in sync sends the locally kept story; the menu then adds and archives on the server.
        signIn();
        StoryDetailsActivity details = open(StoryDetailsActivity.newIntent(app, FeedTypes.TOP_FEED, "s2", 1, false));
        details.onOptionsItemSelected(menu(details, R.id.menu_readlater));
        // Each menu tap flips the saved state. The icon follows the repository state, and waiting
        // on both avoids a race between them.
        waitFor(() -> data().getStory("s2").isReadLater() && iconOf(menu(details, R.id.menu_readlater)) == R.drawable.ab_readlater_active);
        details.onOptionsItemSelected(menu(details, R.id.menu_readlater));
        waitFor(() -> !data().getStory("s2").isReadLater() && iconOf(menu(details, R.id.menu_readlater)) == R.drawable.ab_readlater);
        details.pager.setCurrentItem(2);
        waitFor(() -> "s3".equals(details.getCurrentStory().getContent().getContentId()));
        details.onOptionsItemSelected(menu(details, R.id.menu_readlater));
        waitFor(() -> data().getStory("s3").isReadLater());

        // Signed out and in again, Saved shows what the server kept.
        data().logout(app);
        signIn();
        drawer.selectFeed(FeedTypes.top, null);
        drawer.selectFeed(FeedTypes.saved, null);
        // Switching to Top and back to Saved forces a reload. s1 came from the sign-in sync, s3
        // from the menu, and s2 is absent because it was removed again. The HashSet ignores order.
        waitFor(() -> new HashSet<>(titles(drawer)).equals(new HashSet<>(Arrays.asList("Rain all week", "Bridge reopens"))));
    }

    @Test
    public void bookmarkGoesToEveryConnectedServiceAndToastNamesThem() throws Exception {
        signIn();
        // Real tokens are requested from the local server's services using the seeded account and
        // stored in the repository. syncUser runs before launch so the rows start with bookmark
        // support.
        InstapaperAccessToken paper = app.getBookmarkManager().getInstapaperApi().requestAccessToken("ann", "pw");
        data().saveInstapaperToken(paper.getAccessToken(), paper.getTokenSecret(), "ann");
        ReadabilityAccessToken readability = app.getBookmarkManager().getReadabilityApi().requestAccessToken("ann", "pw");
        data().saveReadabilityToken(readability.getAccessToken(), readability.getTokenSecret(), "ann");
        data().syncUser(app);

        DrawerActivity drawer = AppStart.launch();
        View button = rows(drawer).getChildAt(0).findViewById(R.id.nli_ib_bookmark);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // A single click yields one toast after both services have answered. Each service records
        // entries as "user url".
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(Arrays.asList("ann http://one.example/1"), server.getBookmarks("instapaper"));
        assertEquals(Arrays.asList("ann http://one.example/1"), server.getBookmarks("readability"));
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast starts with the services_add_bookmark text and names every connected service.
        assertTrue(toast, toast.startsWith(app.getString(R.string.services_add_bookmark)) && toast.contains("Instapaper") && toast.contains("Readability"));

        StoryDetailsActivity details = open(drawer, 1);
        assertTrue(menu(details, R.id.menu_bookmarks).isVisible());
        details.onOptionsItemSelected(menu(details, R.id.menu_bookmarks));
        // The menu bookmark adds a second toast, and each service's list now holds both stories in
        // click order.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(Arrays.asList("ann http://one.example/1", "ann http://one.example/2"), server.getBookmarks("instapaper"));
        assertEquals(Arrays.asList("ann http://one.example/1", "ann http://one.example/2"), server.getBookmarks("readability"));
    }

    @Test
    public void shareFromRowAndMenuOpensChooserWithTitleAndUrl() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        rows(drawer).getChildAt(0).findViewById(R.id.nli_ib_share).performClick();
        // Share wraps an ACTION_SEND intent, whose text is the title, a newline and the URL, in a
        // chooser.
        assertShared(shadowOf(drawer).getNextStartedActivity(), "Bridge reopens\nhttp://one.example/1");

        StoryDetailsActivity details = open(drawer, 1);
        // No bookmark service is connected, so the menu offers no bookmark item.
        assertFalse(menu(details, R.id.menu_bookmarks).isVisible());
        details.onOptionsItemSelected(menu(details, R.id.menu_share));
        assertShared(shadowOf(details).getNextStartedActivity(), "Market opens late\nhttp://one.example/2");
    }

    /** Opens s2 with background work held in this executor: the story list is there, the page's story not yet. */
    private StoryDetailsActivity openBeforeItsStory(PausedExecutorService background) {
        // With the override, AsyncTasks queue in the paused executor instead of running.
        ShadowPausedAsyncTask.overrideExecutor(background);
        StoryDetailsActivity details = Robolectric.buildActivity(StoryDetailsActivity.class,
                StoryDetailsActivity.newIntent(app, FeedTypes.TOP_FEED, "s2", 1, false)).setup().get();
        while (details.pagerAdapter == null) {
            // Tasks are run one at a time until the pager adapter exists. assertTrue fails if the
            // queue empties first.
            assertTrue(background.runNext());
        }
        // Idling delivers what the finished tasks posted. The current story stays null because its
        // own load is still queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details.getCurrentStory());
        return details;
    }

    @Test
    public void shareOrTextModeBeforeTheStoryLoadsAsksToWait() throws Exception {
        AppStart.launch();
        StoryDetailsActivity details = openBeforeItsStory(new PausedExecutorService());
        details.onOptionsItemSelected(menu(details, R.id.menu_share));
        assertEquals(details.getString(R.string.wait_story_load), ShadowToast.getTextOfLatestToast());
        // While the story is not yet loaded, share starts no chooser.
        assertNull(shadowOf(details).getNextStartedActivity());
        details.onOptionsItemSelected(menu(details, R.id.menu_toggle_text_mode));
        // A second toast is counted even though its text is the same, which shows the toggle was
        // refused as well.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(details.getString(R.string.wait_story_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diggBeforeTheStoryLoadsAsksToWaitAndDiggsOnceItHasLoaded() throws Exception {
        signIn();
        AppStart.launch();
        PausedExecutorService background = new PausedExecutorService();
        StoryDetailsActivity details = openBeforeItsStory(background);
        details.onOptionsItemSelected(menu(details, R.id.menu_digg));
        assertEquals(details.getString(R.string.wait_story_load), ShadowToast.getTextOfLatestToast());

        // The override is removed before draining, so tasks queued from now on run normally while
        // runAll finishes the held ones.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        waitFor(() -> details.getCurrentStory() != null);
        details.onOptionsItemSelected(menu(details, R.id.menu_digg));
        waitFor(() -> data().getStory("s2").isDugg());
    }

    @Test
    public void signInResultBeforeTheRecreatedScreenHasItsStoriesDoesNotCrash() throws Exception {
        AppStart.launch();
        ActivityController<StoryDetailsActivity> controller = Robolectric.buildActivity(StoryDetailsActivity.class,
                StoryDetailsActivity.newIntent(app, FeedTypes.TOP_FEED, "s2", 1, false)).setup();
        waitFor(() -> controller.get().getCurrentStory() != null && menu(controller.get(), R.id.menu_digg) != null);
        controller.get().onOptionsItemSelected(menu(controller.get(), R.id.menu_digg));
        // The sign-in intent is not kept; the result is delivered by hand after the recreate.
        pressSignIn(controller.get());

        // Rotated while the sign-in screen is up; the result arrives before the story list is back.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The recreated instance starts its loads in the paused executor, so it has no story list
        // when the result arrives.
        controller.recreate();
        signIn();
        // onActivityResult is called directly with request code 10619 and result 2, skipping the
        // shadow's matching of requests.
        controller.get().onActivityResult(10619, 2, null);
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        waitFor(() -> controller.get().getCurrentStory() != null);
        // Once the held work is released, the screen still settles on s2, the story from its
        // intent.
        assertEquals("s2", controller.get().getCurrentStory().getContent().getContentId());
    }

    @Test
    public void readLaterThatTheServerFailsKeepsTheStoryUnsavedAndSaysSo() throws Exception {
        signIn();
        AppStart.launch();
        StoryDetailsActivity details = open(StoryDetailsActivity.newIntent(app, FeedTypes.TOP_FEED, "s2", 1, false));
        // Stopping the server after the story has opened makes the read-later request fail while
        // the screen is still usable.
        server.stop();
        details.onOptionsItemSelected(menu(details, R.id.menu_readlater));
        waitFor(() -> details.getString(R.string.story_details_read_later_error).equals(ShadowToast.getTextOfLatestToast()));
        // Idling after the error toast lets any later UI update run before the saved flag and the
        // icon are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(details.getCurrentStory().isReadLater());
        assertEquals(R.drawable.ab_readlater, iconOf(menu(details, R.id.menu_readlater)));
    }

    private static void assertShared(Intent chooser, String text) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT, and its text must match
        // exactly.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressShowsRowActionsAndScrollOrAnotherLongPressHidesThem() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        ListView list = rows(drawer);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        longPress(list, 0);
        assertActionsShown(first, true);
        // No bookmark service is connected, so the row offers no bookmark button.
        assertEquals(View.GONE, first.findViewById(R.id.nli_ib_bookmark).getVisibility());

        longPress(list, 1);
        assertActionsShown(first, false);
        assertActionsShown(second, true);

        // Scrolls 40 px over 10 ms, and settle lets the scroll run to the end.
        list.smoothScrollBy(40, 10);
        settle();
        assertActionsShown(second, false);
    }

    private static void longPress(ListView list, int position) throws InterruptedException {
        // Calls the list's long-click listener directly. This throws NullPointerException if no
        // listener is set.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds advance the looper by 1 s in total, with 5 ms of real sleep per round,
        // giving background threads about 100 ms of wall time between steps.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static void assertActionsShown(View row, boolean shown) {
        // The action buttons and the row content swap places. INVISIBLE, not GONE, means both keep
        // their layout space, so the row height stays fixed.
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.nli_action_buttons).getVisibility());
        assertEquals(shown ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.nli_content).getVisibility());
    }
}
