// Stand-in for the CWAC LoaderEx library's SQLite cursor loader
// com.commonsware.cwac.loaderex.SQLiteCursorLoader (not served): a support
// library Loader<Cursor> that runs its raw SQL on the helper's readable database off the main
// thread, delivers the cursor, closes the one it replaces, and runs the query again on reload().
package com.commonsware.cwac.loaderex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private final SQLiteOpenHelper helper;
    private final String sql;
    private final String[] args;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Cursor cursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String sql, String[] args) {
        super(context);
        this.helper = helper;
        this.sql = sql;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = helper.getReadableDatabase().rawQuery(sql, args);
        // Fills the cursor window here rather than on the main thread.
        result.getCount();
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    /**
     * Runs the query again (at once when started, else at the next start). Writers call it from
     * any thread; the loader is driven on the main thread.
     */
    public void reload() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onContentChanged();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onContentChanged();
                }
            });
        }
    }
}
