/*
 * Lists the subscriptions inside one folder, which arrives as a serialized argument, and marks
 * those the user already follows. The user can add one source by tapping it or add them all from
 * the menu, and both paths run as background tasks. A logged-out user's request is remembered in
 * addingAll or selectedSubscription while a sign-in dialog opens, and resumePendingAdd replays it
 * after login. The adding flag, set and cleared by the tasks, controls the menu item's spinner,
 * and countUnsubscribed hides the item once nothing is left to add.
 */
package com.oblato.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblato.DiggApplication;
import com.oblato.adapters.SubscriptionAdapter;
import com.oblato.api.model.FolderSubscriptions;
import com.oblato.api.model.Subscription;
import com.oblato.auth.SignInDialogFragment;
import com.oblato.task.NetworkUtils;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are package-private so the add tasks and the click listener can read and change them.
 */
public class SourceCategoriesDetailsFragment extends TrackedFragment {
	
	static final String TAG = SourceCategoriesDetailsFragment.class.getSimpleName();
	
	/**
	 * Set in onActivityCreated; the adapter's rows and the add-all count both come from its
	 * subscriptions.
	 */
	FolderSubscriptions folderSubscriptions;
	SubscriptionAdapter adapter;
	/**
	 * Pending single add, saved by the click listener when sign-in is needed.
	 */
	Subscription selectedSubscription;
    /**
     * True when the pending request is add-all; it takes precedence over selectedSubscription in
     * resumePendingAdd.
     */
    boolean addingAll;
    /**
     * True while an add task runs; onPrepareOptionsMenu reads it to show a spinner.
     */
    boolean adding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.source_categories_details_fragment, container, false);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			this.folderSubscriptions = (FolderSubscriptions)getArguments().getSerializable("folderSubscription");
			// Subscribed ids are fetched first so the adapter marks existing subscriptions from
			// its first draw.
			List<String> subscribedIds = getSubscribedFeedIds();
			ListView categoriesList = (ListView)getView().findViewById(R.id.source_categories_details_list);
			categoriesList.setOnItemClickListener(createItemClickListener());
			this.adapter = new SubscriptionAdapter(getAttachedActivity(), 0, this.folderSubscriptions.getSubs(), subscribedIds);
			categoriesList.setAdapter(this.adapter);
			
			getAttachedActivity().getSupportActionBar().setTitle(this.folderSubscriptions.getName());
			
			// The menu is requested only after the adapter exists, because onPrepareOptionsMenu
			// counts through it.
			setHasOptionsMenu(true);
		} catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.source_categories_details_fragment, menu);
    }
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    MenuItem addAll = menu.findItem(R.id.menu_add_all_sources);
	    if (addAll != null) {
	        // Zero unsubscribed hides the item even while a task is running; otherwise, during an
	        // add, the item becomes a refresh spinner.
	        if (countUnsubscribed() == 0) {
	            // All on this page are subscribed
	            addAll.setVisible(false);
	        } else if (adding) {
	            try {
	                addAll.setActionView(getAttachedActivity().getLayoutInflater().inflate(R.layout.ab_action_refresh, null));
	            } catch (ActivityDetachedException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.menu_add_all_sources) {
                DiggApplication app = getDiggApplication();
                // Offline, the tap ends here with a toast and is reported as handled.
                if (!NetworkUtils.isNetworkAvailable(getAttachedActivity())) {
                    app.showNoInternetToast(getAttachedActivity());
                    return true;
                } else if (app.getRepository().isLoggedIn(app)) {
                    int count = countUnsubscribed();
                    // With nothing left to add, the tap does nothing.
                    if (count > 0) {
                        addAllSources(count);
                    }
                } else {
                    // The add-all intent is remembered so resumePendingAdd can run it after
                    // sign-in.
                    addingAll = true;
                    SignInDialogFragment signin = new SignInDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("title", getString(R.string.signin_dialog_title));
                    args.putString("message", getString(R.string.signin_dialog_message_add_sources));
                    signin.setArguments(args);
                    signin.show(getFragmentManager(), null);
                }
            }
        } catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        // Any path other than the offline branch also falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    /** Adds all */
    private void addAllSources(int count) {
        if (count > 0) {
            new AddAllSourcesTask(this).executeCompat();
        }
    }
	
	void addSubscription(Subscription subscription) {
		// Already-subscribed sources start no task.
		if (!adapter.isSubscribed(subscription)) {
			new AddSubscriptionTask(this, subscription).executeCompat();
		}
	}
	
	/** Already logged in when this is called */
	public void resumePendingAdd() {
	    // addingAll wins when both are set, so a pending single add is dropped in favour of
	    // add-all.
	    if (addingAll || this.selectedSubscription != null) {
        	if (addingAll) {
        		addAllSources(countUnsubscribed());
        	} else {
        		addSubscription(selectedSubscription);
        	}
	    }
	}
	
	protected AdapterView.OnItemClickListener createItemClickListener() {		
		return new SubscriptionClickListener(this);
	}

	final List<String> getSubscribedFeedIds()
			throws ActivityDetachedException {
		// Find out what's already been subscribed to
		DiggApplication app = getDiggApplication();
		// Logged-out users get an empty list, so no row is marked as subscribed; otherwise the
		// current user's feed URLs are returned.
		return getAttachedActivity() == null || !app.getRepository().isLoggedIn(app) ? 
				new ArrayList<String>() : 
				app.getRepository().getFeedUrls(app.getRepository().getUserId());
	}
	
	/**
	 * Counts folder entries the adapter does not mark as subscribed; for example, 5 entries with 5
	 * subscribed give 0, which hides add-all.
	 */
	private int countUnsubscribed() {
	    int count = 0;
        for (Subscription subscription : folderSubscriptions.getSubs()) {
            if (!adapter.isSubscribed(subscription)) {
                count++;
            }
        }
        return count;
	}
}
