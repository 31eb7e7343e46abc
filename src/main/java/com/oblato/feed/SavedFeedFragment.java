/*
 * Shows the user's saved stories as a FeedFragment feed. Search and mark-read are turned off, and
 * when the user is logged out the loading indicator is hidden and the refresh item removed. Both
 * the first request and later page requests go through buildSavedQuery, which asks the repository
 * for a saved page using the locally recorded saved timestamps. Rows come from the repository's
 * saved-stories loader, and the empty message shows an inline read-later icon where the text holds
 * the {icon} tag.
 */
package com.oblato.feed;

import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;

import com.oblato.DiggApplication;
import com.oblato.api.model.Page;
import com.oblato.data.DataManager;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

import java.util.Map;

public class SavedFeedFragment extends FeedFragment {
	
	private static final String TAG = SavedFeedFragment.class.getSimpleName();

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The saved list offers no search or mark-read actions.
    	setSearchEnabled(false);
    	setMarkReadEnabled(false);
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            DiggApplication app = getDiggApplication();
            if (!app.getRepository().isLoggedIn(app)) {
                // When logged out no request is made, so the loading state is hidden right away.
                hideLoading();
            }
        } catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            DiggApplication app = getDiggApplication();
            if (!app.getRepository().isLoggedIn(app)) {
                // Refresh is removed for logged-out users because buildSavedQuery would fetch
                // nothing.
                menu.removeItem(R.id.menu_refresh);
            }
        } catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }
    
	/**
	 * If logged in, gets local list of feeds that are saved.
	 * If not logged in, returns "-1".
	 */
	@Override
	protected String requestFeed(boolean onlyUnread) throws ActivityDetachedException {
		// The first load starts from createFirstPage; later pages go through requestFeedUpdate.
		return buildSavedQuery(createFirstPage());
	}
	
	private String buildSavedQuery(Page page) throws ActivityDetachedException {
	    DiggApplication app = getDiggApplication();
		DataManager dataManager = app.getRepository();
		String pageId = "-1";
        if (dataManager.isLoggedIn(app)) {
            // The repository's saved timestamps are keyed by string; their keys are passed in two
            // argument positions and their values in one.
            Map<String,Long> offlineChanges = dataManager.getSavedTimestamps();
            // Whatever id the repository returns replaces the "-1" default.
            pageId = dataManager.fetchSavedPage(true, offlineChanges.keySet(), offlineChanges.values(), null, offlineChanges.keySet(), page);
        }
        return pageId;
	}

	/**
	 * If logged in, gets local list of feeds that are saved.
	 */
	@Override
	protected String requestFeedUpdate(boolean onlyUnread) throws ActivityDetachedException {
		// Uses createPage instead of createFirstPage, so an update asks for a page other than the
		// first.
		return buildSavedQuery(createPage());
	}

	@Override
	public android.support.v4.content.Loader<Cursor> createCursorLoader() throws ActivityDetachedException {
        return getDiggApplication().getRepository().createSavedStoriesLoader(getAttachedActivity());
	}

	@Override
	protected String getFeedKey() {
		// Also passed to submitDigg by DiggStoryTask when a story in this feed is dugg.
		return "oblato.com/saved";
	}

	@Override
	protected String getFeedLabel() {
		// Passed as the feed label to analytics when a story is dugg.
		return "android.reader";
	}
	
	@Override
	protected int getAdapterType() {
		// Saved stories use the small list item layout.
		return R.layout.feed_small_list_item;
	}
	
	@Override
	protected CharSequence getEmptyMessage() {
	    String text = getString(R.string.feed_empty_message_saved);
	    String tag = "{icon}";
	    // setSpan needs valid bounds, so the resource text must contain the tag; for example, with
	    // the tag at index 10, end is 10 + 6 = 16.
	    int start = text.indexOf(tag);
	    int end = start + tag.length();
	    // Embed a little image
	    SpannableString spannable = new SpannableString(text);
	    try {
	        // The image replaces the six tag characters on screen, and EXCLUSIVE_EXCLUSIVE keeps
	        // text inserted at either edge out of the span.
	        spannable.setSpan(new ImageSpan(getAttachedActivity(), R.drawable.ab_readlater, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        return spannable;
	    } catch (ActivityDetachedException e) {
	        Log.w(TAG, e.getMessage(), e);
	    }
	    // Detachment leaves the empty message blank.
	    return "";
	}
}
