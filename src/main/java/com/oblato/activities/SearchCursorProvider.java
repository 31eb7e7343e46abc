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
     * Queries the stored feeds of the named folder, honouring the activity's unread-only setting
     * at the time of the call.
     */
    public Cursor queryFolderFeeds(final String folder)
    {
        return activity.getDiggApplication().getRepository().queryFeeds(
                activity.getDiggApplication().getRepository().getSearchUserId(), folder, activity.isShowOnlyUnread());
    }
}
