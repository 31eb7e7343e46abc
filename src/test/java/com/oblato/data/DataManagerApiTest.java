/*
 * Runs the app's repository calls against the local server that LocalServerTestBase sets up. It
 * checks what ends up in local storage and what the caller sees: sign-in state, stored stories and
 * their order, subscriptions, and server errors and status codes. The last tests cover request
 * parameters built directly and equality of a feed read twice.
 */
package com.oblato.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.oblato.LocalServerTestBase;
import com.oblato.api.ApiException;
import com.oblato.api.ApiMethod;
import com.oblato.api.ApiRequest;
import com.oblato.api.ApiStatus;
import com.oblato.api.ApiStatusException;
import com.oblato.api.model.DiggResponse;
import com.oblato.api.model.ReaderFeedParams;
import com.oblato.api.model.User;
import com.oblato.api.model.UserSettings;
import com.oblato.feeds.Feed;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataManagerApiTest extends LocalServerTestBase {

    /**
     * Collects content_title for every stored story of the feed, in the cursor's order, so
     * comparing lists checks both which stories were kept and their stored order.
     * try-with-resources closes the cursor even if a read throws.
     */
    private List<String> storedTitles(String feedUrl) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = app.getRepository().queryFeedStories(feedUrl, false)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndexOrThrow("content_title")));
            }
        }
        return titles;
    }

    @Test
    public void signInWithProviderTokenThenShowUser() throws Exception {
        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-token-1", "3600", app);

        User shown = data.syncUser(app);
        assertTrue(shown.isLoggedInWithFacebook());
        assertEquals(shown.getUserId(), data.getUserId());
        assertTrue(data.isLoggedIn(app));
    }

    @Test
    public void topStoriesAreStoredByDiggsThenDate() throws Exception {
        // The whole stored list is compared, so an extra, missing or reordered story fails the
        // test.
        app.getRepository().fetchTopPage();

        assertEquals(Arrays.asList("Market opens late", "Bridge reopens", "Rain all week", "Library extends hours"),
                storedTitles("oblato.com/top"));
    }

    @Test
    public void readerFeedPagesFollowNextPosition() throws Exception {
        DataManager data = app.getRepository();
        // With a count of 2 the first page hands back next position "2". Asking again from that
        // position gives "-1", which the test treats as the end of the feed.
        String next = data.fetchReaderFeed(new ReaderFeedParams(ReaderFeedParams.FeedType.URL, FEED_A).setCount(2), false);
        assertEquals("2", next);
        assertEquals("-1", data.fetchReaderFeed(
                new ReaderFeedParams(ReaderFeedParams.FeedType.URL, FEED_A).setCount(2).setPosition(next), false));

        // Both pages are stored under the same feed url. Three titles from pages of at most two
        // each means the second page held one story.
        assertEquals(Arrays.asList("Bridge reopens", "Market opens late", "Rain all week"), storedTitles(FEED_A));
    }

    @Test
    public void subscriptionsAddListAndDeleteTwoAtOnce() throws Exception {
        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-token-2", "3600", app);
        // The second argument is null for the first feed and "Reading" for the second. After the
        // sync, "Reading" is expected among the user's feed urls alongside the two feeds.
        data.addSubscription(FEED_A, null, "http://one.example/", "One");
        data.addSubscription(FEED_B, "Reading", "http://two.example/", "Two");
        data.syncSubscriptions();
        assertTrue(data.getFeedUrls(data.getUserId()).containsAll(Arrays.asList(FEED_A, FEED_B, "Reading")));

        // One call removes both feeds. Only their absence is checked, so whether "Reading" stays
        // is left open.
        data.deleteFeeds(Arrays.asList(FEED_A, FEED_B), null);
        List<String> left = data.getFeedUrls(data.getUserId());
        assertFalse(left.contains(FEED_A));
        assertFalse(left.contains(FEED_B));
    }

    @Test
    public void serverErrorReachesCallerWithItsMessage() throws Exception {
        // assertThrows returns the thrown exception, so its message can be checked. The server's
        // text has to reach the caller unchanged.
        ApiException e = assertThrows(ApiException.class, () -> app.getRepository().fetchReaderFeed(
                new ReaderFeedParams(ReaderFeedParams.FeedType.URL, "http://nowhere.example/feed"), false));
        assertEquals("Feed not found: http://nowhere.example/feed", e.getMessage());
    }

    @Test
    public void serverStatusReachesCallerAndDeletedAccountSignsOut() throws Exception {
        // assertThrows accepts any exception that is an instance of the given class, so this check
        // and the one above can pass on the same thrown exception.
        ApiStatusException e = assertThrows(ApiStatusException.class, () -> app.getRepository().fetchReaderFeed(
                new ReaderFeedParams(ReaderFeedParams.FeedType.URL, "http://nowhere.example/feed"), false));
        assertEquals(ApiStatus.STATUS_FEED_NOT_FOUND, e.getStatus());

        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-token-3", "3600", app);
        // Deletes the account on the server only; the next sync hears of it.
        data.deleteAccount(app);
        // Order matters here: the local sign-in survives the server-side delete. Only when
        // syncUser gets no user back does it return null and the session end.
        assertTrue(data.isLoggedIn(app));
        assertNull(data.syncUser(app));
        assertFalse(data.isLoggedIn(app));
    }

    @Test
    public void settingsApplyWhenNoUserIsLoaded() throws Exception {
        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-token-4", "3600", app);
        // Logging out first leaves no loaded user, which is the case under test. applySettings
        // must not fail without one, and loadUser still gives null afterwards.
        data.logout(app);
        UserSettings settings = new UserSettings();
        settings.setAutoSave(true);
        data.applySettings(settings, app);
        assertNull(data.loadUser(app));
    }

    @Test
    public void emptyListParameterIsLeftOut() {
        // The request is built directly and never sent, so only its parameter map is inspected.
        ApiRequest<DiggResponse> request = new ApiRequest<>(0, ApiMethod.saved, true, "saved", DiggResponse.class, null);
        // The first argument of addParam decides what an empty list does: with false the parameter
        // is left out, with true the call throws IllegalArgumentException.
        request.addParam(false, "add_list", Collections.emptyList());
        assertTrue(request.getParams().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> request.addParam(true, "archive_list", Collections.emptyList()));
    }

    @Test
    public void userDiggsFeedReadTwiceFromStorageIsEqual() throws Exception {
        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-token-5", "3600", app);
        data.syncSubscriptions();
        // Two separate reads of the same feed must compare equal.
        Feed feed = data.getUserDiggsFeed();
        assertEquals(feed, data.getUserDiggsFeed());
        // equals has to answer false, not throw, for an object of another type such as the feed's
        // url string.
        assertFalse(feed.equals(feed.getUrl()));
    }
}
