package com.oblato.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.oblato.feed.SearchFeedFragment;
import com.oblato.views.SearchBarView;
import com.diggreader.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Puts a search bar in the action bar. Results appear below it only for a non-blank query.
 */
public class SearchActivity extends BaseToolbarActivity  {
    String query = "";
    View customView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        query = getIntent().getStringExtra("qjmbqxjothucoeguyo589870");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setLogo(R.drawable.ab_search);
        actionBar.setDisplayShowCustomEnabled(true);
        SearchBarView searchBar = new SearchBarView(this);
        // The trimmed query is used for display and for the blank check. The fragment receives the
        // query as passed in.
        searchBar.setQuery(query.trim());
        searchBar.setOnEditorActionListener(new SearchEditorActionListener(this));
        // With a blank query, only the bar shows until an editor action triggers a search.
        if (!StringUtils.isEmpty(query.trim())) {
            showResultsFragment();
        }
        actionBar.setCustomView(searchBar,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        customView =
                getLayoutInflater().inflate(R.layout.ab_action_refresh, null);
        getDiggApplication().getAnalytics().getEvents().trackSearchViewed();
    }

    final void showResultsFragment() {
        SearchFeedFragment fragment =
                new SearchFeedFragment();
        fragment.setQuery(query);
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Home simply finishes, returning to the screen that opened search.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
