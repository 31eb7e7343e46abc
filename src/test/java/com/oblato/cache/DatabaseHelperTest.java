/*
 * Checks two rules of the cache database's schema with raw SQL. A story inserted while its content
 * id is already in saved_stories must come out marked read-later. Deleting a story must take its
 * feed_stories rows with it.
 */
package com.oblato.cache;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblato.LocalServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void savedStoryIsReadLaterOnInsertAndDeleteCascadesToFeedStories() throws Exception {
        LocalServerTestBase.resetDatabase();
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The saved row goes in before the stories, so the story insert is what has to pick up the
        // read-later mark; c2 has no saved row and serves as the contrast.
        db.execSQL("INSERT INTO saved_stories (content_id) VALUES ('c1')");
        db.execSQL("INSERT INTO stories (content_id, story_id) VALUES ('c1', 's1'), ('c2', 's2')");
        db.execSQL("INSERT INTO feed_stories (feed_url, feed_story_date, content_id) VALUES ('f', 1, 'c1')");

        assertEquals(1, count(db, "SELECT is_read_later FROM stories WHERE content_id = 'c1'"));
        assertEquals(0, count(db, "SELECT is_read_later FROM stories WHERE content_id = 'c2'"));

        db.execSQL("DELETE FROM stories WHERE content_id = 'c1'");
        assertEquals(0, count(db, "SELECT COUNT(*) FROM feed_stories"));
    }

    /**
     * Returns column 0 of the first row, so it reads a plain column value such as is_read_later as
     * well as a COUNT(*). The query must return at least one row, because moveToFirst's result is
     * not checked.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
