/*
 * Sits between the app and two back ends: a DiggApiClient for server requests and a FeedStore that
 * keeps feeds, stories and subscriptions on the device. Methods that change both sides, such as
 * submitDigg or markFeedRead, send the request first and touch the local store only after execute
 * returns, so a failed call leaves local state as it was. syncUser copies the signed-in profile
 * into a private preferences file, and loadUser rebuilds the user from that file when the client
 * holds none. Feed fetches pass each response through storeFeedStories, which files stories under
 * a view key and tracks each view's last-update time.
 */
package com.oblato.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.oblato.DiggApplication;
import com.oblato.api.ApiException;
import com.oblato.api.ApiMethod;
import com.oblato.api.ApiRequest;
import com.oblato.api.ApiStatus;
import com.oblato.api.ApiStatusException;
import com.oblato.api.ClientPlatform;
import com.oblato.api.DiggApiClient;
import com.oblato.api.auth.PersistentCredential;
import com.oblato.api.model.AuthServices;
import com.oblato.api.model.ContentResponse;
import com.oblato.api.model.ContentResponseData;
import com.oblato.api.model.DiggResponse;
import com.oblato.api.model.DiscoveryListResponse;
import com.oblato.api.model.FacebookUser;
import com.oblato.api.model.FolderSubscriptions;
import com.oblato.api.model.GoogleUser;
import com.oblato.api.model.InstapaperUser;
import com.oblato.api.model.Page;
import com.oblato.api.model.PocketUser;
import com.oblato.api.model.ReadabilityUser;
import com.oblato.api.model.ReaderFeedParams;
import com.oblato.api.model.ReaderFeedResponse;
import com.oblato.api.model.ReaderFeedResponseData;
import com.oblato.api.model.Story;
import com.oblato.api.model.Subscription;
import com.oblato.api.model.SubscriptionFetchResponse;
import com.oblato.api.model.SubscriptionListResponse;
import com.oblato.api.model.SubscriptionListResponseData;
import com.oblato.api.model.SubscriptionResponse;
import com.oblato.api.model.TwitterUser;
import com.oblato.api.model.User;
import com.oblato.api.model.UserResponse;
import com.oblato.api.model.UserSettings;
import com.oblato.SessionStore;
import com.oblato.auth2.ServiceType;
import com.oblato.cache.FeedStore;
import com.oblato.feeds.Feed;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataManager {
    /**
     * Holds the user, user id, access token and credential store; initApiClient builds it, and
     * every server call goes through it.
     */
    private DiggApiClient apiClient;
    /**
     * Local database of feeds, stories and subscriptions; the sync and fetch methods fill it, and
     * the query and loader methods read it.
     */
    private FeedStore cache;
    
    public DataManager(Application application) {
        // The store is created and seeded with default feeds before the API client is set up.
        initDatabase(application);
        initApiClient(application);
    }
    
    private void initDatabase(Application application) {
        cache = new FeedStore(application);
        cache.insertDefaultFeeds();
    }
    
    private void initApiClient(Application application) {
        // The install id and the token or session store live in this private preferences file;
        // resetApi and the authenticate methods open the same file.
        final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
        String installId = loadInstallId(preferences);
        // The id is generated once and saved, so later launches reuse the same random UUID.
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            saveInstallId(preferences, installId);
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(DataManager.class.getName(), "Cannot find package", e);
            return;
        }
        String version = packageInfo.versionName;
        // Joins version name and code with a dash, so versionName 2.1 with versionCode 45 gives
        // 2.1-45.
        String fullVersion = String.format("%s-%s", version, packageInfo.versionCode);
        apiClient = new DiggApiClient(ClientPlatform.ANDROID, version, fullVersion,
                false, installId);
        // Restores the user id and token saved by an earlier session, so requests go out as that
        // user before any new sign-in.
        apiClient.setUserId(SessionStore.getSavedUserId(application));
        apiClient.setAccessToken(SessionStore.getSavedToken(application));
        // A stored persistent credential selects the session store; without one, the client gets a
        // token store on the same preferences.
        if (PersistentCredential.hasStoredCredential(preferences)) {
            apiClient.createSessionStore(preferences);
        } else {
            apiClient.createTokenStore(preferences);
        }
    }
    
    public void resetApi(Application application) {
        // Drops the current credential and installs a fresh token store, even when a persistent
        // credential is stored in the file.
        apiClient.closeCredential();
        final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
        apiClient.createTokenStore(preferences);
    }
    
    private String loadInstallId(SharedPreferences preferences) {
        // Returns null when no id has been saved yet, which tells initApiClient to create one.
        return preferences.getString("hs8sdhshdjshaja8ashj3hj8dsshfhjahd", null);
    }
    
    private void saveInstallId(SharedPreferences preferences, String installId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("hs8sdhshdjshaja8ashj3hj8dsshfhjahd", installId);
        // commit writes synchronously, so the id is on disk before the client is built with it.
        editor.commit();
    }
    
    /**
     * Fetches the profile, copies it into the profile preferences file and, when there is a user
     * id, runs the follow-up syncs. Returns null if the fetch fails; if a later step fails, the
     * user already fetched is still returned. Listeners are notified after success or an
     * ApiException, while other exceptions propagate without notifying.
     */
    public User syncUser(DiggApplication application) {
        User user = null;
        ApiRequest<UserResponse> request = apiClient.fetchUser();
        String userId = null;
        try {
            UserResponse response = request.execute();
            user = response.getData();
            SharedPreferences sp = application.getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
            // The boolean written as true first is the flag loadUser checks before rebuilding a
            // user from this file. Linked accounts are stored as Gson JSON, and a missing one is
            // written as the text null.
            sp.edit()
            .putBoolean("xkutnehod7450yrboijgu0pyfrediuoetiueo98", true)
            .putBoolean("pref_key_digg_reader_show_only_unread", user.isShowOnlyUnread())
            .putBoolean("pref_key_digg_reader_show_unread_counts", user.isShowUnreadCount())
            .putString("otuboetadhul98302945gyraduone", user.getName())
            .putString("xbuxf3764906flehoxqkey369euduburo87f4dp9u7jd", new Gson().toJson(user.getGoogle()))
            .putString("gUmDfIRLEhOPSFRH", new Gson().toJson(user.getTwitter()))
            .putString("lQs8bJLqkMnpFT", new Gson().toJson(user.getFacebook()))
            .putString("NrC2uiV5Fbck", new Gson().toJson(user.getInstapaper()))
            .putString("uRjfDoiI6BHv", new Gson().toJson(user.getPocket()))
            .putString("C9XEBwLRECpep3", new Gson().toJson(user.getReadability())).commit();
            // The id is read back from the client, not from the response.
            userId = getUserId();
            SessionStore.saveUserId(application, userId);
            // Subscriptions, saved stories and pending views are only synced when there is a
            // user id. Saved stories are synced before pending views are flushed.
            if (userId != null) {
                syncSubscriptions();
                syncSavedStories();
                flushPending();
            }
        } catch (ApiException e) {
            // The status may sit deep in the cause chain, so findCause walks it. Only the
            // deleted-account status logs the user out; other failures keep the local session.
            ApiStatusException ex = findCause(e, ApiStatusException.class);
            if (ex != null && ex.getStatus() == ApiStatus.STATUS_USER_DELETED_ACCOUNT) {
                logout(application);
            }
            // Read again after a possible logout, so listeners get the id the client now holds.
            userId = getUserId();
        }
        application.getSessionStore().notifyListeners(false, userId);
        return user;
    }
    
    /**
     * Walks ex and its causes and returns the first one whose class is type or a subclass of it.
     * Returns null when the chain ends without a match or ex is null. Example: searching an
     * ApiException caused by an ApiStatusException for ApiStatusException skips the outer
     * exception and returns the inner one.
     */
    public static <T extends Throwable> T findCause(Throwable ex, Class<T> type) {
        T result = null;
        if (ex != null) {
            if (type.isAssignableFrom(ex.getClass())) {
                result = (T) ex;
            } else {
                result = findCause(ex.getCause(), type);
            }
        }
        return result;
    }
    
    public void syncSubscriptions() throws ApiException {
        ApiRequest<SubscriptionListResponse> request = apiClient.listSubscriptions();
        SubscriptionListResponse response = request.execute();
        SubscriptionListResponseData data = response.getData();
        // The response maps keys to folders; only the folder objects are kept.
        Collection<FolderSubscriptions> folders = data.getSubscriptions().values();
        // Uses the user id the request carried, so the rows are stored under the account that made
        // the call.
        String userId = request.getUserId();
        cache.replaceSubscriptions(userId,
                new ArrayList<FolderSubscriptions>(folders));
        // Unread counts are recomputed after the replacement, so they match the new subscription
        // list.
        cache.refreshAllUnreadCount(userId);
    }
    
    public String fetchTopPage() {
        ApiRequest<ContentResponse> request = apiClient.getNewsTop();
        ContentResponse response = request.execute();
        recordFeedResponse("oblato.com/top", request, response);
        // Returns the paging position the server gives for the next page.
        return response.getData().getNextPosition();
    }
    
    public void syncSavedStories() {
        Map<String, Long> timestampMap = cache.getSavedTimestamps();
        // No request is sent when no saved stories are stored locally.
        if (!timestampMap.isEmpty()) {
            // The stored ids go both as the add list, with their timestamps, and as the cached
            // list; the archive list and the page are null.
            ApiRequest<ContentResponse> request = apiClient.getSaved(false,
                    timestampMap.keySet(), timestampMap.values(),
                    null, timestampMap.keySet(), null);
            ContentResponse response = request.execute();
            // Local saved stories are cleared only after the request returns, and the response's
            // stories then take their place.
            cache.clearSavedStories();
            recordFeedResponse("oblato.com/saved", request, response);
        }
    }
    
    public void flushPending() {
        for (String contentId : cache.getReadContentIds()) {
            // Sends one view record per locally read id, with no feed URL.
            ApiRequest<?> req = apiClient.recordView(contentId, null);
            req.execute();
        }
        // Reached only when every request returned; if one throws, the read ids stay stored for
        // the next flush.
        cache.clearReadStories();
    }
    
    private void recordFeedResponse(String viewName, ApiRequest<?> request,
            ContentResponse response) {
        ContentResponseData data = response.getData();
        storeFeedStories(viewName, request, data.getFeed());
    }
    
    private void storeFeedStories(String viewName, ApiRequest<?> request,
            List<Story> stories) {
        // An empty response stores nothing and leaves the view's last-update time unchanged.
        if (!stories.isEmpty()) {
            boolean isTop = (request.getMethod() == ApiMethod.newsTop);
            // A request without a position parameter counts as the first page, position 0.0.
            Double position = request.getParam(ApiRequest.position);
            if (position == null) {
                position = 0.0;
            }
            long lastUpdate = cache.getLastFeedUpdate(viewName);
            // Only the first page of a non-top request can move the timestamp; top requests and
            // later pages keep the stored value.
            boolean shouldUpdateTimestamp = (position == 0.0) && !isTop;
            String lastStoryId = stories.get(stories.size() - 1).getContent().getContentId();
            // The timestamp moves only when the response's last story is not yet stored for this
            // view, and it is set to the current time in whole seconds: 1234567 ms becomes 1234.
            if (shouldUpdateTimestamp && !cache.isStoryInFeed(lastStoryId, viewName)) {
                lastUpdate = System.currentTimeMillis() / 1000;
                cache.updateFeedLastUpdate(viewName, lastUpdate);
            }
            // Stories for the top view are saved in reverse of response order. lastStoryId was
            // taken before the reversal.
            if (viewName.equals("oblato.com/top")) {
                List<Story> reversed = new LinkedList<Story>(stories);
                Collections.reverse(reversed);
                stories = reversed;
            }
            // Every story in the batch is saved with the same lastUpdate, either the stored value
            // or the new one.
            cache.saveFeedStories(stories, viewName, lastUpdate);
        }
    }
    
    public void deleteOldestStories() {
        cache.purgeOldStories();
    }
    
    /**
     * Sends up to two deletions, feeds first and then folders, skipping each one whose list is
     * null or empty. Afterwards it clears all stored feed stories and resyncs subscriptions, even
     * when both lists were empty. If a deletion throws, neither the clear nor the resync runs.
     */
    public void deleteFeeds(List<String> removedFeeds,
            List<String> removedFolders) throws ApiException {
        if (removedFeeds != null && !removedFeeds.isEmpty()) {
            ApiRequest<?> request =
                    apiClient.deleteSubscriptions(removedFeeds, null);
            request.execute();
        }
        if (removedFolders != null && !removedFolders.isEmpty()) {
            ApiRequest<?> request =
                    apiClient.deleteSubscriptions(null, removedFolders);
            request.execute();
        }
        cache.clearFeedStories();
        syncSubscriptions();
    }
    
    public com.commonsware.cwac.loaderex.SQLiteCursorLoader createFeedsLoader(Context context,
            String userId, boolean onlyUnread) {
        return cache.createFeedsLoader(context, userId, onlyUnread);
    }
    
    public Feed getUserDiggsFeed() {
        // Looks up the diggs feed for the client's current user id.
        return cache.getUserDiggsFeed(getUserId());
    }
    
    public Cursor queryFeeds(String userId, String folder, boolean onlyUnread) {
        return cache.queryFeeds(userId, folder, onlyUnread);
    }
    
    @Deprecated
    public void insertDefaultFeeds() {
        cache.insertDefaultFeeds();
    }
    
    public void applySettings(UserSettings settings, DiggApplication application) {
        // processSettings runs only after the settings request returns.
        apiClient.updateSettings(settings).execute();
        processSettings(settings, application);
    }
    
    public void unlinkServices(AuthServices service, DiggApplication application) {
        // The request's value is handed on as settings, so a response that lists services to
        // unlink leads to a resync or a logout in processSettings.
        ApiRequest<DiggResponse> request = apiClient.unlinkService(service);
        request.execute();
        processSettings((UserSettings) request.getValue(), application);
    }

    /**
     * If the settings list at least one service to unlink, the user is logged out when no longer
     * logged in, or fully resynced otherwise. In every other case, null settings included, the
     * settings are attached to the loaded user if there is one, and listeners get that user's id
     * or null.
     */
    private void processSettings(UserSettings settings, DiggApplication application) {
        if (settings != null && settings.getServicesToUnlink() != null
                && settings.getServicesToUnlink().iterator().hasNext()) {
            // isLoggedIn goes through loadUser, so it sees the client's user or the copy rebuilt
            // from preferences.
            if (!isLoggedIn(application)) {
                logout(application);
            } else {
                syncUser(application);
            }
        } else {
            User user = loadUser(application);
            if (user != null) {
                user.setUserSettings(settings);
            }
            application.getSessionStore().notifyListeners(true, user != null ? user.getUserId() : null);
        }
    }

    public void setSessionToken(String token) {
        // Only the client's token changes here; nothing is saved through SessionStore.
        apiClient.setAccessToken(token);
    }
    
    public void sendDailyDiggEmail(final String email) throws ApiException {
        apiClient.sendDailyDiggEmail(email).execute();
    }
    
    public void saveInstapaperToken(final String token, final String secret, final String username) throws ApiException {
        // These link calls only send the request; the profile copy in preferences changes on the
        // next syncUser.
        apiClient.authInstapaper(token, secret, username).execute();
    }
    
    public void saveReadabilityToken(final String token, final String secret, final String username) throws ApiException {
        apiClient.authReadability(token, secret, username).execute();
    }
    
    public void savePocketToken(final String token, final String username) throws ApiException {
        apiClient.authPocket(token, username).execute();
    }
    
    /**
     * Returns the client's in-memory user when there is one. Otherwise, if syncUser has stored a
     * profile, it rebuilds a user from the preferences file, installs it and the saved user id on
     * the client, and returns it. With neither, it returns null.
     */
    public User loadUser(Application application) {
        User user = apiClient.getUser();
        SharedPreferences sp = application.getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
        // The flag defaults to false, and logout clears the file, so a signed-out device gets null
        // here.
        if (user == null && sp.getBoolean("xkutnehod7450yrboijgu0pyfrediuoetiueo98", false)) {
            user = new User();
            user.setShowOnlyUnread(sp.getBoolean("pref_key_digg_reader_show_only_unread", false));
            // When a key is absent, show-only-unread defaults to off and unread counts default to
            // shown.
            user.setShowUnreadCount(sp.getBoolean("pref_key_digg_reader_show_unread_counts", true));
            user.setName(sp.getString("otuboetadhul98302945gyraduone", null));
            // Gson turns each stored JSON value back into a linked account; a missing key or the
            // stored text null gives null.
            user.setGoogle(new Gson().fromJson(sp.getString("xbuxf3764906flehoxqkey369euduburo87f4dp9u7jd", null), GoogleUser.class));
            user.setTwitter(new Gson().fromJson(sp.getString("gUmDfIRLEhOPSFRH", null), TwitterUser.class));
            user.setFacebook(new Gson().fromJson(sp.getString("lQs8bJLqkMnpFT", null), FacebookUser.class));
            user.setInstapaper(new Gson().fromJson(sp.getString("NrC2uiV5Fbck", null), InstapaperUser.class));
            user.setPocket(new Gson().fromJson(sp.getString("uRjfDoiI6BHv", null), PocketUser.class));
            user.setReadability(new Gson().fromJson(sp.getString("C9XEBwLRECpep3", null), ReadabilityUser.class));
            // Once the rebuilt user is on the client, later calls take the in-memory path and skip
            // the preferences.
            apiClient.setUser(user);
            apiClient.setUserId(SessionStore.getSavedUserId(application));
        }
        return user;
    }
    
    public String getUserId() {
        return apiClient.getUserId();
    }

    /**
     * The user id whose feed list the drawer shows; null before sign-in (the default feeds).
     */
    public String getFeedListUserId() {
        return getUserId();
    }

    /**
     * The user id whose stored feeds queryFeeds reads.
     */
    public String getSearchUserId() {
        return getUserId();
    }

    /**
     * Only a signed-in user has subscriptions to sync; otherwise insertDefaultFeeds fills the drawer.
     */
    public boolean shouldSync(DiggApplication application) {
        return isLoggedIn(application);
    }

    public void sync() throws ApiException {
        // Syncs only subscriptions; syncUser also syncs saved stories and pending views.
        syncSubscriptions();
    }
    
    public boolean isLoggedIn(DiggApplication application) {
        // loadUser may rebuild the user from preferences as a side effect.
        User user = loadUser(application);
        return (user != null && user.isLoggedIn());
    }
    
    public void persistSession(DiggApplication application) {
        String userId = getUserId();
        // A null id never overwrites the saved one.
        if (userId != null) {
            SessionStore.saveUserId(application, userId);
        }
    }
    
    /**
     * Clears the in-memory user, cached read-later and dugg flags, web cookies, the whole profile
     * preferences file (the marker included) and the saved user id.
     */
    public void logout(DiggApplication application) {
        cache.clearReadLater();
        cache.clearDugg();
        // On older Android releases CookieManager needs a CookieSyncManager instance to exist, so
        // one is created before the cookies are removed.
        CookieSyncManager.createInstance(application);
        CookieManager.getInstance().removeAllCookie();
        SharedPreferences sp = application.getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        // After the file is cleared, so a loadUser on another thread cannot rebuild the user from it.
        apiClient.clearUser();
        SessionStore.clearUserId(application);
    }
    

    public void markStoryRead(DiggApplication application, String contentId, String feedUrl) throws ApiException {
        ApiRequest<?> req = apiClient.recordView(contentId, feedUrl);
        // The view is recorded on the server first; if execute throws, the story stays unread
        // locally.
        req.execute();
        cache.markStoryRead(contentId, feedUrl);
        // Unread counts are kept per user, so they are refreshed only while someone is logged in.
        if (isLoggedIn(application)) {
            cache.refreshAllUnreadCount(getUserId());
        }
    }
    
    public void markStoryReadAndRecord(DiggApplication application, String contentId, String feedUrl) {
        // Changes local state only; this method sends no request.
        cache.markStoryReadAndRecord(contentId, feedUrl);
        if (isLoggedIn(application)) {
            cache.refreshAllUnreadCount(getUserId());
        }
    }
    
    public void markFeedStoriesRead(DiggApplication application, String feedUrl) {
        // Marks every stored story of the feed as read locally, without contacting the server.
        cache.markFeedStoriesRead(feedUrl);
        if (isLoggedIn(application)) {
            cache.refreshAllUnreadCount(getUserId());
        }
    }
    
    public Cursor querySavedStories() {
        return cache.querySavedStories();
    }
    
    public Cursor queryDuggStories() {
        return cache.queryDuggStories();
    }
    
    public Cursor queryFeedStories(String feedUrl, boolean onlyUnread) {
        return cache.queryFeedStories(feedUrl, onlyUnread);
    }
    
    public void deleteDigg(String contentId) throws ApiException {
        // The local dugg flag changes only after the server request returns; submitDigg follows
        // the same order.
        apiClient.deleteDigg(contentId).execute();
        cache.markStoryDugg(contentId, false);
    }
    
    public void submitDigg(String contentId, String feedUrl) throws ApiException {
        apiClient.submitDigg(contentId, feedUrl).execute();
        cache.markStoryDugg(contentId, true);
    }

    public void archiveSaved(String contentId, long timestamp) throws ApiException {
        // The read-later flag changes only once the server request returns; addSaved follows the
        // same order.
        apiClient.archiveSaved(contentId, timestamp).execute();
        cache.markStoryReadLater(contentId, false);
    }
    
    public void addSaved(String contentId, long timestamp, String feedUrl) throws ApiException {
        apiClient.addSaved(contentId, timestamp, feedUrl).execute();
        cache.markStoryReadLater(contentId, true);
    }
    
    public void setStorySaved(String contentId, boolean saved, long timestamp) {
        // Changes only the local saved state; nothing is sent to the server.
        cache.setStorySaved(contentId, saved, timestamp);
    }
    
    @Deprecated
    public void addBookmark(String contentId, ServiceType serviceType) {
        cache.addBookmark(contentId, serviceType);
    }
    
    public Loader<Cursor> createFeedStoriesLoader(Context context, String feedUrl, boolean onlyUnread) {
        return cache.createFeedStoriesLoader(context, feedUrl, onlyUnread);
    }
    
    public long getLatestFeedStoryDate(String feedUrl) {
        return cache.getLatestFeedStoryDate(feedUrl);
    }
    
    public void markFeedRead(DiggApplication application, String feedUrl,
            String folder, long streamDate) throws ApiException {
        // If this request throws, the feed is not marked read locally.
        apiClient.markAsRead(feedUrl, folder, streamDate).execute();
        // The cache key is the feed URL when present, otherwise the folder. A logged-out user
        // passes a null user id.
        String feedKey = (feedUrl != null ? feedUrl : folder);
        String userId = isLoggedIn(application) ? getUserId() : null;
        cache.markFeedRead(feedKey, userId);
    }
    
    /**
     * Without a valid credential, the old one is closed and a new session store is seeded with the
     * provider name and tokens, with the refresh token falling back to the access token when null.
     * With a valid credential, the account is linked through authGoogle. syncUser runs in both
     * cases.
     */
    public void authenticateGoogle(DiggApplication application, String accessToken,
            String expirationDate, String refreshToken, String googleId,
            String googleUsername) {
        if (!apiClient.isCredentialValid()) {
            apiClient.closeCredential();
            final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
            apiClient.createSessionStore(preferences).setCredentials("google", accessToken,
                    refreshToken == null ? accessToken : refreshToken);
        } else {
            apiClient.authGoogle(accessToken, expirationDate, refreshToken, googleId, googleUsername).execute();
        }
        syncUser(application);
    }
    
    public void authenticateFacebook(String accessToken, String expires, DiggApplication application) {
        if (!apiClient.isCredentialValid()) {
            apiClient.closeCredential();
            final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
            // The access token fills both token slots.
            apiClient.createSessionStore(preferences).setCredentials("facebook", accessToken, accessToken);
        } else {
            apiClient.authFacebook(accessToken, expires).execute();
        }
        syncUser(application);
    }
    
    public void saveTwitterAccount(String token, String secret,
            String username, String twitterUserId, DiggApplication application) {
        if (!apiClient.isCredentialValid()) {
            apiClient.closeCredential();
            final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
            // Here the second slot holds the token secret.
            apiClient.createSessionStore(preferences).setCredentials("twitter", token, secret);
        } else {
            apiClient.authTwitter(token, secret, username, twitterUserId).execute();
        }
        syncUser(application);
    }
    
    public void deleteAccount(DiggApplication application) {
        ApiRequest<DiggResponse> request = apiClient.deleteAccount();
        // Deletes the account on the server; the returned value goes to processSettings the same
        // way an unlink response does.
        request.execute();
        processSettings((UserSettings) request.getValue(), application);
    }

    public Loader<Cursor> createDiggsLoader(Context context) {
        return cache.createDuggStoriesLoader(context);
    }

    public String fetchDiggs(Page page) {
        ApiRequest<ContentResponse> request = apiClient.getDiggs(page);
        ContentResponse response = request.execute();
        // Stores the page under the diggs view and returns the next paging position.
        recordFeedResponse("oblato.com/diggs", request, response);
        return response.getData().getNextPosition();
    }

    public Loader<Cursor> createSavedStoriesLoader(Context context) {
        return cache.createSavedStoriesLoader(context);
    }

    public Map<String, Long> getSavedTimestamps() {
        return cache.getSavedTimestamps();
    }

    public String fetchSavedPage(boolean fullText, Iterable<String> addList,
            Iterable<Long> addTimesList, Iterable<String> archiveList,
            Iterable<String> cachedList, Page page) {
        ApiRequest<ContentResponse> request = apiClient.getSaved(fullText, addList,
                addTimesList, archiveList, cachedList, page);
        ContentResponse response = request.execute();
        // Every call, later pages included, clears the stored saved stories before this response
        // is stored.
        cache.clearSavedStories();
        recordFeedResponse("oblato.com/saved", request, response);
        return response.getData().getNextPosition();
    }

    public String search(String keyword, boolean fullText, Page page) {
        ApiRequest<ContentResponse> request = apiClient.search(keyword, fullText, page);
        ContentResponse response = request.execute();
        // The keyword is part of the view key, so each search term keeps its own stored list; for
        // keyword cats the key ends in ?cats.
        recordFeedResponse("oblato.com/search?" + keyword, request, response);
        return response.getData().getNextPosition();
    }

    public String fetchReaderFeed(ReaderFeedParams feedParams, boolean onlyUnread) {
        ApiRequest<ReaderFeedResponse> request = apiClient.readerFeed(feedParams, onlyUnread);
        ReaderFeedResponse response = request.execute();
        ReaderFeedResponseData data = response.getData();
        List<Story> stories = data.getFeed();
        // Stories are filed under the params' feed source, so each reader feed has its own view
        // and timestamp.
        storeFeedStories(feedParams.getFeedSource(), request, stories);
        return response.getData().getNextPosition();
    }

    public DiscoveryListResponse getDiscoveryList() throws ApiException {
        ApiRequest<DiscoveryListResponse> request = apiClient.listDiscovery();
        return request.execute();
    }

    public void addSubscription(String feedUrl, String folder, String htmlUrl, String title) throws ApiException {
        ApiRequest<SubscriptionResponse> request = apiClient.addSubscription(
                feedUrl, folder, htmlUrl, title);
        SubscriptionResponse subscriptionResponse = request.execute();
        Subscription subscription = subscriptionResponse.getData();
        String userId = getUserId();
        // Folder handling runs only when the response names folders, and only the first folder is
        // considered.
        if (subscription.getFolders() != null && !subscription.getFolders().isEmpty()) {
            String folderName = subscription.getFolders().get(0).getLabel();
            // Any folder other than the root label gets a folder row with zero unread and the
            // subscription's view.
            if (!folderName.equals("oblato.com/root")) {
                FolderSubscriptions folderSubscriptions = new FolderSubscriptions();
                folderSubscriptions.setName(folderName);
                folderSubscriptions.setUnread(0);
                folderSubscriptions.setView(subscription.getView());
                cache.saveFolder(folderSubscriptions, userId);
            }
            // Hidden flags are cleared whenever folders were returned, the root label included.
            cache.clearHiddenFlags(userId);
        }
        // The subscription itself is saved in every case.
        cache.saveSubscription(subscription, userId);
    }

    /**
     * Adds each subscription to the given folder with its own request, in list order. If a request
     * throws, the loop stops, and the subscriptions before it stay added and stored.
     */
    public void importSubscriptions(List<Subscription> list, String folder) throws ApiException {
        String userId = getUserId();
        boolean isFirst = true;
        for (Subscription sub : list) {
            SubscriptionResponse response = apiClient.addSubscription(
                    sub.getFeedUrl(), folder,
                    sub.getHtmlUrl(), sub.getTitle()).execute();
            Subscription subscription = response.getData();
            // Only the first response that names folders can create the folder row; isFirst stays
            // true until then.
            if (isFirst && subscription.getFolders() != null && !subscription.getFolders().isEmpty()) {
                String folderName = subscription.getFolders().get(0).getLabel();
                if (!folderName.equals("oblato.com/root")) {
                    FolderSubscriptions folderSubscriptions = new FolderSubscriptions();
                    folderSubscriptions.setName(folderName);
                    folderSubscriptions.setUnread(0);
                    folderSubscriptions.setView(subscription.getView());
                    cache.saveFolderQuietly(folderSubscriptions, userId);
                }
                isFirst = false;
            }
            cache.saveSubscriptionQuietly(subscription, userId);
            try {
                // Pauses 100 ms between requests, so 20 subscriptions add at least 2 seconds of
                // sleep. An interrupt is swallowed and the loop moves on to the next subscription.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Skip to next
            }
        }
    }

    public List<String> getFeedUrls(String userId) {
        return cache.getFeedUrls(userId);
    }

    public SubscriptionFetchResponse fetchSubscriptions(String url) throws ApiException {
        ApiRequest<SubscriptionFetchResponse> request =
                apiClient.fetchSubscription(url);
        return request.execute();
    }

    public Story getStory(String contentId) {
        return cache.getStory(contentId);
    }
}
