/*
 * Routes a click on a child row of the drawer's expandable list to the activity. The row view's
 * tag must be a DrawerViewHolder, and its Feed is handed to the activity's feed click handling.
 */
package com.oblato.activities;

import android.view.View;
import android.widget.ExpandableListView;

import com.oblato.adapters.DrawerViewHolder;
import com.oblato.feeds.Feed;

class ChildClickListener implements ExpandableListView.OnChildClickListener
{
    final DrawerActivity activity;

    ChildClickListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View view, final int groupPosition,
                                final int childPosition, final long id)
    {
        final DrawerViewHolder holder = (DrawerViewHolder) view.getTag();
        final Feed feed = holder.item;
        // The activity's return value decides whether the click counts as handled.
        return activity.handleFeedClick(feed, view);
    }
}
