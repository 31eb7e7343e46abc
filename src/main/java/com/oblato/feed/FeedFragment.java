/*
 * Base fragment for a story list backed by a cursor loader. A FeedLoadTask fetches the feed in the
 * background, then starts or restarts the loader, whose cursor is swapped into the
 * StoryListAdapter. Subclasses supply the feed key, the label, the adapter type and the request
 * calls. The refreshing and loadingMore flags, set under the fragment's lock, keep to one full
 * load and one page load at a time. appendMode and reachedEnd tell onLoadFinished whether a page
 * load added rows, and the package's listeners and tasks read and write these package-private
 * fields directly.
 */
package com.oblato.feed;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.oblato.adapters.StoryListAdapter;
import com.oblato.adapters.StoryActionListener;
import com.oblato.api.model.Page;
import com.oblato.api.model.ReaderFeedParams.FeedType;
import com.oblato.api.model.Story;
import com.oblato.task.NetworkUtils;
import com.oblato.loaders.SequenceGenerator;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

public abstract class FeedFragment extends
		TrackedActivity implements LoaderCallbacks<Cursor> {
	
	/**
	 * Tag shared by the package's listeners and tasks for their log output.
	 */
	static final String logTag = FeedFragment.class.getSimpleName();
	
	boolean onlyUnread;
	
	SwipeRefreshLayout swipeRefresh;
	
	TextView emptyView;
	
	/**
	 * True while a FeedLoadTask or MarkReadTask runs. While it is set, loadFeed returns early and
	 * onPrepareOptionsMenu shows the refresh action view.
	 */
	boolean refreshing;
	
	StoryListAdapter adapter;
	
	/**
	 * Set by loadMore and cleared by hideLoadMore, so scrolling starts at most one LoadMoreTask at
	 * a time.
	 */
	boolean loadingMore;

	View loadMoreView;
	
	/**
	 * ScrollListener calls loadMore once this many rows or fewer remain below the visible ones.
	 */
	int prefetchThreshold = 15;
	
	/**
	 * ScrollListener treats "-1" as no further pages. FeedLoadTask replaces it with the non-null
	 * cursor that requestFeed returns.
	 */
	String pageCursor = "-1";
	
	protected int pageSize = 20;
	
	/**
	 * The currently long-pressed view.
	 */
	View longPressedView;
	
	/**
	 * Tracks whether the share intent may be triggered.
	 */
	boolean shareAllowed = true;
	
	/**
	 * A pending digg request (sign-in required).
	 */
	Story pendingStory;
	
	/**
	 * The button of the pending digg request.
	 */
	ImageButton pendingButton;
	
	private boolean searchEnabled;
	
	private boolean markReadEnabled;

	/**
	 * Each instance draws its own id, so onCreateLoader and onLoadFinished ignore loaders that
	 * belong to other feed fragments.
	 */
	private int loaderId = SequenceGenerator.nextId();

	private View refreshActionView;

	private View loadingView;

	/**
	 * ScrollListener sets this before loadMore, so the next onLoadFinished compares row counts
	 * instead of rebinding the listeners. refreshFeed clears it.
	 */
	boolean appendMode = false;

	/**
	 * Once a page load adds no rows, this stays true and ScrollListener requests no more pages
	 * until refreshFeed clears it.
	 */
	boolean reachedEnd = false;

	/**
	 * Kept across view recreation because the instance is retained, so only the first
	 * onActivityCreated fetches from the network.
	 */
	private boolean firstLoad = true;
	
	public FeedFragment() {
		// Retaining the instance keeps the adapter, cursor and flags across configuration changes,
		// and onActivityCreated relies on them.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		// Without arguments, all stories are shown rather than only unread ones.
		onlyUnread = arguments != null ? arguments.getBoolean("onlyUnread") : false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A retained instance reuses its adapter. A null adapter, left by a detached activity, is
		// created again here on the next attach.
		if (adapter == null) {
			adapter = createAdapter();
		}
		
		setListAdapter(adapter);		
		setHasOptionsMenu(true);
		
		// On the first attach the feed is fetched, and FeedLoadTask starts the loader when the
		// fetch returns. Later attaches only restart the loader over stories already stored.
		if (firstLoad) {
			if (getFeedKey() == "oblato.com/top") 
				getLoaderManager().initLoader(getLoaderId(), null, this);
			loadFeed();
			firstLoad = false;
		} else {
			getLoaderManager().restartLoader(getLoaderId(), null, this);
		}
	}
	
	public int getLoaderId() {
		return this.loaderId;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.feed_fragment, container, false);
		
		loadingView = root.findViewById(R.id.feed_loading);
		
		swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refersh);
		
		loadMoreView = getLayoutInflater(savedInstanceState).inflate(R.layout.feed_load_more, 
				null, false);
		
		refreshActionView = getLayoutInflater(savedInstanceState).inflate(R.layout.ab_action_refresh, null, false);
		
		// The footer starts hidden, and hideLoadMore hides it again after a page load.
		loadMoreView.setVisibility(View.GONE);
		((ListView) root.findViewById(android.R.id.list)).addFooterView(loadMoreView);
		
		emptyView = (TextView) root.findViewById(android.R.id.empty);
		emptyView.setText(getEmptyMessage());
		
		swipeRefresh.setOnRefreshListener(new RefreshListener(this));
		
		return root;
	}
	
	public void refreshFeed() {
		try {
			// Without a network only a toast is shown, and the paging flags are left as they were.
			if (!NetworkUtils.isNetworkAvailable(getAttachedActivity())) {
				getDiggApplication().showNoInternetToast(getAttachedActivity());
			} else {
				loadFeed();
				getAttachedActivity().supportInvalidateOptionsMenu();
				// Cleared after loadFeed starts, so the following onLoadFinished rebinds the
				// listeners and paging can resume from the top.
				appendMode = false;
				reachedEnd = false;
			}
		} catch (ActivityDetachedException e) {
			// Nothing to do.
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.feed_fragment, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		if (refreshItem != null) {
			// Passing null restores the plain refresh icon once loading ends.
			refreshItem.setActionView(refreshing ? refreshActionView : null);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refreshFeed();
			break;
		case R.id.menu_mark_as_read:
			showMarkReadDialog();
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		// Only this fragment's own id gets a loader; any other id returns null.
		if (getLoaderId() == id ) {
			try {
				loader = createCursorLoader();
				showEmptyProgress();
			} catch (ActivityDetachedException e) {
				Log.w(logTag, e.getMessage(), e);
			}
		}

		return loader;
	}
	
	protected Loader<Cursor> createCursorLoader() throws ActivityDetachedException {
		return getDiggApplication().getRepository().createFeedStoriesLoader(getAttachedActivity(), 
				getFeedKey(), onlyUnread);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		if (loader.getId() == getLoaderId()) {
			hideLoading();
			
			if (appendMode) {
				// A page load that ends with as many rows as the adapter already holds added
				// nothing. For example, 40 rows before and 40 after sets reachedEnd, which stops
				// further page requests.
				reachedEnd = adapter.getCount() == cursor.getCount();
			} else {
				// A full load rebinds the list and adapter listeners, then refreshes the menu so
				// it drops the loading state.
				attachListeners();
				
				try {
					getAttachedActivity().supportInvalidateOptionsMenu();
				} catch (ActivityDetachedException e) {
					Log.w(logTag, e.getMessage(), e);
				}
			}
			
			// The swap comes last so that the count comparison above still sees the old cursor's
			// size.
			adapter.swapCursor(cursor);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Request code 1 is the share chooser that StoryActionHandler starts. Returning from it
		// re-enables sharing, which was blocked so repeated taps could not stack choosers.
		if (requestCode == 1) {
			shareAllowed = true;
		}
	}
	
	public void retryPendingDigg() {
		// With no parked digg, the feed is reloaded instead.
		if (pendingStory == null || pendingButton == null) {
			loadFeed();
		} else {
			diggStory(pendingStory, pendingButton, true);
		}
	}
	
	public void loadFeed() {
		// The flag is checked and set under the fragment's lock, so two callers cannot both start
		// a FeedLoadTask. FeedLoadTask or MarkReadTask clears it later.
		synchronized (this) {
			if (refreshing) return;
			else refreshing = true;
		}
		new FeedLoadTask(this).executeCompat();
	}
	
	public void setOnlyUnread(boolean onlyUnread) {
		this.onlyUnread = onlyUnread;		
		restartLoader();
	}
	
	public void restartLoader() {
		if (isAdded()) {
			getLoaderManager().restartLoader(getLoaderId(), null, this);
		}
	}

	public Page createPage() {
		// Uses the cursor from the last feed fetch, while createFirstPage always starts from "0".
		return new Page(pageSize, pageCursor);
	}
	
	public Page createFirstPage() {
		return new Page(pageSize, "0");
	}
	
	final void showEmptyProgress() {
		// The spinner appears only over an empty list, so a refresh does not hide stories already
		// shown.
		if (loadingView != null && adapter != null && adapter.getCount() == 0) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		
		try {
			getAttachedActivity().supportInvalidateOptionsMenu();
		} catch (ActivityDetachedException e) {
			Log.w(logTag, e.getMessage(), e);
		}
	}
	
	public void hideLoadMore() {
		loadingMore = false;
		
		if (loadMoreView != null) {
			loadMoreView.setVisibility(View.GONE);
		}
	}
	
	public boolean isSearchEnabled() {
		return searchEnabled;
	}
	
	public void setSearchEnabled(boolean value) {
		searchEnabled = value;
	}
	
	public boolean isMarkReadEnabled() {
		return markReadEnabled;
	}
	
	public void setMarkReadEnabled(boolean value) {
		markReadEnabled = value;
	}
	
	/**
	 * Returns the feed type from the fragment arguments.
	 */
	protected FeedType getFeedType() {
		final String name = getArguments().getString("feedType");
		// Without a feedType argument the type falls back to URL. A name that matches no constant
		// makes valueOf throw IllegalArgumentException.
		return FeedType.valueOf(name == null ? FeedType.URL.toString() : name);
	}
	
	protected AbsListView.OnScrollListener createScrollListener() {
		return new ScrollListener(this);
	}
	
	protected AdapterView.OnItemClickListener createItemClickListener() {
		return new ItemClickListener(this);
	}
	
	protected AdapterView.OnItemLongClickListener createItemLongClickListener() {
		return new ItemLongClickListener(this);
	}	
	
	protected StoryActionListener createAdapterListener() {
		return new StoryActionHandler(this);
	}

	protected abstract String requestFeed(boolean onlyUnread) throws ActivityDetachedException;
	
	protected abstract String requestFeedUpdate(boolean onlyUnread) throws ActivityDetachedException;

	/**
	 * Gets the key identifying the feed.
	 */
	protected abstract String getFeedKey();
	
	/**
	 * Gets the label associated to the feed.
	 */
	protected abstract String getFeedLabel();
	
	protected abstract int getAdapterType();
	
	protected void showMarkReadDialog() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getAttachedActivity());
			builder.setTitle(getString(R.string.mark_read_dialog_title));
			builder.setPositiveButton(R.string.mark_read_dialog_signin_action, new MarkReadClickListener(this));
			builder.setNegativeButton(R.string.mark_read_dialog_cancel_action, null);
			builder.create().show();
		} catch (ActivityDetachedException e) {
			Log.e(FeedFragment.logTag, "Cannot initiate mark as read", e);
		}
	}
	
	/**
	 * Creates an adapter for the story list.
	 * @return The adapter or null if an activity is required and not found.
	 */
	protected StoryListAdapter createAdapter() {
		// Stays null when the activity is detached, and onActivityCreated then tries again on the
		// next attach.
		StoryListAdapter adapter = null;
		
		try {
			adapter = new StoryListAdapter(
					getAttachedActivity(), 
					null,
					true,
					getAdapterType(),
					getFeedKey());
		} catch (ActivityDetachedException ex) {
			Log.w(logTag, ex.getMessage(), ex);
		}
		
		return adapter;
	}
	
	protected CharSequence getEmptyMessage() {
		return getString(R.string.feed_empty_message_default);																						
	}
	
	private void attachListeners() {
		final ListView listView = getListView();
		
		listView.setOnScrollListener(createScrollListener());
		listView.setOnItemClickListener(createItemClickListener());
		listView.setOnItemLongClickListener(createItemLongClickListener());
		adapter.setStoryActionListener(createAdapterListener());
	}
	
	final void dismissLongPress() {
		// Hides the action row of the last long-pressed item, if there is one. Scrolling and most
		// story actions call this first.
		if (longPressedView != null) {
			this.adapter.hideActions(longPressedView);
			longPressedView = null;
		}
	}
	
	final void diggStory(Story story, ImageButton button, boolean refresh) {
		new DiggStoryTask(this, button, story, refresh).executeCompat();
	}
	
	final void loadMore() {
		// Uses the same locked check-and-set as loadFeed, and hideLoadMore clears the flag.
		synchronized (this) {
			if (loadingMore) return;
			else loadingMore = true;
		}
		new LoadMoreTask(this).executeCompat();
	}
}
