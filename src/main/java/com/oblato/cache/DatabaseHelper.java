/*
 * Manages the app's SQLite cache through one shared helper held in a static field.
 * SQLiteOpenHelper calls onCreate, onOpen and onUpgrade as the file is opened. onCreate runs the
 * create statements in array order, building the tables, then indexes, then triggers. onOpen turns
 * on foreign keys for writable connections. An upgrade that crosses version 16 may wipe and
 * rebuild everything through resetIfNeeded, which uses queryInt to count rows and then dropTables
 * plus onCreate.
 */
package com.oblato.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLite helper class that sets up our database tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * When this is higher than the version stored in the file, SQLiteOpenHelper calls onUpgrade
	 * with the stored and new values on the next open.
	 */
	private static final int DATABASE_VERSION = 18;

	private static final String DATABASE_NAME = "digg.db";

	/** The instance. */
	private static DatabaseHelper instance;

	/** The create statements. */
	private static final String[] createStatements = {
        "CREATE TABLE saved_stories (content_id TEXT PRIMARY KEY,saved_timestamp TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP);",
        "CREATE TABLE read_stories (content_id TEXT PRIMARY KEY,read_timestamp TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP);",
        "CREATE TABLE stories (_id INTEGER PRIMARY KEY AUTOINCREMENT,content_id TEXT NULL UNIQUE,story_id TEXT NOT NULL UNIQUE,date TIMESTAMP NOT NULL DEFAULT '0',dugg_date TIMESTAMP NOT NULL DEFAULT '0',saved_date TIMESTAMP NOT NULL DEFAULT '0',publish_date TIMESTAMP NOT NULL DEFAULT '0',is_dugg INTEGER NOT NULL DEFAULT '0',is_read INTEGER NOT NULL DEFAULT '0',is_read_later INTEGER NOT NULL DEFAULT '0',digg_score INTEGER NOT NULL DEFAULT '0',diggs_count INTEGER NOT NULL DEFAULT '0',tweets_count INTEGER NOT NULL DEFAULT '0',fb_shares_count INTEGER NOT NULL DEFAULT '0',image_url TEXT NULL,content_url TEXT NULL,content_title TEXT NULL,content_title_alt TEXT NULL,kicker TEXT NULL,content_author TEXT NULL,content_domain TEXT NULL,content_domain_name TEXT NULL,description TEXT NULL,content_body TEXT NULL,content_kicker_color TEXT NULL,content_publisher TEXT NULL, force_web_view INTEGER NOT NULL DEFAULT '0');",
        "CREATE TABLE feed_stories (_id INTEGER PRIMARY KEY AUTOINCREMENT,feed_url TEXT NOT NULL DEFAULT '0',feed_story_date TIMESTAMP NOT NULL,last_feed_update TIMESTAMP NULL,content_id TEXT NOT NULL REFERENCES stories (content_id) ON DELETE CASCADE,UNIQUE (feed_url,content_id));",
        "CREATE TABLE feeds (_id INTEGER PRIMARY KEY AUTOINCREMENT,feed_id TEXT NULL,user_id TEXT NOT NULL,url TEXT NOT NULL,folder TEXT NOT NULL DEFAULT '',is_folder INTEGER NOT NULL DEFAULT '0',title TEXT NOT NULL,icon TEXT NULL,unread INTEGER NOT NULL,last_update TIMESTAMP NULL,is_hidden INTEGER NOT NULL DEFAULT '0',list_position INTEGER NULL,UNIQUE (url,user_id,folder));",
        "CREATE TABLE bookmark_stories (content_id TEXT PRIMARY KEY,pocket_timestamp TIMESTAMP NULL,instapaper_timestamp TIMESTAMP NULL,readability_timestamp TIMESTAMP NULL);",
		// indexes
        "CREATE UNIQUE INDEX IF NOT EXISTS fs_url_date_story_id ON feed_stories (feed_url, feed_story_date, content_id);",
        "CREATE INDEX IF NOT EXISTS s_is_read_later ON stories (is_read_later);",
		// triggers
        "CREATE TRIGGER update_is_read_later AFTER INSERT ON stories BEGIN UPDATE stories SET is_read_later = 1, saved_date = CURRENT_TIMESTAMP WHERE stories.content_id IN (SELECT content_id FROM saved_stories WHERE saved_stories.content_id == new.content_id); END;",
        "CREATE TRIGGER insert_feed_with_existing_position BEFORE INSERT ON feeds BEGIN UPDATE feeds SET list_position = list_position + 1 WHERE 1 = (SELECT 1 FROM feeds WHERE list_position = NEW.list_position AND user_id = NEW.user_id AND folder = NEW.folder) AND user_id = NEW.user_id AND folder = NEW.folder AND list_position >= NEW.list_position; END;"
    };

	/** The drop statements. */
	private static final String[] dropStatements = {
        "DROP INDEX IF EXISTS fs_url_date_story_id;",
        "DROP INDEX IF EXISTS s_is_read_later;",
        "DROP TABLE IF EXISTS saved_stories;",
        "DROP TABLE IF EXISTS read_stories;",
        "DROP TABLE IF EXISTS stories;",
        "DROP TABLE IF EXISTS feed_stories;",
        "DROP TABLE IF EXISTS feeds;",
        "DROP TABLE IF EXISTS bookmark_stories"
    };

    /** Gets the instance. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The method is synchronized, so concurrent first calls create only one helper. Only the
        // Context from the first call is used, and later arguments are ignored.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

	/** Instantiates a new database helper. */
	private DatabaseHelper(Context context) {
		// Passing a null cursor factory gives the default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Order matters: each index and trigger names a table that must already exist when its
		// statement runs, so the table statements come first in the array.
		for (String statement : createStatements) {
			db.execSQL(statement);
		}
	}

	/**
	 * Called when the database is opened; enables foreign keys on writable databases. */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
    		// Enable foreign key constraints
    		db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades that start below 16 and end at 16 or above reach the reset. For example,
        // 15 to 18 may reset, while 16 to 18 leaves the schema as it is.
        if (oldVersion < 16 && newVersion >= 16) {
            //reset the database to accommodate the new changes if we need to
            resetIfNeeded(db);
        }
	}

	/** Drops the tables associated with this database helper. */
	private void dropTables(SQLiteDatabase db) {
		// Every drop uses IF EXISTS, so tables or indexes that are missing do not make the loop
		// throw partway.
		for (String statement : dropStatements) {
			db.execSQL(statement);
		}
	}

	/** Recreates the database when it holds more than five feeds or any dugg story. */
	private void resetIfNeeded(SQLiteDatabase db) {
        // The second count runs only when the feed count has not already decided. For example, 6
        // feeds resets, while 5 feeds with no dugg story keeps the data.
        boolean needsReset = queryInt(db, "SELECT COUNT(_id) FROM feeds") > 5;
        if (!needsReset) {
            needsReset = queryInt(db, "SELECT count(_id) FROM stories WHERE is_dugg = 1") > 0;
        }

		if (needsReset) {
			// Dropping and then recreating discards all cached stories, feeds and saved, read and
			// bookmark records.
			dropTables(db);
			this.onCreate(db);
		}
	}

    /**
     * Expects a query that returns one row whose first column is an integer; COUNT always returns
     * exactly one row. The cursor is closed before the value is returned.
     */
    private static int queryInt(SQLiteDatabase db, String query) {
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }
}
