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
import com.oblato.api.model.Folder;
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

/**
 * Joins DiggApiClient (network) and FeedStore (local database). Most write methods execute the
 * request first and touch the cache only after it returns, so a request that throws leaves the
 * cache unchanged.
 */
public class DataManager {
    private DiggApiClient apiClient;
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
        final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
        // The install id is generated once and reused on later launches. commit writes it
        // synchronously, before the client is built with it.
        String installId = loadInstallId(preferences);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            saveInstallId(preferences, installId);
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(DataManager.class.getName(), "Cannot find package", e);
            // On this path apiClient is never assigned.
            return;
        }
        String version = packageInfo.versionName;
        // For example, versionName "2.1" and versionCode 42 give "2.1-42".
        String fullVersion = String.format("%s-%s", version, packageInfo.versionCode);
        apiClient = new DiggApiClient(ClientPlatform.ANDROID, version, fullVersion,
                false, installId);
        apiClient.setUserId(SessionStore.getStoredValue(application));
        apiClient.setAccessToken(SessionStore.getSavedToken(application));
        // A credential already persisted in this preferences file selects the session store.
        // Otherwise the token store is used.
        if (PersistentCredential.hasStoredCredential(preferences)) {
            apiClient.createSessionStore(preferences);
        } else {
            apiClient.createTokenStore(preferences);
        }
    }
    
    public void resetApi(Application application) {
        // The old credential is closed before the token store is created over the same preferences
        // file.
        apiClient.closeCredential();
        final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
        apiClient.createTokenStore(preferences);
    }
    
    private String loadInstallId(SharedPreferences preferences) {
        return preferences.getString("hs8sdhshdjshaja8ashj3hj8dsshfhjahd", null);
    }
    
    private void saveInstallId(SharedPreferences preferences, String installId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("hs8sdhshdjshaja8ashj3hj8dsshfhjahd", installId);
        editor.commit();
    }
    
    /**
     * Fetches the user and mirrors it into preferences so loadUser can rebuild it later. Returns
     * null if the request fails with an ApiException.
     */
    public User syncUser(DiggApplication application) {
        User user = null;
        ApiRequest<UserResponse> request = apiClient.fetchUser();
        String sessionId = null;
        try {
            UserResponse response = request.execute();
            user = response.getData();
            SharedPreferences sp = application.getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
            // The first boolean is the marker loadUser checks before rebuilding. A missing linked
            // service serializes as JSON "null", which fromJson reads back as null.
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
            sessionId = getSessionId();
            // The id is saved before the null check below, so the stored token always follows the
            // current id.
            SessionStore.saveToken(application, sessionId);
            // Subscriptions, saved stories and pending views are only synced when there is a
            // session id. Saved stories are synced before pending views are flushed.
            if (sessionId != null) {
                syncSubscriptions();
                try {
                    syncSavedStories();
                    flushPending();
                } catch (Exception ex) {
                    throw ex;
                }
            }
        } catch (ApiException e) {
            // Only a deleted-account status forces a local logout. Any ApiException still reaches
            // the listener notification below. Other exceptions propagate and skip it.
            ApiStatusException ex = findCause(e, ApiStatusException.class);
            if (ex != null && ex.getStatus() == ApiStatus.STATUS_USER_DELETED_ACCOUNT) {
                logout(application);
            }
            sessionId = getSessionId();
        }
        application.getSessionStore().notifyListeners(false, sessionId);
        return user;
    }
    
    /**
     * Walks the cause chain and returns the first throwable that is an instance of type,
     * subclasses included. Returns null when there is no match or ex is null.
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
        Collection<FolderSubscriptions> folders = data.getSubscriptions().values();
        String sessionId = request.getUserId();
        // All cached subscriptions for the user id carried by the request are replaced. Unread
        // counts are then recomputed.
        cache.replaceSubscriptions(sessionId,
                new ArrayList<FolderSubscriptions>(folders));
        cache.refreshAllUnreadCount(sessionId);
    }
    
    public String fetchTopPage() {
        ApiRequest<ContentResponse> request = apiClient.getNewsTop();
        ContentResponse response = request.execute();
        recordFeedResponse("oblato.com/top", request, response);
        return response.getData().getNextPosition();
    }
    
    public void syncSavedStories() {
        Map<String, Long> timestampMap = cache.getSavedTimestamps();
        // With no locally saved stories, no request is sent. Otherwise the cached saved list is
        // cleared and refilled from the response.
        if (!timestampMap.isEmpty()) {
            ApiRequest<ContentResponse> request = apiClient.getSaved(false,
                    timestampMap.keySet(), timestampMap.values(),
                    null, timestampMap.keySet(), null);
            ContentResponse response = request.execute();
            cache.clearSavedStories();
            recordFeedResponse("oblato.com/saved", request, response);
        }
    }
    
    public void flushPending() {
        for (String contentId : cache.getReadContentIds()) {
            ApiRequest<?> req = apiClient.recordView(contentId, null);
            req.execute();
        }
        // Reached only after every view request succeeds. If one throws, all ids stay queued,
        // including those already sent.
        cache.clearReadStories();
    }
    
    private void recordFeedResponse(String viewName, ApiRequest<?> request,
            ContentResponse response) {
        ContentResponseData data = response.getData();
        storeFeedStories(viewName, request, data.getFeed());
    }
    
    private void storeFeedStories(String viewName, ApiRequest<?> request,
            List<Story> stories) {
        // An empty page stores nothing and leaves the feed timestamp untouched.
        if (!stories.isEmpty()) {
            boolean isTop = (request.getMethod() == ApiMethod.newsTop);
            Double position = request.getParam(ApiRequest.position);
            // A request without a position parameter counts as the first page.
            if (position == null) {
                position = 0.0;
            }
            long timestampMillis = cache.getLastFeedUpdate(viewName);
            // The feed timestamp is refreshed only for the first page of feeds other than top, and
            // only when the last story in the response is not already cached.
            boolean shouldUpdateTimestamp = (position == 0.0) && !isTop;
            String topId = stories.get(stories.size() - 1).getContent().getContentId();
            if (shouldUpdateTimestamp && !cache.isStoryInFeed(topId, viewName)) {
                // The stored value is in seconds: 12_345_678 ms becomes 12_345.
                timestampMillis = System.currentTimeMillis() / 1000;
                cache.updateFeedLastUpdate(viewName, timestampMillis);
            }
            // Stories for the top view are saved in reverse of response order. topId was taken
            // before the reversal.
            if (viewName.equals("oblato.com/top")) {
                List<Story> reversed = new LinkedList<Story>(stories);
                Collections.reverse(reversed);
                stories = reversed;
            }
            cache.saveFeedStories(stories, viewName, timestampMillis);
        }
    }
    
    public void deleteOldestStories() {
        cache.purgeOldStories();
    }
    
    public void deleteFeeds(List<String> removedFeeds,
            List<String> removedFolders) throws ApiException {
        // Feeds and folders are removed in separate requests.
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
        // Cached feed stories are cleared and subscriptions resynced even when both lists are null
        // or empty.
        cache.clearFeedStories();
        syncSubscriptions();
    }
    
    public com.commonsware.cwac.loaderex.SQLiteCursorLoader createFeedsLoader(Context context,
            String endpoint, boolean save) {
        return cache.createFeedsLoader(context, endpoint, save);
    }
    
    public Feed loadStartFeed() {
        return cache.getUserDiggsFeed(getSessionId());
    }
    
    public Cursor searchStories(String sortColumn, String timeframe, boolean includeRead) {
        return cache.queryFeeds(sortColumn, timeframe, includeRead);
    }
    
    @Deprecated
    public void loadLocal() {
        cache.insertDefaultFeeds();
    }
    
    public void applySettings(UserSettings settings, DiggApplication application) {
        apiClient.updateSettings(settings).execute();
        // Settings are processed only after the server has accepted the update.
        processSettings(settings, application);
    }
    
    public void unlinkServices(AuthServices services, DiggApplication application) {
        ApiRequest<DiggResponse> request = apiClient.unlinkService(services);
        request.execute();
        processSettings((UserSettings) request.getValue(), application);
    }

    private void processSettings(UserSettings settings, DiggApplication application) {
        // Settings that name at least one service to unlink trigger a full logout, or a user
        // resync if still logged in. Otherwise they are applied to the loaded user and listeners
        // are notified.
        if (settings != null && settings.getServicesToUnlink() != null
                && settings.getServicesToUnlink().iterator().hasNext()) {
            if (!isLoggedIn(application)) {
                logout(application);
            } else {
                syncUser(application);
            }
        } else {
            User u = loadUser(application);
            if (u != null) {
                u.setUserSettings(settings);
            }
            application.getSessionStore().notifyListeners(true, u != null ? u.getUserId() : null);
        }
    }

    public void setSessionToken(String token) {
        apiClient.setAccessToken(token);
    }
    
    public void unsubscribeFolder(final String email) throws ApiException {
        apiClient.sendDailyDiggEmail(email).execute();
    }
    
    public void saveInstapaperToken(final String username, final String password, final String mailId) throws ApiException {
        apiClient.authInstapaper(username, password, mailId).execute();
    }
    
    public void saveReadabilityToken(final String mailId, final String username, final String password) throws ApiException {
        apiClient.authReadability(mailId, username, password).execute();
    }
    
    public void savePocketToken(final String requestTokenKey, final String loginMailId) throws ApiException {
        apiClient.authPocket(requestTokenKey, loginMailId).execute();
    }
    
    /**
     * Prefers the in-memory user. It rebuilds one from preferences only when syncUser's marker is
     * set. logout clears that file, so afterwards this returns null.
     */
    public User loadUser(Application application) {
        User user = apiClient.getUser();
        SharedPreferences sp = application.getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
        if (user == null && sp.getBoolean("xkutnehod7450yrboijgu0pyfrediuoetiueo98", false)) {
            user = new User();
            user.setShowOnlyUnread(sp.getBoolean("pref_key_digg_reader_show_only_unread", false));
            // Defaults when nothing is stored: show only unread is false, and show unread counts
            // is true.
            user.setShow_unread_count(sp.getBoolean("pref_key_digg_reader_show_unread_counts", true));
            user.setName(sp.getString("otuboetadhul98302945gyraduone", null));
            user.setGoogle(new Gson().fromJson(sp.getString("xbuxf3764906flehoxqkey369euduburo87f4dp9u7jd", null), GoogleUser.class));
            user.setTwitter(new Gson().fromJson(sp.getString("gUmDfIRLEhOPSFRH", null), TwitterUser.class));
            user.setFacebook(new Gson().fromJson(sp.getString("lQs8bJLqkMnpFT", null), FacebookUser.class));
            user.setInstapaper(new Gson().fromJson(sp.getString("NrC2uiV5Fbck", null), InstapaperUser.class));
            user.setPocket(new Gson().fromJson(sp.getString("uRjfDoiI6BHv", null), PocketUser.class));
            user.setReadability(new Gson().fromJson(sp.getString("C9XEBwLRECpep3", null), ReadabilityUser.class));
            apiClient.setUser(user);
            apiClient.setUserId(SessionStore.getStoredValue(application));
        }
        return user;
    }
    
    public String getSessionId() {
        return apiClient.getUserId();
    }

    /**
     * The user id whose feed list the drawer shows; null before sign-in (the default feeds).
     */
    public String getHomeFeed() {
        return getSessionId();
    }

    /**
     * The user id whose stored feeds searchStories reads.
     */
    public String getDatabase() {
        return getSessionId();
    }

    /**
     * Only a signed-in user has subscriptions to sync; otherwise loadLocal fills the drawer.
     */
    public boolean shouldSync(DiggApplication application) {
        return isLoggedIn(application);
    }

    public void sync() throws ApiException {
        syncSubscriptions();
    }
    
    /**
     * May rebuild and install the user from preferences as a side effect.
     */
    public boolean isLoggedIn(DiggApplication application) {
        User user = loadUser(application);
        return (user != null && user.isLoggedIn());
    }
    
    public void persistSession(DiggApplication application) {
        String sessionId = getSessionId();
        // A null id never overwrites the saved token.
        if (sessionId != null) {
            SessionStore.saveToken(application, sessionId);
        }
    }
    
    /**
     * Clears the in-memory user, cached read-later and dugg flags, web cookies, the whole profile
     * preferences file (the marker included) and the saved session token.
     */
    public void logout(DiggApplication application) {
        cache.clearReadLater();
        cache.clearDugg();
        // On older Android releases CookieSyncManager must exist before CookieManager is used.
        CookieSyncManager.createInstance(application);
        CookieManager.getInstance().removeAllCookie();
        SharedPreferences sp = application.getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        // After the file is cleared, so a loadUser on another thread cannot rebuild the user from it.
        apiClient.clearUser();
        SessionStore.clearToken(application);
    }
    

    public void saveItem(DiggApplication application, String contentId, String location) throws ApiException {
        // The server records the view before the story is marked read locally.
        ApiRequest<?> req = apiClient.recordView(contentId, location);
        req.execute();
        cache.markStoryRead(contentId, location);
        // Unread counts are recomputed only for a logged-in user.
        if (isLoggedIn(application)) {
            cache.refreshAllUnreadCount(getSessionId());
        }
    }
    
    public void updateItemState(DiggApplication application, String folder, String location) {
        cache.markStoryReadAndRecord(folder, location);
        if (isLoggedIn(application)) {
            cache.refreshAllUnreadCount(getSessionId());
        }
    }
    
    public void removeItem(DiggApplication application, String location) {
        cache.markFeedStoriesRead(location);
        if (isLoggedIn(application)) {
            cache.refreshAllUnreadCount(getSessionId());
        }
    }
    
    public Cursor getStoriesCursor() {
        return cache.querySavedStories();
    }
    
    public Cursor getSubscriptionsCursor() {
        return cache.queryDuggStories();
    }
    
    public Cursor getFolderCursor(String sortColumn, boolean includeRead) {
        return cache.queryFeedStories(sortColumn, includeRead);
    }
    
    public void markUnread(String contentId) throws ApiException {
        apiClient.deleteDigg(contentId).execute();
        cache.markStoryDugg(contentId, false);
    }
    
    public void markRead(String contentId, String title) throws ApiException {
        apiClient.submitDigg(contentId, title).execute();
        cache.markStoryDugg(contentId, true);
    }

    public void markFeedReadAt(String feedUrl, long timestamp) throws ApiException {
        apiClient.archiveSaved(feedUrl, timestamp).execute();
        cache.markStoryReadLater(feedUrl, false);
    }
    
    public void markFeedReadUpTo(String feedUrl, long timestamp, String serviceId) throws ApiException {
        apiClient.addSaved(feedUrl, timestamp, serviceId).execute();
        cache.markStoryReadLater(feedUrl, true);
    }
    
    public void setItemFlag(String contentId, boolean isRead, long timestamp) {
        cache.setStorySaved(contentId, isRead, timestamp);
    }
    
    @Deprecated
    public void registerService(String contentId, ServiceType serviceType) {
        cache.addBookmark(contentId, serviceType);
    }
    
    public Loader<Cursor> loadCursor(Context context, String endpoint, boolean fromSubscriptions) {
        return cache.createFeedStoriesLoader(context, endpoint, fromSubscriptions);
    }
    
    public long getLastUpdate(String endpoint) {
        return cache.getLatestFeedStoryDate(endpoint);
    }
    
    public void subscribeFeed(DiggApplication application, String title,
            String feedUrl, long timestamp) throws ApiException {
        apiClient.markAsRead(title, feedUrl, timestamp).execute();
        // The cache key is the title when present, otherwise the feed URL. A logged-out user
        // passes a null session id.
        String endpoint = (title != null ? title : feedUrl);
        String sessionId = isLoggedIn(application) ? getSessionId() : null;
        cache.markFeedRead(endpoint, sessionId);
    }
    
    public void authenticateGoogle(DiggApplication application, String idValue,
            String accessToken, String refreshToken, String name,
            String expiry) {
        // An invalid credential is closed and replaced by a new session store that logs in
        // directly. Otherwise the auth request runs on the existing one. Both paths end in
        // syncUser.
        if (!apiClient.isCredentialValid()) {
            apiClient.closeCredential();
            final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
            apiClient.createSessionStore(preferences).setCredentials("google", idValue,
                    refreshToken == null ? idValue : refreshToken);
        } else {
            apiClient.authGoogle(idValue, accessToken, refreshToken, name, expiry).execute();
        }
        syncUser(application);
    }
    
    public void authenticateFacebook(String idValue, String accessToken, DiggApplication application) {
        if (!apiClient.isCredentialValid()) {
            apiClient.closeCredential();
            final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
            apiClient.createSessionStore(preferences).setCredentials("facebook", idValue, idValue);
        } else {
            apiClient.authFacebook(idValue, accessToken).execute();
        }
        syncUser(application);
    }
    
    public void saveTwitterAccount(String idValue, String screenName,
            String verifier, String oauthToken, DiggApplication application) {
        if (!apiClient.isCredentialValid()) {
            apiClient.closeCredential();
            final SharedPreferences preferences = application.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE);
            apiClient.createSessionStore(preferences).setCredentials("twitter", idValue, screenName);
        } else {
            apiClient.authTwitter(idValue, screenName, verifier, oauthToken).execute();
        }
        syncUser(application);
    }
    
    public void refreshSettings(DiggApplication application) {
        // Issues apiClient.deleteAccount() and processes the settings it returns, which may log
        // the user out.
        ApiRequest<DiggResponse> request = apiClient.deleteAccount();
        request.execute();
        processSettings((UserSettings) request.getValue(), application);
    }

    public Loader<Cursor> createDiggsLoader(Context context) {
        return cache.createDuggStoriesLoader(context);
    }

    public String fetchDiggs(Page page) {
        ApiRequest<ContentResponse> request = apiClient.getDiggs(page);
        ContentResponse response = request.execute();
        recordFeedResponse("oblato.com/diggs", request, response);
        return response.getData().getNextPosition();
    }

    public Loader<Cursor> loadFoldersCursor(Context context) {
        return cache.createSavedStoriesLoader(context);
    }

    public Map<String, Long> getPendingCounts() {
        return cache.getSavedTimestamps();
    }

    public String fetchSavedPage(boolean refresh, Iterable<String> contentIds,
            Iterable<Long> timestamps, Iterable<String> locations,
            Iterable<String> fingerprints, Page page) {
        ApiRequest<ContentResponse> request = apiClient.getSaved(refresh, contentIds,
                timestamps, locations, fingerprints, page);
        ContentResponse response = request.execute();
        // The cached saved list is cleared on every page, later pages included, before the
        // response is recorded.
        cache.clearSavedStories();
        recordFeedResponse("oblato.com/saved", request, response);
        return response.getData().getNextPosition();
    }

    public String search(String keyword, boolean isFiltered, Page page) {
        ApiRequest<ContentResponse> request = apiClient.search(keyword, isFiltered, page);
        ContentResponse response = request.execute();
        // The raw keyword is part of the view name, so each keyword is cached under its own view.
        recordFeedResponse("oblato.com/search?" + keyword, request, response);
        return response.getData().getNextPosition();
    }

    public String fetchReaderFeed(ReaderFeedParams feedParams, boolean isFiltered) {
        ApiRequest<ReaderFeedResponse> request = apiClient.readerFeed(feedParams, isFiltered);
        ReaderFeedResponse response = request.execute();
        ReaderFeedResponseData data = response.getData();
        List<Story> stories = data.getFeed();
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
        String sessionId = getSessionId();
        // Only the first folder in the response is considered. The root label is never saved as a
        // folder, but hidden flags are cleared whenever any folder is present.
        if (subscription.getFolders() != null && !subscription.getFolders().isEmpty()) {
            String folderName = ((Folder) subscription.getFolders().get(0)).getLabel();
            if (!folderName.equals("oblato.com/root")) {
                FolderSubscriptions FolderSubscriptions = new FolderSubscriptions();
                FolderSubscriptions.setName(folderName);
                FolderSubscriptions.setUnread(0);
                FolderSubscriptions.setView(subscription.getView());
                cache.saveFolder(FolderSubscriptions, sessionId);
            }
            cache.clearHiddenFlags(sessionId);
        }
        cache.saveSubscription(subscription, sessionId);
    }

    /**
     * Sends one request per subscription. If one throws, the import stops and earlier
     * subscriptions stay saved.
     */
    public void importSubscriptions(List<Subscription> list, String folder) throws ApiException {
        String sessionId = getSessionId();
        boolean isFirst = true;
        for (Subscription sub : list) {
            SubscriptionResponse response = apiClient.addSubscription(
                    sub.getFeedUrl(), folder,
                    sub.getHtmlUrl(), sub.getTitle()).execute();
            Subscription subscription = response.getData();
            // A folder row is saved only from the first response that lists folders. isFirst stays
            // true until such a response arrives.
            if (isFirst && subscription.getFolders() != null && !subscription.getFolders().isEmpty()) {
                String folderName = ((Folder) subscription.getFolders().get(0)).getLabel();
                if (!folderName.equals("oblato.com/root")) {
                    FolderSubscriptions FolderSubscriptions = new FolderSubscriptions();
                    FolderSubscriptions.setName(folderName);
                    FolderSubscriptions.setUnread(0);
                    FolderSubscriptions.setView(subscription.getView());
                    cache.saveFolderQuietly(FolderSubscriptions, sessionId);
                }
                isFirst = false;
            }
            cache.saveSubscriptionQuietly(subscription, sessionId);
            try {
                // A 100 ms pause separates consecutive add requests.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Skip to next
            }
        }
    }

    public List<String> getFolderFeeds(String folderId) {
        return cache.getFeedUrls(folderId);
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
