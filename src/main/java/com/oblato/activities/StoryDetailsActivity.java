/*
 * Pages through the stories of one feed in a ViewPager and offers digg, read-later, bookmark,
 * share and text-mode actions on the current story. onCreate builds the pager and starts
 * StoryListLoadTask, which loads the items, picks the start position and sets the adapter. Until
 * then pagerAdapter is null and getCurrentItem returns null, which each action checks. Actions run
 * as background tasks that call back into this activity and invalidate the options menu, so
 * onPrepareOptionsMenu redraws the icons from the story flags. Positions survive recreation
 * through the saved-instance bundle, and the item list through the non-configuration instance.
 */
package com.oblato.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.adapters.StoryItem;
import com.oblato.adapters.StoryPagerAdapter;
import com.oblato.api.model.Story;
import com.oblato.auth.SignInDialogFragment;
import com.oblato.feeds.FeedTypes;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;

import java.util.ArrayList;
import java.util.List;

public class StoryDetailsActivity extends BaseToolbarActivity implements ViewPager.OnPageChangeListener {

	static final String logTag = StoryDetailsActivity.class.getSimpleName();

	/**
	 * StoryListLoadTask assigns this on its background thread; it is null until that task has run.
	 */
	StoryPagerAdapter pagerAdapter;
	ViewPager pager;

	/**
	 * -1 means no page chosen yet, in which case StoryListLoadTask uses the position from the
	 * intent.
	 */
	int currentPosition = -1;
	private String feedUrl;

	private boolean showOnlyUnread;

	/**
	 * Page whose digg waits for the sign-in dialog, or -1 when none is pending.
	 */
	private int pendingDiggPosition = -1;

	/**
	 * Set on restore so that StoryListLoadTask skips its manual first page selection after
	 * recreation.
	 */
	boolean restored = false;

	/**
	 * StoryListLoadTask and onCreate read these same extra keys back.
	 */
	public static Intent newIntent(Context context, String feedUrl, String contentId, int position, boolean showOnlyUnread) {
		Intent intent = new Intent(context, StoryDetailsActivity.class);
		intent.putExtra("content_id", contentId);
		intent.putExtra("position", position);
		intent.putExtra("feedUrl", feedUrl);
		intent.putExtra("showOnlyUnread", showOnlyUnread);
		return intent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		StoryItem currentItem = getCurrentItem();
		if (currentItem != null) {
			// Stored only once the list has loaded; otherwise the restore reads the default of
			// false.
			outState.putBoolean("is_show_in_text_mode", currentItem.canRenderNatively());
		}
		outState.putInt("pending_digg_position", pendingDiggPosition);
		outState.putBoolean("showOnlyUnread", showOnlyUnread);
		outState.putInt("current_position", currentPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		boolean showInTextMode = savedInstanceState.getBoolean("is_show_in_text_mode");
		pendingDiggPosition = savedInstanceState.getInt("pending_digg_position");
		// This can still be null if the story list has not loaded, and then the saved mode is not
		// applied; so is a page whose story has not loaded.
		StoryItem currentItem = getCurrentItem();
		if (currentItem != null && currentItem.getStory() != null) {
			currentItem.setNativeRendering(showInTextMode);
		}
		showOnlyUnread = savedInstanceState.getBoolean("showOnlyUnread");
		// Defaulting to -1 keeps StoryListLoadTask on the intent's position when nothing was
		// saved.
		currentPosition = savedInstanceState.getInt("current_position", -1);
		restored = true;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Passing the loaded items to the next instance lets StoryListLoadTask skip the database
		// query after a configuration change.
		return pagerAdapter != null ? pagerAdapter.getItems() : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		feedUrl = intent.getStringExtra("feedUrl");
		showOnlyUnread = intent.getBooleanExtra("showOnlyUnread", false);
		pager = new ViewPager(this);
		// Keeps three pages alive on each side of the current one while swiping.
		pager.setOffscreenPageLimit(3);
		pager.setId(R.id.items_pager);
		// Page changes go to onPageSelected, which marks stories read and tracks analytics.
		pager.setOnPageChangeListener(this);

		// The content view is left to the load task: first a progress view, then the pager.
		loadStoryList();
	}

	@Override
	public void setContentView(View view) {
		// The load task sets content twice, first the progress view and then the pager through
		// this overload, so both overloads enable up navigation and hide the title. The action bar
		// may be null, hence the check.
		super.setContentView(view);
		final android.support.v7.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		// Receives the progress view, which StoryListLoadTask sets with explicit layout params.
		super.setContentView(view, layoutParams);
		final android.support.v7.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
		}
	}

