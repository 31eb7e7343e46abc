/*
 * Loads the story list for StoryDetailsActivity and installs the pager. onPreExecute shows a
 * centred progress bar as the content view. doInBackground reuses the items kept across a
 * configuration change or queries them, resolves the start position and builds the adapter.
 * onPostExecute attaches the adapter, jumps to that position and swaps the pager in as the content
 * view.
 */
package com.oblato.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblato.adapters.StoryItem;
import com.oblato.adapters.StoryPagerAdapter;
import com.oblato.task.CompatAsyncTask;

import java.util.List;

class StoryListLoadTask extends CompatAsyncTask<Void, Void, Void> {

	final StoryDetailsActivity activity;

	StoryListLoadTask(final StoryDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		ProgressBar progressBar = new ProgressBar(activity);
		RelativeLayout contentView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		contentView.addView(progressBar, relativeLayoutParams);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		activity.setContentView(contentView, layoutParams);
	}

	@Override
	protected Void doInBackground(final Void... voids) {
		// The retained object is the list that onRetainCustomNonConfigurationInstance returned, or
		// null on a fresh start.
		List<StoryItem> items = (List<StoryItem>) activity.getLastCustomNonConfigurationInstance();
		if (items == null){
			items = activity.loadItems();
		}
		Intent intent = activity.getIntent();
		int position = intent.getIntExtra("position", 0);
		String contentId = intent.getStringExtra("content_id");
		// A restored position overrides the intent's: a saved 4 beats an intent value of 2, and
		// findPosition then checks it against the content id.
		if (activity.currentPosition > -1) {
			position = activity.currentPosition;
		}

		activity.currentPosition = activity.findPosition(items, position, contentId);
		activity.pagerAdapter = new StoryPagerAdapter(activity, items);


		return null;
	}

	@Override
	protected void onPostExecute(final Void aVoid) {
		activity.pager.setAdapter(activity.pagerAdapter);
		activity.pager.setCurrentItem(activity.currentPosition, false);
		activity.setContentView(activity.pager);
		// ViewPager reports a selection only when the page changes from its starting page 0. Page
		// 0 is therefore selected by hand so it gets marked read, except after a restore.
		if (activity.currentPosition == 0 && !activity.restored) {
			activity.onPageSelected(activity.currentPosition);
		}
	}

}
