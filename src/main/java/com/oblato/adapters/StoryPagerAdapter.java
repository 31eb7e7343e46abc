package com.oblato.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.oblato.activities.BaseToolbarActivity;
import com.oblato.feed.StoryDetailsView;

import java.util.List;

/**
 * Pager adapter showing a detail view for each story item.
 */
public class StoryPagerAdapter extends PagerAdapter {

  private static final String TAG = StoryPagerAdapter.class.getSimpleName();

  protected List<StoryItem> items;

  private BaseToolbarActivity activity;

  /**
   * Null until a page has first been made current.
   */
  private StoryDetailsView currentView;

  public StoryPagerAdapter(final BaseToolbarActivity activity, final List<StoryItem> items) {
    this.activity = activity;
    // The list is kept by reference, not copied, so later changes by the caller change the page
    // set.
    this.items = items;
  }

  // number of pages
  @Override
  public int getCount() {
    // A null list counts as zero pages.
    return items != null ? items.size() : 0;
  }

  public StoryItem getStoryItem(int position) {
    // Positions at or past the end give null rather than throwing.
    return position < getCount() ? items.get(position) : null;
  }

  // whether the page view belongs to the given object
  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  // creates the page view for the given position
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    StoryItem storyItem = getStoryItem(position);

    // A new view is built for each page, and its item may be null. The view itself is returned as
    // the page key, so the ownership check compares identity.
    StoryDetailsView storyView = new StoryDetailsView(activity, null);
    storyView.setItem(storyItem);
    container.addView(storyView, 0);
    return storyView;
  }

  // removes the page view for the given position
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    StoryDetailsView detailsView = (StoryDetailsView) object;
    // Loading is cancelled before the view is detached from the container.
    if (detailsView != null) {
      detailsView.cancelLoading();
    }
    container.removeView((View) object);
  }

  // remembers the currently shown page view
  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    currentView = (StoryDetailsView) object;
  }

  public StoryDetailsView getCurrentView() {
    return currentView;
  }

  public List<StoryItem> getItems() {
    return items;
  }
}
