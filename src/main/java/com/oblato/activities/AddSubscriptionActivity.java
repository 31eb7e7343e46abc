/*
 * Lets the user browse source categories, open a folder of subscriptions or search for sources,
 * all inside one fragment container. onCreate adds the category list as the base fragment, which
 * is not on the back stack; picking a folder pushes a details fragment, and a query pushes a
 * search fragment, both on the back stack. searchFragment and folderFragment record which pushed
 * fragment is showing, so a returning activity result reaches the right one. Up and Back both go
 * through resetSearch, which pops the stack and restores the search bar.
 */
package com.oblato.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblato.api.model.FolderSubscriptions;
import com.oblato.feed.FolderSelectionListener;
import com.oblato.feed.SourceCategoriesDetailsFragment;
import com.oblato.feed.SourceCategoriesFragment;
import com.oblato.feed.SourceSearchFragment;
import com.diggreader.R;

public class AddSubscriptionActivity extends BaseToolbarActivity
        implements FolderSelectionListener {

    private EditText searchField;
    private View searchLayout;

    ImageView clearButton;

    /**
     * Null until the first query is searched; search uses this to decide between adding a fragment
     * and updating the existing one.
     */
    SourceSearchFragment searchFragment;
    /**
     * Stays set after a search is reset and is only cleared by showSearchFragment, so
     * onActivityResult prefers the folder fragment whenever both references are set.
     */
    private SourceCategoriesDetailsFragment folderFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.source_activity);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);

        initViews();

        showSourceListFragment();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;
        if (item.getItemId() == android.R.id.home) {
            // A count of zero means only the base category list is showing, so Up leaves the
            // screen; otherwise Up returns to the list.
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount == 0) {
                finish();
            } else {
                this.resetSearch();
                hideKeyboard();
            }
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override public void onBackPressed() {
        // The superclass handles the pop (or finishes) first; resetSearch then shows the search
        // bar again and clears the query.
        super.onBackPressed();
        resetSearch();
    }

    /**
     * Resumes a pending add in the shown fragment when request 10619 returns
     * result code 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10619 && resultCode == 2) {
            if (folderFragment != null) {
                folderFragment.resumePendingAdd();

                // The flag is written only on the folder branch, not when the search fragment
                // resumes, and commit writes it synchronously.
                SharedPreferences config = getSharedPreferences(
                        "grsgddfsfdshfgjghjghfghgbb", MODE_PRIVATE);
                config.edit()
                        .putBoolean("xdf76yikxbh87fixbmtr98gfdhtr9876543pyujq", true)
                        .commit();
            } else if (searchFragment != null) {
                searchFragment.resumePendingAdd();
            }
        }
    }

    /**
     * ================================================================================
     * Listeners, used to delegate appropriate methods
     * ================================================================================
     */
    @Override public void onFolderSelected(FolderSubscriptions subscriptions) {
        showFolderFragment(subscriptions);
        // The search bar is hidden while a folder is open; resetSearch makes it visible again.
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Each listener receives this activity so it can call back into search, resetSearch or
     * hideKeyboard; subclasses may override these to supply other listeners.
     */
    protected TextView.OnEditorActionListener createEditorActionListener() {

        return new SubscriptionEditorActionListener(this);
    }

    protected TextWatcher createTextWatcher() {

        return new SubscriptionTextWatcher(this);
    }

    protected View.OnClickListener createClearClickListener() {

        return new SubscriptionClickListener(this);
    }

    /**
     * ==============================================================================
     * Helper methods
     * ==============================================================================
     */
    private void initViews() {

        searchField = (EditText) findViewById(R.id.source_search_field);
        searchLayout = findViewById(R.id.source_search_layout);
        clearButton = (ImageView) findViewById(R.id.source_search_clear);

        searchField.setOnEditorActionListener(createEditorActionListener());
        searchField.addTextChangedListener(createTextWatcher());

        clearButton.setOnClickListener(createClearClickListener());
    }

    final void resetSearch() {

        // popBackStack only queues the pop, so the back stack count is not lowered until the
        // fragment manager runs it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }

        searchLayout.setVisibility(View.VISIBLE);
        searchFragment = null;
        // Setting text fires the text watcher added in initViews, so an already empty field is
        // left alone.
        if (searchField.getText().length() > 0) {
            searchField.setText("");
        }
        clearButton.setVisibility(View.GONE);
    }

    final void hideKeyboard() {
        InputMethodManager im = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    void search(String query) {

        // The first query adds the fragment with the query in its arguments; later queries reuse
        // it through setQuery, so repeated searches add no back stack entries.
        if (searchFragment == null) {
            this.showSearchFragment(query);
        } else {
            this.searchFragment.setQuery(query);
        }

        getDiggApplication().getAnalytics().getEvents().trackNewFeedSearched();
    }

    private void showSearchFragment(String query) {

        searchFragment = new SourceSearchFragment();
        Bundle args = new Bundle();
        args.putString("searchQuery", query);
        searchFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.source_fragment, searchFragment)
                .addToBackStack(null)
                .commit();

        // Clearing this routes a later result with request 10619 to the search fragment instead of
        // the folder.
        folderFragment = null;
    }

    private void showSourceListFragment() {

        SourceCategoriesFragment fragment = new SourceCategoriesFragment();
        fragment.setListener(this);
        // Added without addToBackStack, so this list stays as the root that every pop returns to.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.source_fragment, fragment)
                .commit();

        searchFragment = null;
    }

    private void showFolderFragment(FolderSubscriptions subscriptions) {

        folderFragment = new SourceCategoriesDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("folderSubscription", subscriptions);
        folderFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.source_fragment, folderFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .addToBackStack(null)
                .commit();
    }
}
