/*
 * Searches for feed sources matching a query through FeedDefinitionLoader. onCreateView binds the
 * views, reads the "searchQuery" argument and calls showLoading, which restarts the loader and
 * shows only the progress view. A finished load shows a no-results or no-internet view when empty,
 * and otherwise a FeedSourceAdapter that marks subscribed feeds. addSource starts a background add
 * for an unsubscribed feed, and resumePendingAdd adds selectedDefinition when one is pending.
 */
package com.oblato.feed;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblato.DiggApplication;
import com.oblato.adapters.FeedSourceAdapter;
import com.oblato.api.model.FeedDefinition;
import com.oblato.loaders.FeedDefinitionLoader;
import com.oblato.loaders.SequenceGenerator;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that allows you to search for sources.
 * Listens on FeedDefinitionLoader
 *
 */
public class SourceSearchFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks<List<FeedDefinition>> {
	/**
	 * Read by onCreateLoader, so a new query takes effect only after the loader restarts.
	 */
	private String query;
	/*package*/ FeedDefinition selectedDefinition;
	/**
	 * Replaced on each non-empty result and consulted by addSource for subscription state.
	 */
	FeedSourceAdapter adapter;
	/**
	 * One id per instance from SequenceGenerator, checked in each loader callback.
	 */
	private int loaderId = SequenceGenerator.nextId();
	
    private ListView listView;
    private View progressView;
    private View noResultsView;
    private View noInternetView;
    private TextView noResultsText;

	/**
	 * Returns the id of this fragment's loader.
	 */
	public int getLoaderId() {
		return this.loaderId;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, where showLoading has already restarted the loader under this
        // id.
        getLoaderManager().initLoader(getLoaderId(), null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.source_search_fragment, container, false);
        this.listView = (ListView)root.findViewById(R.id.source_search_results);
        this.progressView = root.findViewById(R.id.source_search_results_progress);
        this.noResultsText = (TextView)root.findViewById(R.id.sources_search_no_results_query);
        this.noResultsView = root.findViewById(R.id.sources_search_no_results_layout);
        this.noInternetView = root.findViewById(R.id.source_search_no_internet);
        listView.setOnItemClickListener(createItemClickListener());
        // The query is read before showLoading so the restarted loader is built with it.
        this.query = getArguments().getString("searchQuery");
        showLoading();
        return root;
	}

	@Override
    public android.support.v4.content.Loader<List<FeedDefinition>> onCreateLoader(int id, Bundle args) {
		FeedDefinitionLoader loader = null;
		if (getLoaderId() == id) {
			try {
				// The loader receives the query when it is created, which is why changing the
				// query requires a restart.
				loader = new FeedDefinitionLoader(getAttachedActivity(), getDiggApplication(), query);
			} catch (ActivityDetachedException e) {
				Log.w("SourceSearchFragment", e.getMessage(), e);
			}
		}		
		return loader;
	}

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<FeedDefinition>> loader, List<FeedDefinition> data) {
		if (loader.getId() == getLoaderId()) {
			try {
				// An empty list means either nothing matched or the network was unavailable;
				// showNoResults tells the two apart.
				if (data.size() == 0) {
					showNoResults();
				} else {
					showResults(data);
				}
			} catch (ActivityDetachedException e) {
			    Log.w("SourceSearchFragment", e.getMessage(), e);
		    }
		}
	}
	
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<FeedDefinition>> loader) {
        // Clearing the adapter drops the old rows from the list when the loader is reset.
        this.listView.setAdapter(null);
    }
    
    public void setQuery(String query) {
        this.query = query;
        // showLoading restarts the loader, so the new query triggers a fresh search.
        showLoading();
    }
    
    protected AdapterView.OnItemClickListener createItemClickListener() {      
        return new SourceClickListener(this);
    }

    void addSource(FeedDefinition feedDefinition) throws ActivityDetachedException {
        // Already-subscribed feeds are neither tracked nor added again.
        if (!adapter.isSubscribed(feedDefinition)) {
            getDiggApplication().getAnalytics().getEvents().trackFeedAdded(feedDefinition.getFeedDomain());
            new AddFeedTask(this, feedDefinition).executeCompat();
        }
    }

    /** Already logged in when this is called */
    public void resumePendingAdd() {
        if (this.selectedDefinition != null) {
            try {
                // The detached case is only printed, so the pending add is lost.
                addSource(selectedDefinition);
            } catch (ActivityDetachedException e) {
                e.printStackTrace();
            }
        }
    }
	
	private void showLoading() {
        // restartLoader discards any earlier load so results for an old query are not shown.
        getLoaderManager().restartLoader(loaderId, null, this);
	    noResultsView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
	    progressView.setVisibility(View.VISIBLE);
	    noInternetView.setVisibility(View.GONE);	    
	}
	
	private void showNoResults() throws ActivityDetachedException {
	    progressView.setVisibility(View.GONE);
        // An empty result while offline shows the no-internet view instead of a no-results
        // message; the list stays hidden from showLoading.
        if (NetworkUtils.isNetworkAvailable(getAttachedActivity())) {
            noResultsText.setText(this.query);
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }
	}

	private void showResults(List<FeedDefinition> data) throws ActivityDetachedException {
	    progressView.setVisibility(View.GONE);
	    listView.setVisibility(View.VISIBLE);
        // Subscribed ids are fetched for each new result set so the rows reflect the latest
        // subscriptions.
        adapter = new FeedSourceAdapter(getAttachedActivity(), R.layout.source_list_item, data, getSubscribedFeedIds());
        this.listView.setAdapter(adapter);
	}
	
    final List<String> getSubscribedFeedIds()
            throws ActivityDetachedException {
        // Find out what's already been subscribed to
        DiggApplication app = getDiggApplication();
        // Logged-out users get an empty list, so no row is marked as subscribed.
        return !app.getRepository().isLoggedIn(app) ? 
                new ArrayList<String>() : 
                app.getRepository().getFeedUrls(app.getRepository().getUserId());
    }
}