	private void loadStoryList() {
		StoryListLoadTask task = new StoryListLoadTask(this);
		task.executeCompat();
	}

	// Keeps defaultPosition if it points at contentId, otherwise looks contentId up; falls back to 0.
	int findPosition(List<StoryItem> storyList, int defaultPosition, String contentId) {
		// An out-of-range default is dropped. For example, default 5 in a 3-item list becomes -1,
		// which forces a search by id.
		if (defaultPosition < 0 || (defaultPosition >= storyList.size())) {
			defaultPosition = -1;
		}
		int position = -1;
		// Without a content id the default is taken as it is. An invalid default leaves -1 here,
		// which leads to the search or to 0.
		if (contentId == null || defaultPosition < 0 || storyList.get(defaultPosition).getContentId().equals(contentId)) {
			position = defaultPosition;
		}
		// Worked example: for the list [a, b, c], default 0 and id "c", the content id at 0 does
		// not match, so the search gives 2. An id not found in the list gives 0.
		if (contentId != null && position < 0) {
			int index = 0;
			for (StoryItem item : storyList) {
				if (item.getContentId().equals(contentId)) {
					position = index;
					break;
				}
				index++;
			}
		}
		return position >= 0 ? position : 0;
	}

	@Override
	public void onPageSelected(final int position) {
		// Stored first because getCurrentItem reads it.
		currentPosition = position;
		StoryItem currentItem = getCurrentItem();
		if (currentItem != null) {
			// Every selected page is marked read, including page 0 when the load task selects it
			// by hand.
			markAsRead(currentItem.getContentId());

			if (currentItem.getStory() != null && currentItem.getStory().getContent() != null) {
				getDiggApplication().getAnalytics().getEvents().trackStoryRead(getAnalyticsSource(),
						currentItem.getStory().getContent().getDomain(),
						currentItem.getStory().getContent().getDomainName());
			}
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	protected void markAsRead(String contentId) {
		String feedUrl = getFeedUrl();
		StoryReadSyncTask task = new StoryReadSyncTask(this, contentId, feedUrl);
		task.executeCompat();
	}

	private Cursor queryFeedCursor() {
		// Two fixed feed URLs select the saved and the dugg stories. Any other URL is queried as a
		// regular feed, filtered by showOnlyUnread.
		if (getFeedUrl().equals("oblato.com/saved")) {
			return getDiggApplication().getRepository().querySavedStories();
		} else if (getFeedUrl().equals("oblato.com/diggs")) {
			return getDiggApplication().getRepository().queryDuggStories();
		} else {
			return getDiggApplication().getRepository().queryFeedStories(getFeedUrl(), showOnlyUnread);
		}
	}

	List<StoryItem> loadItems() {
		Cursor cursor = queryFeedCursor();
		// Each item holds only its position and the content_id read from the cursor.
		List<StoryItem> items = new ArrayList<StoryItem>(cursor.getCount());
		int position = 0;
		while (cursor.moveToNext()) {
			String contentId = cursor.getString(cursor.getColumnIndex("content_id"));
			StoryItem item = new StoryItem(position, contentId);
			items.add(item);
			position++;
		}
		// The items do not reference the cursor, so it is closed once read.
		cursor.close();
		return items;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// the current page may consume the back key itself
					if (pagerAdapter != null && pagerAdapter.getCurrentView() != null && pagerAdapter.getCurrentView().goBack()) {
						return true;
					}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		StoryItem currentItem = getCurrentItem();
		if (currentItem != null) {
			getMenuInflater().inflate(R.menu.activity_feed_item_details, menu);
			// Top feeds start with the web-mode icon and others with the text-mode icon.
			// onPrepareOptionsMenu replaces this from the loaded story's rendering mode.
			if (FeedTypes.isTop(feedUrl)) {
				menu.findItem(R.id.menu_toggle_text_mode).setIcon(R.drawable.ab_web_mode);
			} else {
				menu.findItem(R.id.menu_toggle_text_mode).setIcon(R.drawable.ab_text_mode);
			}

			if (getDiggApplication().getBookmarkManager().hasLoggedInService()) {
				boolean isBookmarked = getCurrentStory() != null ? getCurrentStory().isBookmarked() : false;
				menu.findItem(R.id.menu_bookmarks).setIcon(getDiggApplication().getBookmarkManager().getBookmarkIcon(isBookmarked));
			} else {
				// Without a logged-in bookmark service, the bookmark action is hidden.
				menu.findItem(R.id.menu_bookmarks).setVisible(false);
			}
			menu.findItem(R.id.menu_share).setIcon(R.drawable.ab_share);
		}
		// Returns true even before the list loads, when no items were inflated.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		StoryItem currentItem = getCurrentItem();
		// The icons stay as created until the current story has loaded.
		if (currentItem != null && currentItem.getStory() != null) {
			menu.findItem(R.id.menu_toggle_text_mode).setIcon(currentItem.canRenderNatively() ? R.drawable.ab_web_mode : R.drawable.ab_text_mode);
			menu.findItem(R.id.menu_digg).setIcon(currentItem.getStory().isDugg() ? R.drawable.ab_digg_active : R.drawable.ab_digg);
			menu.findItem(R.id.menu_readlater).setIcon(currentItem.getStory().isReadLater() ? R.drawable.ab_readlater_active : R.drawable.ab_readlater);

			if (getDiggApplication().getBookmarkManager().hasLoggedInService()) {
				menu.findItem(R.id.menu_bookmarks).setIcon(getDiggApplication().getBookmarkManager().getBookmarkIcon(currentItem.getStory().isBookmarked()));
			} else {
				menu.findItem(R.id.menu_bookmarks).setVisible(false);
			}

			// The share intent is rebuilt on every prepare, so it follows the page on screen.
			final ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
			if (actionProvider != null) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentStory().getContent().getTitle() + "\n" + getCurrentStory().getContent().getUrl());
				shareIntent.setType("text/plain");
				actionProvider.setShareIntent(shareIntent);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_toggle_text_mode:
				toggleTextMode();
				break;
			case R.id.menu_digg:
				digg();
				break;
			case R.id.menu_readlater:
				toggleReadLater();
				break;
			case R.id.menu_bookmarks:
				bookmarkStory(getCurrentStory());
				break;
			case R.id.menu_share:
				// Sharing needs a loaded story; otherwise a wait message is shown.
				if (getCurrentStory() == null) {
					Toast.makeText(this, getString(R.string.wait_story_load), Toast.LENGTH_SHORT).show();
					break;
				}
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentItem().getStory().getContent().getTitle() +
						"\n" + getCurrentItem().getStory().getContent().getUrl());
				shareIntent.setType("text/plain");
				startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.menu_share)), 1);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	void bookmarkStory(Story story) {
		if (story == null) {
			Toast.makeText(this, getString(R.string.wait_story_load), Toast.LENGTH_SHORT).show();
		} else if (!story.isBookmarked()) {
			new BookmarkTask(this).executeCompat(new Story[]{story});
		}
	}

	private void toggleTextMode() {
		if (getCurrentStory() == null) {
			Toast.makeText(this, getString(R.string.wait_story_load), Toast.LENGTH_SHORT).show();
		} else {
			pagerAdapter.getCurrentView().toggleTextMode();
		}
	}

	private void digg() {
		StoryItem item = getCurrentItem();
		// isDiggIdle gates repeated taps. setDiggBusy(true) holds until DiggTask finishes, the
		// sign-in dialog is shown or the story turns out not loaded yet.
		if (item != null && item.isDiggIdle()) {
			DiggApplication context = getDiggApplication();

			// Busy is set only after the network check, so an offline tap leaves the item idle.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, context.getString(R.string.sources_search_no_internet), Toast.LENGTH_SHORT).show();
			} else {
				item.setDiggBusy(true);
				if (context.getRepository().isLoggedIn(context)) {
					diggStory(item);
				} else {
					// When signed out, the digg resumes later from onActivityResult through
					// pendingDiggPosition.
					showSignInDialog(item);
				}
			}
		}
	}

	final String getAnalyticsSource() {
		// Top feeds report as top news in analytics, and every other feed as the reader.
		return FeedTypes.isTop(getFeedUrl()) ? "android.top_news" : "android.reader";
	}

	private void showSignInDialog(StoryItem item) {
		// The page is remembered because the user may swipe away before the dialog's result
		// arrives.
		pendingDiggPosition = currentPosition;
		SignInDialogFragment signInDialogFragment = new SignInDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.signin_dialog_title));
		bundle.putString("message", getString(R.string.signin_dialog_message_digg));
		signInDialogFragment.setArguments(bundle);
		signInDialogFragment.show(getSupportFragmentManager(), null);
		// Busy is cleared at once, so the item stays tappable while the dialog is open.
		item.setDiggBusy(false);
	}

	private void diggStory(StoryItem item) {
		if (item.getStory() == null) {
			Toast.makeText(this, getString(R.string.wait_story_load), Toast.LENGTH_SHORT).show();
			item.setDiggBusy(false);
		} else {
			DiggTask task = new DiggTask(this, item);
			task.executeCompat();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10619 &&
				resultCode == 2) {
			// Checked against the adapter so that -1 or a stale position is ignored, as is a digg
			// whose story list has not loaded yet.
			if (pendingDiggPosition >= 0 && pagerAdapter != null && pendingDiggPosition < pagerAdapter.getCount()) {
				// diggStory does not set busy itself, and shows the wait toast if that page's
				// story has not loaded.
				diggStory(pagerAdapter.getStoryItem(pendingDiggPosition));
			}
			// Records a boolean flag in private preferences once this result has been handled.
			SharedPreferences prefs = getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("xdf76yikxbh87fixbmtr98gfdhtr9876543pyujq", true);
			editor.commit();
		}
	}

	private void toggleReadLater() {
		StoryItem item = getCurrentItem();
		// isIdle gates repeated taps; setBusy(true) holds until ReadLaterTask's onPostExecute
		// clears it.
		if (item != null && item.isIdle()) {
			if (item.getStory() == null) {
				Toast.makeText(this, getString(R.string.wait_story_load), Toast.LENGTH_SHORT).show();
			} else {
				item.setBusy(true);
				// The state before the toggle is passed to ReadLaterTask. Only a new save, not an
				// unsave, is tracked in analytics.
				boolean readLater = item.getStory().isReadLater();
				if (!readLater && item.getStory().getContent() != null) {
					getDiggApplication().getAnalytics().getEvents().trackStorySaved(getAnalyticsSource(),
							item.getStory().getContent().getDomain());
				}
				ReadLaterTask task = new ReadLaterTask(this, readLater, item);
				task.executeCompat();
			}
		}
	}

	private StoryItem getCurrentItem() {
		// Returns null until StoryListLoadTask has set the adapter.
		return pagerAdapter == null ? null : pagerAdapter.getStoryItem(currentPosition);
	}

	final Story getCurrentStory() {
		StoryItem item = getCurrentItem();
		return item == null ? null : item.getStory();
	}

}
