/*
 * Opens the activity's story URL in whatever app handles ACTION_VIEW when any row is clicked,
 * ignoring position and id; if no app can take the URL, a short toast is shown instead.
 */
package com.oblato.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.diggreader.R;

/**
 * A click on the story row opens the shared link outside the app.
 */
class TweetClickListener implements AdapterView.OnItemClickListener {

    final ViewTweetsActivity activity;

    TweetClickListener(ViewTweetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The URL is read at click time, so it is taken from the story the activity holds at
            // that moment.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.story.getContent().getUrl())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.os_cant_handle_url, Toast.LENGTH_SHORT).show();
        }
    }
}
