/*
 * Routes a click on a group row of the drawer list to the activity's feed click handling. The Feed
 * comes from the DrawerViewHolder stored as the row view's tag, and the activity's return value
 * decides whether the click counts as handled.
 */
package com.oblato.activities;

import android.view.View;
import android.widget.ExpandableListView;

import com.oblato.adapters.DrawerViewHolder;
import com.oblato.feeds.Feed;

class GroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener
{
    final DrawerActivity activity;

    GroupClickListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View view, final int groupPosition,
                                final long id)
    {
        final DrawerViewHolder holder = (DrawerViewHolder) view.getTag();
        final Feed feed = holder.item;
        return activity.handleFeedClick(feed, view);
    }
}
