/*
 * Caches feeds, folders, subscriptions and stories in a SQLite database reached through
 * DatabaseHelper.getInstance, and hands out both one-shot cursors and SQLiteCursorLoader instances
 * over it. Each create...Loader method registers its loader under every table its query reads.
 * Most write methods then call notifyLoaders with the name of the table they changed, and the live
 * loaders registered under that name reload. Loaders are held through weak references, so a
 * collected loader's entry is dropped during the next notification for its table. Subscription
 * sync goes through replaceSubscriptions, which deletes a user's feed rows, rewrites them and then
 * reapplies folder sort orders. A shared lock serializes feed-list loader creation, feed-read
 * marking and subscription replacement against each other.
 */
package com.oblato.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.commonsware.cwac.loaderex.SQLiteCursorLoader;
import com.oblato.api.model.Folder;
import com.oblato.api.model.FolderSubscriptions;
import com.oblato.api.model.Story;
import com.oblato.api.model.Subscription;
import com.oblato.auth2.ServiceType;
import com.oblato.feeds.Feed;
import com.oblato.feeds.FeedTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FeedStore {
    /**
     * Used for database access by methods that take no Context of their own; the loader factories
     * pass their own context argument to DatabaseHelper and the loader instead.
     */
    private Context context;
    /**
     * Registry of table-name and weak-loader pairs. Entries are added only by registerLoader and
     * removed only by notifyLoaders, once their loader has been collected.
     */
    private List<CacheEntry> loaders;
    /**
     * Held by createFeedsLoader, markFeedRead and replaceSubscriptions only, so these three never
     * overlap; the other writers run without it.
     */
    private Object lock = new Object();

    /**
     * Shared column list for the list queries. The read, saved and bookmark timestamps come from
     * side tables, so any query using it must join read_stories, saved_stories and
     * bookmark_stories. It ends in a space so that FROM can follow directly.
     */
    private static final String STORY_COLUMNS = "SELECT stories._id, " +
            "stories.story_id, stories.kicker, " +
            "stories.content_title, stories.content_title_alt, stories.content_id, " +
            "stories.content_domain," +
            "stories.content_author, stories.image_url, stories.content_domain_name, " +
            "stories.digg_score, " +
            "stories.is_read, stories.is_read_later, stories.date, " +
            "stories.saved_date, stories.dugg_date, " +
            "stories.description, stories.is_dugg, " +
            "stories.content_url, read_stories.read_timestamp, " +
            "saved_stories.saved_timestamp, bookmark_stories.pocket_timestamp, " +
            "bookmark_stories.instapaper_timestamp, bookmark_stories.readability_timestamp ";

    /**
     * LEFT JOIN keeps a story that has no row in a side table and leaves that table's timestamp
     * NULL. It ends in a space for a WHERE clause to be appended.
     */
    private static final String STORY_BASE_QUERY = STORY_COLUMNS +
            "FROM stories " +
            "LEFT JOIN read_stories ON stories.content_id = read_stories.content_id " +
            "LEFT JOIN saved_stories ON stories.content_id = saved_stories.content_id " +
            "LEFT JOIN bookmark_stories ON stories.content_id = bookmark_stories.content_id ";

    /**
     * A story counts as saved when either the is_read_later flag on stories is set or a
     * saved_stories row exists for it. The newest saved_date comes first.
     */
    private static final String SAVED_STORIES_QUERY = STORY_BASE_QUERY +
            "WHERE stories.is_read_later = '1' OR saved_stories.saved_timestamp IS NOT NULL " +
            "ORDER BY stories.saved_date DESC;";

    /**
     * Matches only the flag on stories; the most recently dugg story comes first.
     */
    private static final String DUGG_STORIES_QUERY = STORY_BASE_QUERY +
            "WHERE stories.is_dugg = '1' " +
            "ORDER BY stories.dugg_date DESC;";

    /**
     * Starts from feed_stories, so each feed membership gives a row even when the stories row is
     * gone, for example after deleteStoriesOlderThan purged it; the stories columns are then NULL.
     * Because read_stories joins through stories.content_id, a missing story also leaves
     * read_timestamp NULL. Callers must append the WHERE clause.
     */
    private static final String FEED_STORIES_QUERY = STORY_COLUMNS +
            "FROM feed_stories " +
            "LEFT JOIN stories ON feed_stories.content_id = stories.content_id " +
            "LEFT JOIN saved_stories ON feed_stories.content_id = saved_stories.content_id " +
            "LEFT JOIN bookmark_stories ON feed_stories.content_id = bookmark_stories.content_id " +
            "LEFT JOIN read_stories ON stories.content_id = read_stories.content_id ";

    /**
     * Detail variant for a single story. It adds the body, the counters and force_web_view, which
     * the list columns omit; getStory appends the WHERE and ORDER BY.
     */
    private static final String STORY_DETAIL_QUERY = "SELECT stories._id, " +
            "stories.story_id, stories.kicker, stories.content_title, " +
            "stories.content_id, stories.content_author, stories.content_url, " +
            "stories.is_read, stories.content_domain, stories.content_domain_name," +
            "stories.is_read_later, stories.content_body, stories.image_url, " +
            "stories.is_dugg, " +
            "stories.digg_score, stories.diggs_count, stories.tweets_count, " +
            "stories.date, stories.saved_date, stories.dugg_date, " +
            "stories.fb_shares_count, stories.force_web_view, " +
            "read_stories.read_timestamp, saved_stories.saved_timestamp, " +
            "bookmark_stories.pocket_timestamp, bookmark_stories.instapaper_timestamp, " +
            "bookmark_stories.readability_timestamp " +
            "FROM stories " +
            "LEFT JOIN read_stories ON stories.content_id = read_stories.content_id " +
            "LEFT JOIN saved_stories ON stories.content_id = saved_stories.content_id " +
            "LEFT JOIN bookmark_stories ON stories.content_id = bookmark_stories.content_id ";

    /**
     * Starts with an empty loader registry and touches no database.
     */
    public FeedStore(Context context) {
        this.context = context;
        this.loaders = new LinkedList<CacheEntry>();
    }

    /**
     * A null userId is turned into the empty string, which is the user id that insertDefaultFeeds
     * writes, so the loader then lists those default feeds. The folder parameter is bound to the
     * empty string, so only rows whose folder column equals '' are listed.
     */
    public SQLiteCursorLoader createFeedsLoader(Context context, String userId, boolean onlyUnread) {
        SQLiteCursorLoader loader;
        if (userId == null) {
            userId = "";
        }
        // The query is built and the loader constructed under the lock; registration happens after
        // the lock is released.
        synchronized (lock) {
            // The three placeholders are bound in order to the user id, the empty folder and
            // is_hidden 0. The NOT LIKE pattern leaves out feeds whose url starts with that fixed
            // prefix.
            String query = "user_id = ? AND folder = ? AND is_hidden = ?" +
                    "AND url NOT LIKE 'digg.com/deeper%'";
            if (onlyUnread) {
                // the user id ends up inside SQL string literals, so quotes are doubled
                String trueUserUrl = "oblato.com/user/" + userId.replace("'", "''") + "/";
                // With onlyUnread, the top feed and the user's saved, diggs and popular feeds stay
                // listed even at zero unread. For user "u1" this matches URLs ending in
                // "oblato.com/user/u1/saved.rss".
                query += " AND (unread > 0 OR url LIKE '%oblato.com/top' OR url LIKE '%" + trueUserUrl + "saved.rss' OR url LIKE '%" + trueUserUrl + "diggs.rss' OR url LIKE '%" + trueUserUrl + "items/popular.rss')";
            }
            // Rows are ordered by list_position, so the positions that writeSubscriptions assigns
            // decide the order, and title breaks ties.
            loader = new SQLiteCursorLoader(context, DatabaseHelper.getInstance(context),
                    "SELECT _id, url, title, icon, unread, list_position, is_folder, last_update, is_hidden FROM feeds WHERE " + query + " ORDER BY list_position, title",
                    new String[]{userId, "", "0"});
        }
        // Registered under feeds only, so the loader reloads on notifyLoaders("feeds") and on no
        // other table.
        registerLoader("feeds", loader);
        return loader;
    }

    /**
     * Returns null when no feed matches. The leading % accepts any prefix before "oblato.com", and
     * LIMIT 1 takes the first match.
     */
    public Feed getUserDiggsFeed(String userId) {
        // The user id is concatenated into the LIKE pattern, but the pattern is passed as a bound
        // argument, so a quote in the id needs no doubling here.
        String trueUserUrl = "oblato.com/user/" + userId + "/";
        String query = "url LIKE ?";
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT _id, url, title, icon, unread, list_position, "
                        + "is_folder, last_update, is_hidden "
                        + "FROM feeds WHERE " + query + " LIMIT 1",
                new String[]{"%" + trueUserUrl + "diggs.rss"});
        Feed userDiggsFeed = null;
        if (cursor.moveToFirst()) {
            // feedFromCursor reads the row at the cursor's current position, so it runs only after
            // moveToFirst has succeeded.
            userDiggsFeed = CursorMappers.feedFromCursor(cursor);
        }
        cursor.close();
        return userDiggsFeed;
    }

    /**
     * Unlike createFeedsLoader, it keeps hidden rows and ignores the url patterns, and onlyUnread
     * filters strictly on unread > 0. The caller owns the returned cursor and must close it.
     */
    @Deprecated
    public Cursor queryFeeds(
            String userId, String folder, boolean onlyUnread) {
        return DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                buildFeedsQuery(userId, folder, onlyUnread), null);
    }

    /**
     * Values are quoted into the text rather than bound, so the result is a complete statement
     * that runs with null selection args.
     */
    private static String buildFeedsQuery(
            String userId, String folder, boolean onlyUnread) {
        StringBuilder query = new StringBuilder("SELECT _id, url, "
                + "title, icon, unread, list_position, "
                + "is_folder, last_update, is_hidden "
                + "FROM feeds ");
        // match feeds from this user
        query.append("WHERE user_id = ");
        // appendEscapedSQLString wraps the value in single quotes and doubles any quote inside it,
        // so u'1 becomes 'u''1'.
        DatabaseUtils.appendEscapedSQLString(query, userId);
        // specify folder
        query.append(" AND folder = ");
        DatabaseUtils.appendEscapedSQLString(query, folder);
        if (onlyUnread) {
            query.append(" AND unread > 0");
        }
        query.append(" ORDER BY list_position, title");
        return query.toString();
    }

    /**
     * Registered under all four tables the saved query reads, so marking a story read, saving it,
     * bookmarking it or changing its flags reloads this loader.
     */
    public SQLiteCursorLoader createSavedStoriesLoader(Context context) {
        SQLiteCursorLoader loader = new SQLiteCursorLoader(context,
                DatabaseHelper.getInstance(context), SAVED_STORIES_QUERY, null);
        registerLoader("stories", loader);
        registerLoader("read_stories", loader);
        registerLoader("saved_stories", loader);
        registerLoader("bookmark_stories", loader);
        return loader;
    }

    /**
     * Same rows as the saved-stories loader, but as a one-shot cursor that the caller must close.
     */
    public Cursor querySavedStories() {
        return DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                SAVED_STORIES_QUERY, null);
    }

    /**
     * Registered under the same four tables as the saved loader, because it runs the same joined
     * column list.
     */
    public SQLiteCursorLoader createDuggStoriesLoader(Context context) {
        SQLiteCursorLoader loader = new SQLiteCursorLoader(context,
                DatabaseHelper.getInstance(context), DUGG_STORIES_QUERY, null);
        registerLoader("stories", loader);
        registerLoader("read_stories", loader);
        registerLoader("saved_stories", loader);
        registerLoader("bookmark_stories", loader);
        return loader;
    }

    public Cursor queryDuggStories() {
        return DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                DUGG_STORIES_QUERY, null);
    }

    /**
     * Also registered under feed_stories, so clearFeedStories reloads it. The query text is fixed
     * when the loader is created, so the feed and the onlyUnread choice cannot change afterwards.
     */
    public SQLiteCursorLoader createFeedStoriesLoader(
            Context context, String feedUrl, boolean onlyUnread) {
        SQLiteCursorLoader loader = new SQLiteCursorLoader(context,
                DatabaseHelper.getInstance(context),
                buildFeedStoriesQuery(feedUrl, onlyUnread), null);
        registerLoader("feed_stories", loader);
        registerLoader("stories", loader);
        registerLoader("read_stories", loader);
        registerLoader("saved_stories", loader);
        registerLoader("bookmark_stories", loader);
        return loader;
    }

    public Cursor queryFeedStories(String feedUrl, boolean onlyUnread) {
        return DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                buildFeedStoriesQuery(feedUrl, onlyUnread), null);
    }

    /**
     * Only rows from the feed's most recent fetch are shown, because last_feed_update must equal
     * that feed's maximum. For example, if batches were saved with lastUpdate 100 and then 200,
     * only the links tagged 200 appear.
     */
    private static String buildFeedStoriesQuery(String feedUrl, boolean onlyUnread) {
        StringBuilder query = new StringBuilder(FEED_STORIES_QUERY);
        query.append("WHERE feed_stories.feed_url = ");
        DatabaseUtils.appendEscapedSQLString(query, feedUrl);
        query.append(" AND feed_stories.last_feed_update = (SELECT MAX(last_feed_update) FROM feed_stories WHERE feed_url = ");
        DatabaseUtils.appendEscapedSQLString(query, feedUrl);
        query.append(") ");
        // The top feed ignores onlyUnread. Only the stories.is_read flag is tested, so a story
        // recorded only in read_stories, as markStoryReadAndRecord does, still passes. A story
        // whose row is missing has a NULL flag and is filtered out.
        if (onlyUnread && !feedUrl.equals("oblato.com/top")) {
            query.append("AND is_read = 0 ");
        }
        // Top stories keep their insertion order; other feeds are sorted by story date.
        query.append("ORDER BY ");
        if (feedUrl.equals("oblato.com/top")) {
            query.append("feed_stories._id DESC");
        } else {
            // The WHERE clause fixes a single feed_url, so the order that takes effect is newest
            // feed_story_date first.
            query.append("feed_stories.feed_url, feed_stories.feed_story_date DESC");
        }
        return query.toString();
    }

    /**
     * Returns null when no stories row has this id. If several rows do, ORDER BY date DESC makes
     * moveToFirst pick the newest.
     */
    public Story getStory(String contentId) {
        StringBuilder query = new StringBuilder(STORY_DETAIL_QUERY);
        query.append("WHERE stories.content_id = ");
        DatabaseUtils.appendEscapedSQLString(query, contentId);
        query.append(" ORDER BY stories.date DESC");

        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                query.toString(), null);

        Story story = null;
        if (cursor.moveToFirst()) {
            story = CursorMappers.storyFromCursor(cursor);
        }
        cursor.close();
        return story;
    }

    /**
     * Maps each content_id in saved_stories to its saved_timestamp. If a content_id appears on
     * more than one row, the row read last wins in the map.
     */
    public Map<String, Long> getSavedTimestamps() {
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT content_id, saved_timestamp FROM saved_stories", null);
        Map<String, Long> timestamps = new HashMap<String, Long>();
        while (cursor.moveToNext()) {
            timestamps.put(cursor.getString(cursor.getColumnIndex("content_id")),
                    cursor.getLong(cursor.getColumnIndex("saved_timestamp")));
        }
        cursor.close();
        return timestamps;
    }

    /**
     * Includes ids whose stories row has been purged. An empty table gives an empty list, never
     * null.
     */
    public Iterable<String> getReadContentIds() {
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT content_id FROM read_stories", null);
        List<String> contentIds = new LinkedList<String>();
        while (cursor.moveToNext()) {
            contentIds.add(cursor.getString(cursor.getColumnIndex("content_id")));
        }
        cursor.close();
        return contentIds;
    }

    /**
     * Returns the URLs of all feeds stored for the given user.
     */
    public List<String> getFeedUrls(String userId) {
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT url FROM feeds WHERE user_id = ?", new String[]{userId});
        List<String> feedUrls = new LinkedList<String>();
        while (cursor.moveToNext()) {
            String feedUrl = cursor.getString(cursor.getColumnIndex("url"));
            feedUrls.add(feedUrl);
        }
        cursor.close();
        return feedUrls;
    }


    /**
     * Subtracts one from the feed's unread count and, through the subquery, from the row whose url
     * is that feed's folder. For example, a feed at 3 inside a folder at 10 ends at 2 and 9.
     * Nothing checks the story's state first, so callers must pass only a story that is still
     * unread.
     */
    public void markStoryRead(String contentId, String feedUrl) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // First, update the unread count on the feed, and send that notification.
        String[] params = new String[]{feedUrl, feedUrl};
        db.execSQL("UPDATE feeds SET unread = unread - 1 WHERE url = ? OR url = " +
                "(SELECT folder FROM feeds WHERE url = ?)", params);
        // feeds loaders are notified before the story flag changes, so each reload sees that
        // table's new state as soon as it is written.
        notifyLoaders("feeds");
        // Then, update the read state.
        db.execSQL("UPDATE stories SET is_read = '1' WHERE content_id = ?",
                new String[]{contentId});
        notifyLoaders("stories");
    }

    /**
     * userId is bound wherever user_id is expected in the queries below. Runs under the lock and
     * reloads no loaders.
     */
    public void markFeedRead(String feedUrl, String userId) {
        // Every statement runs under the lock. Stories are marked read only through the
        // stories.is_read flag; read_stories is not written.
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            // Mark every story of this feed (or of the feeds in this folder) as read
            StringBuilder query = new StringBuilder(
                    "SELECT content_id FROM feed_stories INNER JOIN feeds ON url = feed_url WHERE (url = ");
            DatabaseUtils.appendEscapedSQLString(query, feedUrl);
            query.append(" OR folder = ");
            DatabaseUtils.appendEscapedSQLString(query, feedUrl);
            query.append(")");
            // The subselect is spliced in as text, with feedUrl already quoted, so execSQL runs it
            // without bind args.
            db.execSQL("UPDATE stories SET is_read = '1' WHERE content_id IN (" + query + ")");

            // The row itself is zeroed first; the branches below then fix its children or its
            // parent folder.
            db.execSQL("UPDATE feeds SET unread = '0' WHERE user_id = ? AND  url = ?",
                    new String[]{userId, feedUrl});

            // Update the unread counts of the feeds related to this one.
            String[] userUrl = new String[]{userId, feedUrl};
            Cursor c = db.rawQuery("SELECT is_folder, folder FROM feeds WHERE user_id = ? AND url = ?",
                    userUrl);
            // getCount confirms a row exists before moveToFirst. The cursor is closed on both
            // paths before any further write.
            if (c.getCount() > 0) {
                c.moveToFirst();
                boolean isFolder = c.getInt(c.getColumnIndex("is_folder")) == 1;
                String folderUrl = c.getString(c.getColumnIndex("folder"));
                c.close();
                if (isFolder) {
                    // It is a folder? Set all the unreads beneath it to read.
                    String[] userFolder = new String[]{userId, feedUrl};
                    db.execSQL("UPDATE feeds SET unread = '0' WHERE user_id = ? AND folder = ?",
                            userFolder);
                } else if (!StringUtils.isEmpty(folderUrl)) {
                    // Not a folder but inside one: recompute the folder's unread sum.
                    String[] userFolder = new String[]{userId, folderUrl, userId, folderUrl};
                    // The folder's unread count becomes the sum over its children, which now
                    // include this feed's zero. For example, children at 0, 4 and 2 give the
                    // folder 6.
                    db.execSQL("UPDATE feeds SET unread = (SELECT SUM(unread) FROM feeds WHERE user_id = ? AND folder = ?) WHERE user_id = ? AND url = ?",
                            userFolder);
                } else if (FeedTypes.isAll(feedUrl)) {
                    // If it is one of the All feeds, clear it all
                    db.execSQL("UPDATE feeds SET unread = '0' WHERE user_id = ?",
                            new String[]{userId});
                }
            } else {
                c.close();
            }
            // Runs on every path, including when no feed row was found. Each all.rss row of the
            // user gets the sum of unread over rows with folder '' whose url is not all.rss. This
            // is the same statement as refreshAllUnreadCount, but no loader is notified here.
            db.execSQL("UPDATE feeds SET unread = (SELECT SUM(unread) FROM feeds " +
                            "WHERE user_id = ? AND url NOT LIKE ? AND folder = '') " +
                            "WHERE url LIKE ? AND user_id = ?",
                    new String[]{userId, "%/all.rss", "%/all.rss", userId});
        }
    }

    /**
     * Returns -1 when the feed has no stories: MAX over no rows yields one row holding NULL, and
     * isNull catches that case.
     */
    public long getLatestFeedStoryDate(String feedUrl) {
        Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT MAX (feed_story_date) AS max_date FROM feed_stories WHERE feed_url = ?",
                new String[]{feedUrl});
        long ret = -1;
        if (c.moveToFirst() && !c.isNull(0)) {
            ret = c.getLong(0);
        }
        c.close();
        return ret;
    }

    /**
     * Applies the same count decrement as markStoryRead, but records the read in read_stories
     * instead of setting stories.is_read, so the read-state notification goes to read_stories
     * loaders.
     */
    public void markStoryReadAndRecord(String contentId, String feedUrl) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        String[] params = new String[]{feedUrl, feedUrl};
        db.execSQL("UPDATE feeds SET unread = unread - 1 WHERE url = ? OR url = " +
                "(SELECT folder FROM feeds WHERE url = ?)", params);
        notifyLoaders("feeds");
        db.execSQL("INSERT OR REPLACE INTO read_stories (content_id) VALUES (?)",
                new String[]{contentId});
        notifyLoaders("read_stories");
    }

    /**
     * Collects the feed's stories, across all of its fetches, whose joined read_timestamp is NULL.
     * Their count is subtracted once from the feed and from its folder; for example, 4 such
     * stories turn an unread count of 10 into 6. When none are found, nothing is written or
     * notified.
     */
    public void markFeedStoriesRead(String feedUrl) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT feed_stories.content_id FROM feed_stories " +
                "LEFT JOIN read_stories ON feed_stories.content_id = read_stories.content_id " +
                "WHERE feed_stories.feed_url = ? AND read_timestamp IS NULL", new String[]{feedUrl});
        if (cursor.moveToFirst()) {
            // First, update the unread count on the feed, and send that notification.
            String[] params = new String[]{String.valueOf(cursor.getCount()),
                    feedUrl, feedUrl};
            db.execSQL("UPDATE feeds SET unread = unread - ? " +
                    "WHERE url = ? OR url = " +
                    "(SELECT folder FROM feeds WHERE url = ?)", params);
            notifyLoaders("feeds");

            // Then, update the read states
            int contentIdIndex = cursor.getColumnIndex("content_id");
            do {
                db.execSQL("INSERT OR REPLACE INTO read_stories (content_id) VALUES (?)",
                        new String[]{cursor.getString(contentIdIndex)});
                // notifyLoaders runs after each inserted row, so read_stories loaders reload once
                // per story.
                notifyLoaders("read_stories");
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Each story is upserted into stories, and a feed_stories link tagged with lastUpdate is
     * written for it. All stories in one call share that tag, which is what buildFeedStoriesQuery
     * later treats as a single visible batch. No loader is notified.
     */
    public void saveFeedStories(List<Story> stories, String feedUrl, long lastUpdate) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        for (Story story : stories) {
            db.insertWithOnConflict("stories", null, StoryValues.toContentValues(story, feedUrl),
                    SQLiteDatabase.CONFLICT_REPLACE);

            ContentValues values = new ContentValues();
            values.put("feed_url", feedUrl);
            values.put("feed_story_date", story.getDate());
            values.put("content_id", story.getContent().getContentId());
            values.put("last_feed_update", lastUpdate);
            db.insertWithOnConflict("feed_stories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Delegates to deleteStoriesOlderThan with a fixed age in seconds.
     */
    public void purgeOldStories() {
        deleteStoriesOlderThan(1209600L);
    }

    /**
     * stories.date is compared as seconds against now minus the age. For example, with now at
     * 1000000 and an age of 3600, dates below 996400 are deleted. Stories flagged read later are
     * kept. The feed_stories, read_stories and saved_stories rows of deleted stories are left in
     * place.
     */
    public void deleteStoriesOlderThan(long timeInSeconds) {
        long now = System.currentTimeMillis() / 1000L;
        long purgeStartTime = now - timeInSeconds;
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "DELETE FROM stories WHERE date < ? AND is_read_later = 0",
                new String[]{String.valueOf(purgeStartTime)});
        notifyLoaders("stories");
    }

    /**
     * Holds the lock across deleting the user's rows and writing the new ones; no loader is
     * notified here.
     */
    public void replaceSubscriptions(String userId, List<FolderSubscriptions> folders) {
        synchronized (lock) {
            deleteFeeds(userId);
            writeSubscriptions(userId, folders);
        }
    }

    /**
     * For example, top-level feeds other than all.rss with unread 3 and 5 set every all.rss row of
     * the user to 8. The NOT LIKE condition keeps the all.rss rows from counting themselves.
     */
    public void refreshAllUnreadCount(String userId) {
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE feeds SET unread = (SELECT SUM(unread) FROM feeds " +
                        "WHERE user_id = ? AND url NOT LIKE ? AND folder = '') " +
                        "WHERE url LIKE ? AND user_id = ?",
                new String[]{userId, "%/all.rss", "%/all.rss", userId});
        notifyLoaders("feeds");
    }

    /**
     * Removes every row of the user, folder rows included, and notifies nothing.
     */
    public void deleteFeeds(String userId) {
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "DELETE FROM feeds WHERE user_id = ?", new String[]{userId});
    }

    /**
     * Writes the top feed at position 0, then folders and subscriptions, then overrides positions
     * from the folder sort orders. Known feeds take their own index as list_position and unknown
     * ones take 5. Feeds named in a sort order are then moved to position 6 and above.
     */
    private void writeSubscriptions(String userId, List<FolderSubscriptions> folders) {
        int listPosition;
        final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        insertSubscription(toSubscription(FeedTypes.top), userId, 0, db);
        // More than five containers counts as a long listing regardless of their contents; for
        // example, six containers is long.
        boolean hasLongListing = folders.size() > 5;
        // A root folder with subscriptions also counts as a long listing
        for (FolderSubscriptions container : folders) {
            // Only the first container named as root is checked; break stops the loop after it.
            if (container.getName().equals("oblato.com/root")) {
                hasLongListing |= container.getSubs().size() > 0;
                break;
            }
        }
        Map<String, String> folderOrders = new HashMap<String, String>();
        for (FolderSubscriptions container : folders) {
            // A container whose name matches a known feed url or title is neither recorded for
            // ordering nor inserted as a folder, but its subscriptions are still written.
            if (!isKnownFeed(container.getName())) {
                // Save this order to reapply later
                folderOrders.put(container.getName(), container.getSortOrder());
                // The root container's sort order is kept, but root never gets a folder row.
                if (!container.getName().equals("oblato.com/root")) {
                    insertFolder(container, userId, db);
                }
            }
            for (Subscription subscription : container.getSubs()) {
                // The trimmed title is looked up in the url map first, then in the title map. On a
                // match, the subscription takes that feed's title and icon.
                Feed feed = FeedTypes.feedsByUrl.get(subscription.getTitle().trim());
                if (feed == null) {
                    feed = FeedTypes.feedsByTitle.get(subscription.getTitle().trim());
                }
                if (feed != null) {
                    subscription.setTitle(feed.getTitle());
                    subscription.setIcon(feed.getIcon());
                    listPosition = feed.getIndex();
                } else {
                    listPosition = 5;
                }
                // Without a long listing, the all and popular feeds are hidden
                subscription.setHidden(
                        !hasLongListing && FeedTypes.isAllOrPopular(subscription.getFeedUrl()));
                insertSubscription(subscription, userId, listPosition, db);
            }
        }
        // Runs after all inserts so the updates find their rows. Each FolderPosition rewrites
        // list_position on the rows carrying its feed_id.
        final List<FolderPosition> positions = splitFolderEntries(folderOrders);
        for (FolderPosition position : positions) {
            final ContentValues values = new ContentValues(1);
            values.put("list_position", position.getPosition());
            final String where;
            final String[] args;
            // Root order matches feed_id alone; other folders additionally require the folder
            // column to equal the container name.
            if (position.getFolder().equals("oblato.com/root")) {
                args = new String[]{position.getFeedId()};
                where = "feed_id = ?";
            } else {
                args = new String[]{position.getFeedId(), position.getFolder()};
                where = "feed_id = ? AND folder = ?";
            }
            db.update("feeds", values, where, args);
        }
    }

    /**
     * Only the subscription's first folder is considered, and it is stored only when it is neither
     * root nor a known feed name; otherwise no folder value is put. CONFLICT_REPLACE replaces any
     * row that clashes with the insert on a unique constraint.
     */
    private void insertSubscription(Subscription subscription, String userId,
            int listPosition, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("feed_id", subscription.getSubscriptionId());
        values.put("url", subscription.getFeedUrl());
        values.put("icon", subscription.getIcon());
        values.put("title", subscription.getTitle());
        values.put("unread", subscription.getUnread());
        values.put("list_position", listPosition);
        values.put("user_id", userId);
        values.put("is_hidden", subscription.isHidden());
        if ((subscription.getFolders() != null) && (subscription.getFolders().size() > 0)) {
            Folder parent = subscription.getFolders().get(0);
            if (!parent.getLabel().equals("oblato.com/root") && !isKnownFeed(parent.getLabel())) {
                values.put("folder", parent.getLabel());
            }
        }
        db.insertWithOnConflict("feeds", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts at position 5 and notifies feeds loaders; saveSubscriptionQuietly does the same
     * without the notification.
     */
    public void saveSubscription(Subscription subscription, String userId) {
        insertSubscription(subscription, userId, 5,
                DatabaseHelper.getInstance(context).getWritableDatabase());
        notifyLoaders("feeds");
    }

    public void saveSubscriptionQuietly(Subscription subscription, String userId) {
        insertSubscription(subscription, userId, 5,
                DatabaseHelper.getInstance(context).getWritableDatabase());
    }

    /**
     * A folder row uses the folder name as both title and url. Feeds whose folder column equals
     * that name are the ones markFeedRead's folder branch and the unread-sum update reach. The row
     * is written with is_folder 1 and position 5.
     */
    private void insertFolder(FolderSubscriptions folder, String userId, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("feed_id", folder.getId());
        values.put("title", folder.getName());
        values.put("url", folder.getName());
        values.put("unread", folder.getUnread());
        values.put("is_folder", 1);
        values.put("list_position", 5);
        values.put("user_id", userId);
        db.insertWithOnConflict("feeds", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The root container is skipped, since it never gets a row.
     */
    public void saveFolder(FolderSubscriptions folder, String userId) {
        if (!folder.getName().equals("oblato.com/root")) {
            insertFolder(folder, userId,
                    DatabaseHelper.getInstance(context).getWritableDatabase());
            notifyLoaders("feeds");
        }
    }

    public void saveFolderQuietly(FolderSubscriptions folder, String userId) {
        if (!folder.getName().equals("oblato.com/root")) {
            insertFolder(folder, userId,
                    DatabaseHelper.getInstance(context).getWritableDatabase());
        }
    }

    /**
     * Unhides every feed of the user, including the all and popular feeds that writeSubscriptions
     * hid.
     */
    public void clearHiddenFlags(String userId) {
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE feeds SET is_hidden = '0' WHERE user_id = ?", new String[]{userId});
        notifyLoaders("feeds");
    }

    /**
     * The rows get the empty user id, which createFeedsLoader's fallback for a null user id
     * matches.
     */
    @Deprecated
    public void insertDefaultFeeds() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // copy the default feeds into the database without a user id
        for (Feed feed : FeedTypes.primaryFeeds) {
            insertSubscription(toSubscription(feed), "", feed.getIndex(), db);
        }
        notifyLoaders("feeds");
    }

    /**
     * dugg_date is stamped with the current epoch seconds whether the story is being dugg or
     * undone, so DUGG_STORIES_QUERY orders by the time of the latest change.
     */
    public void markStoryDugg(String contentId, Boolean dugged) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_dugg", dugged);
        contentValues.put("dugg_date", System.currentTimeMillis() / 1000L);
        DatabaseHelper.getInstance(context).getWritableDatabase().update("stories", contentValues,
                "content_id = ?", new String[]{contentId});
        notifyLoaders("stories");
    }

    public void markStoryReadLater(String contentId, Boolean readLater) {
        updateReadLater(contentId, readLater,
                DatabaseHelper.getInstance(context).getWritableDatabase());
    }

    /**
     * saved_date is refreshed on both setting and clearing, and stories loaders are notified.
     */
    private void updateReadLater(
            String contentId, Boolean readLater, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read_later", readLater);
        contentValues.put("saved_date", System.currentTimeMillis() / 1000L);
        database.update("stories", contentValues, "content_id = ?", new String[]{contentId});
        notifyLoaders("stories");
    }

    /**
     * The flag on stories is updated first. saved is then unboxed in the if, so a null argument
     * throws after that update has already run.
     */
    public void setStorySaved(String contentId, Boolean saved, long timeSaved) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        updateReadLater(contentId, saved, database);
        if (saved) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("content_id", contentId);
            contentValues.put("saved_timestamp", timeSaved);
            database.insert("saved_stories", null, contentValues);
        } else {
            database.execSQL("DELETE FROM saved_stories WHERE content_id = ?",
                    new String[]{contentId});
        }
        notifyLoaders("saved_stories");
    }

    /**
     * True if any fetch of the feed linked the story, not only the latest fetch.
     */
    public boolean isStoryInFeed(String contentId, String feedUrl) {
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT _id FROM feed_stories WHERE content_id = ? AND feed_url = ?",
                new String[]{contentId, feedUrl});
        boolean inFeed = cursor.moveToFirst();
        cursor.close();
        return inFeed;
    }

    /**
     * Reads the largest lastUpdate that saveFeedStories stored for this feed.
     */
    public long getLastFeedUpdate(String feedUrl) {
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT MAX(last_feed_update) AS max_last FROM feed_stories WHERE feed_url = ?",
                new String[]{feedUrl});
        long lastUpdate = System.currentTimeMillis() / 1000;
        if (cursor.moveToFirst()) {
            lastUpdate = cursor.getLong(0);
        }
        cursor.close();
        return lastUpdate;
    }

    /**
     * Writes only feeds.last_update; feed_stories.last_feed_update, which getLastFeedUpdate reads,
     * is set separately by saveFeedStories.
     */
    public void updateFeedLastUpdate(String feedUrl, long lastUpdate) {
        String query =
                "UPDATE feeds SET last_update = ? WHERE url = ?";
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(query,
                new String[]{String.valueOf(lastUpdate), feedUrl});
        notifyLoaders("feeds");
    }

    /**
     * Only the chosen service's timestamp column is put. A ServiceType without a case puts no
     * timestamp, so the row is written with content_id alone.
     */
    public void addBookmark(String contentId, ServiceType service) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_id", contentId);
        Long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        switch (service) {
            case POCKET:
                contentValues.put("pocket_timestamp", currentTimeSeconds);
                break;
            case INSTAPAPER:
                contentValues.put("instapaper_timestamp", currentTimeSeconds);
                break;
            case READABILITY:
                contentValues.put("readability_timestamp", currentTimeSeconds);
                break;
        }
        DatabaseHelper.getInstance(context).getWritableDatabase().insertWithOnConflict(
                "bookmark_stories", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        notifyLoaders("bookmark_stories");
    }

    /**
     * Resets the flag and the saved_date on every stories row.
     */
    public void clearReadLater() {
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE stories SET is_read_later = '0', saved_date = '0'");
        notifyLoaders("stories");
    }

    /**
     * Resets the flag and the dugg_date on every stories row.
     */
    public void clearDugg() {
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE stories SET is_dugg = '0', dugg_date = '0'");
        notifyLoaders("stories");
    }

    /**
     * delete with a null where clause removes all rows.
     */
    public void clearSavedStories() {
        DatabaseHelper.getInstance(context).getWritableDatabase().delete("saved_stories", null,
                null);
        notifyLoaders("saved_stories");
    }

    /**
     * delete with a null where clause removes all rows.
     */
    public void clearReadStories() {
        DatabaseHelper.getInstance(context).getWritableDatabase().delete("read_stories", null,
                null);
        notifyLoaders("read_stories");
    }

    /**
     * Removes the links of all.rss and popular.rss feeds from every fetch; other feeds keep their
     * cached links.
     */
    public void clearFeedStories() {
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "DELETE FROM feed_stories WHERE feed_url LIKE ? OR feed_url LIKE ?",
                new String[]{"%/all.rss", "%/popular.rss"});
        notifyLoaders("feed_stories");
    }

    // Splits each folder's sort order into 32-character feed ids, positioned from 6 upwards.
    private List<FolderPosition> splitFolderEntries(Map<String, String> map) {
        List<FolderPosition> positions = new ArrayList<FolderPosition>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String folder = entry.getKey();
            String feeds = entry.getValue();
            // For example, a 70-character order yields ids at positions 6 and 7, and the trailing
            // 6 characters are dropped.
            int startPos = 6;
            while (feeds.length() >= 32) {
                final String thisFeed = feeds.substring(0, 32);
                positions.add(new FolderPosition(folder, thisFeed, startPos));
                feeds = feeds.substring(32);
                startPos++;
            }
        }
        return positions;
    }

    /**
     * Checks the trimmed name against the url map first, then the title map; a null name throws on
     * trim.
     */
    public static boolean isKnownFeed(String feedName) {
        Feed feed = FeedTypes.feedsByUrl.get(feedName.trim());
        if (feed == null) {
            feed = FeedTypes.feedsByTitle.get(feedName.trim());
        }
        return feed != null;
    }

    /**
     * Copies only the url, icon and title; every other field keeps what the no-argument
     * constructor gives.
     */
    private static Subscription toSubscription(Feed feed) {
        Subscription subscription = new Subscription();
        subscription.setFeedUrl(feed.getUrl());
        subscription.setIcon(feed.getIcon());
        subscription.setTitle(feed.getTitle());
        return subscription;
    }

    /**
     * Adds a new entry on every call, so a loader registered twice under one table reloads twice
     * for each notification.
     */
    private void registerLoader(String tableName, SQLiteCursorLoader loader) {
        CacheEntry entry = new CacheEntry();
        entry.key = tableName;
        entry.loaderRef = new WeakReference<SQLiteCursorLoader>(loader);
        loaders.add(entry);
    }

    // Reloads the loaders registered for the table and drops the collected ones.
    private void notifyLoaders(String tableName) {
        Iterator<CacheEntry> iterator = loaders.iterator();
        while (iterator.hasNext()) {
            CacheEntry entry = iterator.next();
            if (entry.key.equals(tableName)) {
                // get returns null once the loader has been garbage collected.
                SQLiteCursorLoader loader = entry.loaderRef.get();
                if (loader != null) {
                    loader.reload();
                } else {
                    iterator.remove();
                }
            }
        }
    }
}
