/*
 * Shows the list of source folders that FolderSubscriptionsLoader produces. onActivityCreated sets
 * the title, shows the progress view and starts the loader under this instance's id.
 * onLoadFinished installs a SourceCategoryAdapter and hides the progress view. Row taps go through
 * FolderClickListener to the listener given to setListener.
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

import com.oblato.api.model.FolderSubscriptions;
import com.oblato.adapters.SourceCategoryAdapter;
import com.oblato.loaders.FolderSubscriptionsLoader;
import com.oblato.loaders.SequenceGenerator;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

import java.util.List;

/**
 * Fragment that displays all categories of sources.
 * Listens on FolderSubscriptionsLoader
 *
 */
public class SourceCategoriesFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks<List<FolderSubscriptions>> {

	private static final String TAG = SourceCategoriesFragment.class.getSimpleName();
	
	/**
	 * Returns the id of this fragment's loader.
	 */
	public int getLoaderId() {
		return this.loaderId;
	}
	
	/**
	 * Taken once per instance from SequenceGenerator, and matched in every loader callback.
	 */
	private int loaderId = SequenceGenerator.nextId();
	private ListView categoriesList;
	private View progressView;
	/**
	 * Package-private so FolderClickListener can read it; taps are ignored while it is null.
	 */
	FolderSelectionListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.source_categories_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        try {
            getAttachedActivity().getSupportActionBar().setTitle(R.string.sources_categories_title);
    		this.categoriesList = (ListView)getView().findViewById(R.id.categories_list);
    		this.progressView = getView().findViewById(R.id.source_categories_progress);
    		categoriesList.setOnItemClickListener(createItemClickListener());
    		// Progress stays visible until onLoadFinished delivers a result.
    		this.progressView.setVisibility(View.VISIBLE);
    		getLoaderManager().initLoader(getLoaderId(), null, this);
        } catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
	}

	@Override
    public android.support.v4.content.Loader<List<FolderSubscriptions>> onCreateLoader(int id, Bundle args) {
		FolderSubscriptionsLoader loader = null;
		// Any other id, or a detached activity, makes this return null.
		if (getLoaderId() == id) {
		    try {
				loader = new FolderSubscriptionsLoader(getAttachedActivity(), getDiggApplication());
			} catch (ActivityDetachedException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
		return loader;
	}

	@Override
    public void onLoadFinished(android.support.v4.content.Loader<List<FolderSubscriptions>> loader, List<FolderSubscriptions> result) {
		// Results for other loaders are ignored.
		if (loader.getId() == getLoaderId()) {
			try {
				this.categoriesList.setAdapter(new SourceCategoryAdapter(getAttachedActivity(), 0, result));
				progressView.setVisibility(View.GONE);
			} catch (ActivityDetachedException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
    public void onLoaderReset(android.support.v4.content.Loader<List<FolderSubscriptions>> loader) {
		// Clearing the adapter drops the loader's data from the list when the loader is reset.
		this.categoriesList.setAdapter(null);
	}
	
	public void setListener(FolderSelectionListener listener) {
		this.listener = listener;
	}
	
	protected AdapterView.OnItemClickListener createItemClickListener() {		
		return new FolderClickListener(this);
	}
}
