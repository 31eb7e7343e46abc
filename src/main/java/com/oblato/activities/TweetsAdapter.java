/*
 * Adapter that always reports one row, whose item is the activity's story and whose view is the
 * activity's prebuilt header, whatever position is asked for.
 */
package com.oblato.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The story only carries its tweet count, so the list holds one row: the story header, which
 * ViewTweetsActivity inflates after setting this adapter.
 */
class TweetsAdapter extends BaseAdapter {

    final ViewTweetsActivity activity;

    TweetsAdapter(ViewTweetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return activity.story;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the same header instance comes back each time, so headerView
        // must be inflated before the list first draws.
        return activity.headerView;
    }
}
