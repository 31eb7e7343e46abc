// Part of the local stand-in for the app's API server (DiggApiClient's {host}/v3/... endpoints and
// its OAuth token server): the users, their tokens and their state (linked services, settings,
// subscriptions, diggs, saved and read stories), and what each endpoint answers from that state
// and the catalog loaded from the data file. JSON field names follow com.oblato.api.model.
package stubs.server;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ApiState {

    static final String ROOT = "oblato.com/root";
    static final long TOKEN_LIFETIME = 3600L;
    private static final int STATUS_USER_NOT_FOUND = 1;
    private static final int STATUS_USER_DELETED_ACCOUNT = 2;
    private static final int STATUS_FEED_NOT_FOUND = 10;

    /** A reply: the JSON body to send, or a bare HTTP status when json is null. */
    static final class Reply {
        final int status;
        final Map<String, Object> json;

        Reply(int status, Map<String, Object> json) {
            this.status = status;
            this.json = json;
        }
    }

    static final class Token {
        String userId;
        String scope;
        long expiresAt;
    }

    static final class UserRecord {
        String id;
        String name;
        boolean deleted;
        String email;
        boolean emailSubscriber;
        boolean fbEnableOg;
        boolean diggsPublic;
        boolean savesPublic;
        boolean autoSave;
        boolean showUnreadCounts = true;
        boolean showOnlyUnreadFeeds;
        boolean diggDeeperEnabled;
        /** Service name (facebook, google, twitter, pocket, instapaper, readability) to its fields. */
        final Map<String, Map<String, Object>> services = new LinkedHashMap<>();
        /** Folder name to the feed urls in it; ROOT holds the top-level feeds. */
        final Map<String, List<String>> folders = new LinkedHashMap<>();
        final Map<String, Long> dugg = new LinkedHashMap<>();
        final Map<String, Long> saved = new LinkedHashMap<>();
        final Set<String> read = new HashSet<>();
    }

    private final ServerData data;
    private final FriendServices services;
    private static final SecureRandom random = new SecureRandom();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, UserRecord> users = new LinkedHashMap<>();
    /** "login_type:identity" to user id. */
    private final Map<String, String> identities = new HashMap<>();
    final Map<String, Integer> views = new HashMap<>();
    final List<String> dailyDiggEmails = new ArrayList<>();

    ApiState(ServerData data, FriendServices services) {
        this.data = data;
        this.services = services;
    }

    // ---- token server ----

    synchronized Reply token(Map<String, List<String>> form) {
        String grant = first(form, "grant_type");
        // Only checks that client_id and client_secret are present and not blank, so any pair of
        // values is accepted; an OAuth 2 token server authenticates the client and answers 401
        // invalid_client for an unknown client or a wrong secret as well.
        if (empty(first(form, "client_id")) || empty(first(form, "client_secret"))) {
            return tokenError(HttpURLConnection.HTTP_UNAUTHORIZED, "invalid_client");
        }
        String userId;
        String scope = first(form, "scope");
        if ("client_credentials".equals(grant)) {
            userId = null;
        } else if ("password".equals(grant)) {
            String type = first(form, "login_type");
            String username = first(form, "username");
            if (!("facebook".equals(type) || "google".equals(type) || "twitter".equals(type))) {
                return tokenError(HttpURLConnection.HTTP_BAD_REQUEST, "invalid_request");
            }
            // For facebook and google the password is only checked for being non-blank and is
            // never compared with anything, so any non-blank value signs in; an OAuth 2 password
            // grant validates the resource owner's credentials and answers invalid_grant when they
            // do not match. Only twitter is checked here, through the screen-name lookup below.
            if (empty(username) || empty(first(form, "password"))) {
                return tokenError(HttpURLConnection.HTTP_BAD_REQUEST, "invalid_grant");
            }
            // A Twitter sign-in sends the access token and secret that the Twitter stand-in granted.
            String screenName = services.twitterScreenName(username, first(form, "password"));
            if ("twitter".equals(type) && screenName == null) {
                return tokenError(HttpURLConnection.HTTP_BAD_REQUEST, "invalid_grant");
            }
            UserRecord user = userForIdentity(type, username);
            if (!user.services.containsKey(type)) {
                Map<String, Object> fields = new LinkedHashMap<>();
                if (screenName != null) {
                    fields.put("name", screenName);
                    user.name = user.name == null ? screenName : user.name;
                }
                user.services.put(type, fields);
            }
            userId = user.id;
        } else if ("refresh_token".equals(grant)) {
            userId = refreshTokens.get(first(form, "refresh_token"));
            if (userId == null) {
                return tokenError(HttpURLConnection.HTTP_BAD_REQUEST, "invalid_grant");
            }
        } else {
            return tokenError(HttpURLConnection.HTTP_BAD_REQUEST, "unsupported_grant_type");
        }
        Token token = new Token();
        token.userId = userId;
        token.scope = scope;
        token.expiresAt = now() + TOKEN_LIFETIME;
        String accessToken = newToken();
        tokens.put(accessToken, token);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("access_token", accessToken);
        json.put("token_type", "Bearer");
        json.put("expires_in", TOKEN_LIFETIME);
        if (userId != null) {
            String refresh = "refresh_token".equals(grant) ? first(form, "refresh_token") : newToken();
            refreshTokens.put(refresh, userId);
            json.put("refresh_token", refresh);
        }
        if (scope != null) {
            json.put("scope", scope);
        }
        return new Reply(HttpURLConnection.HTTP_OK, json);
    }

    private static Reply tokenError(int status, String error) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error", error);
        return new Reply(status, json);
    }

    /** The token named by an "Authorization: Bearer ..." header, or null when unknown or expired. */
    synchronized Token tokenFor(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        Token token = tokens.get(authorization.substring(7).trim());
        return token != null && token.expiresAt > now() ? token : null;
    }

    // ---- API ----

    synchronized Reply api(String path, Token token, Map<String, List<String>> p) {
        UserRecord user = token.userId == null ? null : users.get(token.userId);
        if (path.startsWith("user/auth/")) {
            return userAuth(path.substring("user/auth/".length()), user, p);
        }
        switch (path) {
            case "news/top":
                // Top stories carry their text unless the client asks otherwise.
                return feedReply(page(rankByDiggs(new ArrayList<>(data.storiesById.values())), p), user, null, bool(p, "full_text", true));
            case "search":
                return search(user, p);
            case "discovery/list":
                return discoveryList();
            case "subscription/fetch":
                return subscriptionFetch(first(p, "url"));
            case "analytics/view":
                return analyticsView(user, p);
            case "dailydiggemail":
                return dailyDiggEmail(first(p, "email"));
            case "reader/feed":
                return readerFeed(user, p);
            default:
                break;
        }
        if (user == null) {
            return fail("Sign in first", STATUS_USER_NOT_FOUND);
        }
        if (user.deleted) {
            return fail("This account has been deleted", STATUS_USER_DELETED_ACCOUNT);
        }
        switch (path) {
            case "user/show":
                return ok(userJson(user));
            case "user/settings":
                return userSettings(user, p);
            case "subscription/add":
                return subscriptionAdd(user, p);
            case "subscription/delete":
                return subscriptionDelete(user, p);
            case "subscription/list":
                return subscriptionList(user);
            case "reader/markasread":
                return markAsRead(user, p);
            case "digg/submit":
                return diggSubmit(user, p, true);
            case "digg/delete":
                return diggSubmit(user, p, false);
            case "diggs":
                return feedReply(page(byDate(user.dugg), p), user, "diggs", false);
            case "saved/add":
                return savedChange(user, p, true);
            case "saved/archive":
                return savedChange(user, p, false);
            case "saved":
                return saved(user, p);
            default:
                return new Reply(HttpURLConnection.HTTP_NOT_FOUND, null);
        }
    }

    private Reply userAuth(String service, UserRecord user, Map<String, List<String>> p) {
        Map<String, Object> fields = new LinkedHashMap<>();
        String identity;
        switch (service) {
            case "facebook":
                identity = require(p, "access_token");
                break;
            case "twitter":
                identity = require(p, "twitter_user_id");
                if (services.twitterScreenName(require(p, "oauth_token"), require(p, "oauth_token_secret")) == null) {
                    return fail("The Twitter token is not valid", 0);
                }
                fields.put("name", require(p, "screen_name"));
                break;
            case "google":
                identity = require(p, "google_uid");
                require(p, "access_token");
                fields.put("name", require(p, "google_username"));
                break;
            case "pocket":
                identity = null;
                fields.put("token", require(p, "token"));
                fields.put("username", require(p, "username"));
                break;
            case "instapaper":
            case "readability":
                identity = null;
                fields.put("token", require(p, "token"));
                fields.put("secret", require(p, "secret"));
                fields.put("username", require(p, "username"));
                break;
            default:
                return new Reply(HttpURLConnection.HTTP_NOT_FOUND, null);
        }
        if (identity == null && (user == null || user.deleted)) {
            return fail("Sign in first", STATUS_USER_NOT_FOUND);
        }
        if (user == null || user.deleted) {
            user = userForIdentity(service, identity);
        } else if (identity != null) {
            identities.put(service + ":" + identity, user.id);
        }
        user.services.put(service, fields);
        if (user.name == null && fields.containsKey("name")) {
            user.name = (String) fields.get("name");
        }
        return ok(userJson(user));
    }

    private Reply userSettings(UserRecord user, Map<String, List<String>> p) {
        String email = first(p, "email");
        if (email != null && !validEmail(email)) {
            return fail("Please use a valid email address", -1);
        }
        if (email != null) {
            user.email = email;
        }
        user.fbEnableOg = bool(p, "fb_enable_og", user.fbEnableOg);
        user.diggsPublic = bool(p, "diggs_public", user.diggsPublic);
        user.savesPublic = bool(p, "saves_public", user.savesPublic);
        user.emailSubscriber = bool(p, "email_subscriber", user.emailSubscriber);
        user.autoSave = bool(p, "auto_save", user.autoSave);
        user.showUnreadCounts = bool(p, "show_unread_counts", user.showUnreadCounts);
        user.showOnlyUnreadFeeds = bool(p, "show_only_unread_feeds", user.showOnlyUnreadFeeds);
        user.diggDeeperEnabled = bool(p, "digg_deeper_enabled", user.diggDeeperEnabled);
        for (String service : new ArrayList<>(user.services.keySet())) {
            if (bool(p, "unlink_" + service, false)) {
                user.services.remove(service);
                identities.entrySet().removeIf(e -> e.getKey().startsWith(service + ":") && e.getValue().equals(user.id));
            }
        }
        if (bool(p, "delete_account", false)) {
            user.deleted = true;
            identities.values().removeIf(id -> id.equals(user.id));
        }
        return ok(null);
    }

    private Reply subscriptionAdd(UserRecord user, Map<String, List<String>> p) {
        String feedUrl = require(p, "feed_url");
        ServerData.Source source = data.sourceByFeedUrl(feedUrl);
        if (source == null) {
            return fail("Feed not found: " + feedUrl, STATUS_FEED_NOT_FOUND);
        }
        String folder = empty(first(p, "folder")) ? ROOT : first(p, "folder");
        List<String> feeds = user.folders.computeIfAbsent(folder, k -> new ArrayList<>());
        if (!feeds.contains(source.feedUrl)) {
            feeds.add(source.feedUrl);
        }
        return ok(subscriptionJson(user, source.feedUrl, source.htmlUrl, source.title, source.icon,
                streamUnread(user, source.stories), folder));
    }

    private Reply subscriptionDelete(UserRecord user, Map<String, List<String>> p) {
        List<String> feedUrls = all(p, "feed_url");
        List<String> folders = all(p, "folder");
        if (feedUrls.isEmpty() && folders.isEmpty()) {
            return fail("Name a feed_url or a folder", 0);
        }
        for (String folder : folders) {
            if (user.folders.remove(folder) == null) {
                return fail("No such folder: " + folder, 0);
            }
        }
        for (String feedUrl : feedUrls) {
            boolean removed = false;
            for (List<String> feeds : user.folders.values()) {
                removed |= feeds.removeIf(f -> ServerData.normalize(f).equals(ServerData.normalize(feedUrl)));
            }
            if (!removed) {
                return fail("Not subscribed: " + feedUrl, STATUS_FEED_NOT_FOUND);
            }
        }
        return ok(null);
    }

    private Reply subscriptionList(UserRecord user) {
        Map<String, Object> subscriptions = new LinkedHashMap<>();
        List<Map<String, Object>> rootSubs = new ArrayList<>();
        String base = "http://oblato.com/user/" + user.id + "/";
        String[][] system = {{"all.rss", "All"}, {"items/popular.rss", "Popular"}, {"diggs.rss", "Diggs"}, {"saved.rss", "Saved"}};
        for (String[] feed : system) {
            // Popular, Diggs and Saved report no unread count: the app sums the top-level rows into All.
            int unread = feed[0].equals("all.rss") ? streamUnread(user, stream(user, base + feed[0])) : 0;
            rootSubs.add(subscriptionJson(user, base + feed[0], "http://oblato.com/", feed[1], null, unread, ROOT));
        }
        Set<String> folderNames = new LinkedHashSet<>();
        folderNames.add(ROOT);
        folderNames.addAll(user.folders.keySet());
        for (String folder : folderNames) {
            List<Map<String, Object>> subs = folder.equals(ROOT) ? rootSubs : new ArrayList<Map<String, Object>>();
            StringBuilder sortOrder = new StringBuilder();
            int unread = 0;
            for (String feedUrl : user.folders.getOrDefault(folder, Collections.<String>emptyList())) {
                ServerData.Source source = data.sourceByFeedUrl(feedUrl);
                int count = streamUnread(user, source.stories);
                Map<String, Object> sub = subscriptionJson(user, source.feedUrl, source.htmlUrl, source.title, source.icon, count, folder);
                subs.add(sub);
                // The order lists the user's own feeds; all, popular, diggs and saved keep their own places.
                sortOrder.append(sub.get("subscription_id"));
                unread += count;
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", md5("folder:" + folder));
            json.put("subs", subs);
            json.put("sort_order", sortOrder.toString());
            json.put("unread", unread);
            subscriptions.put(folder, json);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("subscriptions", subscriptions);
        return ok(d);
    }

    private Reply discoveryList() {
        Map<String, Object> categories = new LinkedHashMap<>();
        for (Map.Entry<String, List<ServerData.Source>> category : data.categories.entrySet()) {
            List<Map<String, Object>> subs = new ArrayList<>();
            StringBuilder sortOrder = new StringBuilder();
            for (ServerData.Source source : category.getValue()) {
                Map<String, Object> sub = subscriptionJson(null, source.feedUrl, source.htmlUrl, source.title, source.icon, 0, category.getKey());
                sortOrder.append(sub.get("subscription_id"));
                subs.add(sub);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", md5("category:" + category.getKey()));
            json.put("name", category.getKey());
            json.put("subs", subs);
            json.put("sort_order", sortOrder.toString());
            categories.put(category.getKey(), json);
        }
        return ok(categories);
    }

    private Reply subscriptionFetch(String url) {
        String key = ServerData.normalize(url);
        if (key.isEmpty()) {
            return fail("Argument cannot be empty: url", 0);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (ServerData.Source source : data.sources) {
            if (ServerData.normalize(source.feedUrl).contains(key) || ServerData.normalize(source.htmlUrl).contains(key)
                    || ServerData.normalize(source.domain).contains(key) || key.startsWith(ServerData.normalize(source.domain) + "/")) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("feed_domain", source.domain);
                json.put("title", source.title);
                json.put("feed_url", source.feedUrl);
                json.put("html_url", source.htmlUrl);
                found.add(json);
            }
        }
        return ok(found);
    }

    private Reply search(UserRecord user, Map<String, List<String>> p) {
        String query = require(p, "query").toLowerCase(Locale.ROOT);
        final Map<ServerData.StoryRecord, Integer> hits = new HashMap<>();
        for (ServerData.StoryRecord story : data.storiesById.values()) {
            String text = ((story.title == null ? "" : story.title) + " " + (story.description == null ? "" : story.description))
                    .toLowerCase(Locale.ROOT);
            Set<String> words = new HashSet<>(words(text));
            int matched = 0;
            for (String word : words(query)) {
                if (words.contains(word)) {
                    matched++;
                }
            }
            if (matched > 0) {
                hits.put(story, matched);
            }
        }
        List<ServerData.StoryRecord> found = rankByDiggs(new ArrayList<>(hits.keySet()));
        found.sort(Comparator.comparing((ServerData.StoryRecord s) -> hits.get(s)).reversed());
        return feedReply(page(found, p), user, null, bool(p, "full_text"));
    }

    private Reply readerFeed(UserRecord user, Map<String, List<String>> p) {
        List<ServerData.StoryRecord> stories;
        String kind = null;
        if (bool(p, "saved") || bool(p, "diggs")) {
            if (user == null) {
                return fail("Sign in first", STATUS_USER_NOT_FOUND);
            }
            kind = bool(p, "saved") ? "saved" : "diggs";
            stories = byDate(bool(p, "saved") ? user.saved : user.dugg);
        } else if (first(p, "folder") != null) {
            if (user == null || !user.folders.containsKey(first(p, "folder"))) {
                return fail("Folder not found: " + first(p, "folder"), STATUS_FEED_NOT_FOUND);
            }
            stories = new ArrayList<>();
            for (String feedUrl : user.folders.get(first(p, "folder"))) {
                stories.addAll(data.sourceByFeedUrl(feedUrl).stories);
            }
        } else if (first(p, "feed_url") != null) {
            String feedUrl = first(p, "feed_url");
            stories = stream(user, feedUrl);
            if (stories == null) {
                return fail("Feed not found: " + feedUrl, STATUS_FEED_NOT_FOUND);
            }
            kind = feedUrl.endsWith("/saved.rss") ? "saved" : feedUrl.endsWith("/diggs.rss") ? "diggs" : null;
        } else {
            return fail("Tag not found: " + first(p, "tag"), STATUS_FEED_NOT_FOUND);
        }
        if ("unread".equals(first(p, "show")) && user != null) {
            stories.removeIf(s -> user.read.contains(s.id));
        }
        String sort = first(p, "sortby");
        if (kind == null || sort != null) {
            if ("oldest".equals(sort)) {
                stories.sort(Comparator.comparingLong((ServerData.StoryRecord s) -> s.date));
            } else if ("popular".equals(sort) || "diggs".equals(sort)) {
                stories = rankByDiggs(stories);
            } else {
                stories.sort(Comparator.comparingLong((ServerData.StoryRecord s) -> s.date).reversed());
            }
        }
        return feedReply(page(stories, p), user, kind, bool(p, "full_text"));
    }

    /**
     * The stories behind a feed url: one of the user's all, popular, diggs or saved feeds, or a
     * source of the catalog. Null when the url names none of these.
     */
    private List<ServerData.StoryRecord> stream(UserRecord user, String feedUrl) {
        String userBase = user == null ? null : "oblato.com/user/" + user.id + "/";
        String key = ServerData.normalize(feedUrl);
        if (userBase != null && key.equals(userBase + "all.rss")) {
            List<ServerData.StoryRecord> stories = new ArrayList<>();
            for (List<String> feeds : user.folders.values()) {
                for (String url : feeds) {
                    stories.addAll(data.sourceByFeedUrl(url).stories);
                }
            }
            return new ArrayList<>(new LinkedHashSet<>(stories));
        } else if (userBase != null && key.equals(userBase + "items/popular.rss")) {
            return rankByDiggs(new ArrayList<>(data.storiesById.values()));
        } else if (userBase != null && key.equals(userBase + "diggs.rss")) {
            return byDate(user.dugg);
        } else if (userBase != null && key.equals(userBase + "saved.rss")) {
            return byDate(user.saved);
        }
        ServerData.Source source = data.sourceByFeedUrl(feedUrl);
        return source == null ? null : new ArrayList<>(source.stories);
    }

    private Reply markAsRead(UserRecord user, Map<String, List<String>> p) {
        long streamDate = Long.parseLong(require(p, "stream_date"));
        List<ServerData.StoryRecord> stories;
        String folder = first(p, "folder");
        if (first(p, "feed_url") != null) {
            stories = stream(user, first(p, "feed_url"));
        } else if (folder != null && user.folders.containsKey(folder)) {
            stories = new ArrayList<>();
            for (String feedUrl : user.folders.get(folder)) {
                stories.addAll(data.sourceByFeedUrl(feedUrl).stories);
            }
        } else {
            stories = null;
        }
        if (stories == null) {
            return fail("Feed not found", STATUS_FEED_NOT_FOUND);
        }
        for (ServerData.StoryRecord story : stories) {
            if (story.date <= streamDate) {
                user.read.add(story.id);
            }
        }
        return ok(null);
    }

    private Reply analyticsView(UserRecord user, Map<String, List<String>> p) {
        ServerData.StoryRecord story = story(require(p, "content_id"));
        if (story == null) {
            return fail("Story not found", 0);
        }
        views.merge(story.id, 1, Integer::sum);
        if (user != null && !user.deleted) {
            user.read.add(story.id);
        }
        return ok(null);
    }

    private Reply diggSubmit(UserRecord user, Map<String, List<String>> p, boolean digg) {
        ServerData.StoryRecord story = story(require(p, "content_id"));
        if (story == null) {
            return fail("Story not found", 0);
        }
        if (digg) {
            user.dugg.put(story.id, now());
        } else {
            user.dugg.remove(story.id);
        }
        return ok(null);
    }

    private Reply savedChange(UserRecord user, Map<String, List<String>> p, boolean add) {
        ServerData.StoryRecord story = story(require(p, "content_id"));
        if (story == null) {
            return fail("Story not found", 0);
        }
        if (add) {
            user.saved.put(story.id, first(p, "epoch") != null ? Long.parseLong(first(p, "epoch")) : now());
        } else {
            user.saved.remove(story.id);
        }
        return ok(null);
    }

    private Reply saved(UserRecord user, Map<String, List<String>> p) {
        List<String> added = split(first(p, "add_list"));
        List<String> times = split(first(p, "add_times_list"));
        for (int i = 0; i < added.size(); i++) {
            if (story(added.get(i)) != null) {
                user.saved.put(added.get(i), i < times.size() ? Long.parseLong(times.get(i)) : now());
            }
        }
        for (String archived : split(first(p, "archive_list"))) {
            user.saved.remove(archived);
        }
        return feedReply(page(byDate(user.saved), p), user, "saved", bool(p, "full_text"));
    }

    private Reply dailyDiggEmail(String email) {
        if (email == null || !validEmail(email)) {
            return fail("The email address looks invalid", -1);
        }
        dailyDiggEmails.add(email);
        return ok(null);
    }

    // ---- users ----

    private UserRecord userForIdentity(String type, String identity) {
        String id = identity == null ? null : identities.get(type + ":" + identity);
        UserRecord user = id == null ? null : users.get(id);
        if (user == null || user.deleted) {
            user = new UserRecord();
            user.id = newToken().substring(0, 16);
            users.put(user.id, user);
            if (identity != null) {
                identities.put(type + ":" + identity, user.id);
            }
        }
        return user;
    }

    private Map<String, Object> userJson(UserRecord user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("user_id", user.id);
        json.put("name", user.name);
        json.put("email", user.email);
        json.put("email_subscriber", user.emailSubscriber);
        json.put("fb_enable_og", user.fbEnableOg);
        json.put("auto_saves", user.autoSave);
        json.put("show_only_unread", user.showOnlyUnreadFeeds);
        json.put("show_unread_count", user.showUnreadCounts);
        json.putAll(user.services);
        return json;
    }

    // ---- JSON of stories and subscriptions ----

    private Map<String, Object> subscriptionJson(UserRecord user, String feedUrl, String htmlUrl, String title, String icon,
            int unread, String folder) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("subscription_id", md5(feedUrl));
        json.put("feed_url", feedUrl);
        json.put("html_url", htmlUrl);
        json.put("title", title == null ? feedUrl : title);
        json.put("icon", icon);
        json.put("unread", unread);
        Map<String, Object> label = new LinkedHashMap<>();
        label.put("label", folder);
        json.put("folders", Collections.singletonList(label));
        return json;
    }

    private Reply feedReply(Object[] page, UserRecord user, String kind, boolean fullText) {
        @SuppressWarnings("unchecked")
        List<ServerData.StoryRecord> stories = (List<ServerData.StoryRecord>) page[0];
        List<Map<String, Object>> feed = new ArrayList<>();
        for (ServerData.StoryRecord story : stories) {
            feed.add(storyJson(story, user, kind, fullText));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("feed", feed);
        d.put("next_position", page[1]);
        return ok(d);
    }

    private Map<String, Object> storyJson(ServerData.StoryRecord story, UserRecord user, String kind, boolean fullText) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("content_id", story.id);
        content.put("url", story.url);
        content.put("kicker", story.kicker);
        content.put("title", story.title);
        content.put("title_alt", story.title);
        content.put("author", story.author);
        if (fullText) {
            content.put("body", story.body);
        }
        content.put("domain", story.source.domain);
        content.put("domain_name", story.source.title);
        content.put("description", story.description);
        content.put("publisher", story.source.title);
        if (story.image != null) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("url", story.image);
            image.put("type", "iphone");
            Map<String, Object> media = new LinkedHashMap<>();
            media.put("images", Collections.singletonList(image));
            content.put("media", media);
        }
        Long dugg = user == null ? null : user.dugg.get(story.id);
        Long saved = user == null ? null : user.saved.get(story.id);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("story_id", story.id);
        json.put("content", content);
        long date = story.date;
        if ("saved".equals(kind) && saved != null) {
            date = saved;
        } else if ("diggs".equals(kind) && dugg != null) {
            date = dugg;
        }
        json.put("date", date);
        json.put("saved_date", saved == null ? 0L : saved);
        json.put("dugg_date", dugg == null ? 0L : dugg);
        json.put("publish_date", story.date);
        int diggs = diggCount(story);
        json.put("digg_score", diggs);
        json.put("dugg", dugg != null);
        json.put("read_later", saved != null);
        json.put("read", user != null && user.read.contains(story.id));
        Map<String, Object> count = new LinkedHashMap<>();
        count.put("count", diggs);
        json.put("diggs", count);
        Map<String, Object> tweets = new LinkedHashMap<>();
        tweets.put("count", story.tweets);
        json.put("tweets", tweets);
        return json;
    }

    // ---- helpers ----

    private int diggCount(ServerData.StoryRecord story) {
        int count = story.diggs;
        for (UserRecord user : users.values()) {
            if (!user.deleted && user.dugg.containsKey(story.id)) {
                count++;
            }
        }
        return count;
    }

    /** Most diggs first; equal counts newest first. */
    private List<ServerData.StoryRecord> rankByDiggs(List<ServerData.StoryRecord> stories) {
        final Map<ServerData.StoryRecord, Integer> counts = new HashMap<>();
        for (ServerData.StoryRecord story : stories) {
            counts.put(story, diggCount(story));
        }
        stories.sort(Comparator.comparing((ServerData.StoryRecord s) -> counts.get(s)).reversed()
                .thenComparing(Comparator.comparingLong((ServerData.StoryRecord s) -> s.date).reversed()));
        return stories;
    }

    /** The stories of a content id to time map, latest time first. */
    private List<ServerData.StoryRecord> byDate(final Map<String, Long> times) {
        List<ServerData.StoryRecord> stories = new ArrayList<>();
        for (String id : times.keySet()) {
            if (story(id) != null) {
                stories.add(story(id));
            }
        }
        stories.sort(Comparator.comparingLong((ServerData.StoryRecord s) -> times.get(s.id)).reversed());
        return stories;
    }

    /**
     * Cuts one page from the list: position is the offset of its first story (0 when absent), count
     * its size (20 when absent). The second element is the next page's position, "-1" at the end.
     */
    private static Object[] page(List<ServerData.StoryRecord> stories, Map<String, List<String>> p) {
        int position = first(p, "position") == null ? 0 : Math.max(0, (int) Double.parseDouble(first(p, "position")));
        int count = first(p, "count") == null ? 20 : Integer.parseInt(first(p, "count"));
        int end = Math.min(stories.size(), position + count);
        List<ServerData.StoryRecord> page = position >= end ? new ArrayList<ServerData.StoryRecord>()
                : new ArrayList<>(stories.subList(position, end));
        return new Object[] {page, end < stories.size() ? String.valueOf(end) : "-1"};
    }

    private int streamUnread(UserRecord user, List<ServerData.StoryRecord> stories) {
        int unread = 0;
        for (ServerData.StoryRecord story : stories) {
            if (user == null || !user.read.contains(story.id)) {
                unread++;
            }
        }
        return unread;
    }

    private ServerData.StoryRecord story(String contentId) {
        return data.storiesById.get(contentId);
    }

    private static Reply ok(Object d) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", true);
        if (d != null) {
            json.put("data", d);
        }
        return new Reply(HttpURLConnection.HTTP_OK, json);
    }

    private static Reply fail(String mesg, int statusCode) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", false);
        json.put("mesg", mesg);
        json.put("status_code", statusCode);
        return new Reply(HttpURLConnection.HTTP_OK, json);
    }

    /** Thrown for a missing required parameter; answered as success false with its message. */
    static final class MissingParam extends RuntimeException {
        private static final long serialVersionUID = 1L;

        MissingParam(String name) {
            super("Argument cannot be empty: " + name);
        }
    }

    static Reply failure(String mesg) {
        return fail(mesg, 0);
    }

    private static String require(Map<String, List<String>> p, String name) {
        String value = first(p, name);
        if (empty(value)) {
            throw new MissingParam(name);
        }
        return value;
    }

    static String first(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    private static boolean bool(Map<String, List<String>> p, String name) {
        return bool(p, name, false);
    }

    private static boolean bool(Map<String, List<String>> p, String name, boolean otherwise) {
        String value = first(p, name);
        return value == null ? otherwise : Boolean.parseBoolean(value);
    }

    private static List<String> split(String joined) {
        List<String> values = new ArrayList<>();
        if (joined != null) {
            for (String value : joined.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
