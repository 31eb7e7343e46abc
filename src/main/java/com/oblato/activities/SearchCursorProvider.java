package com.oblato.activities;

import android.database.Cursor;

public class SearchCursorProvider
{
    final DrawerActivity activity;

    public SearchCursorProvider(final DrawerActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Searches stored stories, honouring the activity's unread-only setting at the time of the
     * call.
     */
    public Cursor querySearch(final String query)
    {
        return activity.getDiggApplication().getRepository().queryFeeds(
                activity.getDiggApplication().getRepository().getSearchUserId(), query, activity.isShowOnlyUnread());
    }
}
