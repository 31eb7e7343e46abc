/*
 * Drives the search and add-sources screens with Robolectric against the local server that the
 * base class runs, and checks what the user would see. Each test starts the real activities and
 * feeds input through toolbar menus, search fields and list taps. It then polls with waitFor until
 * asynchronous loads reach the views. The static helpers find rows by their visible text inside
 * whichever fragment was added last, tap them through their ListView, and read the drawable
 * resource that a row's status image was made from, so the assertions compare R.drawable ids.
 * Connectivity is switched through the shadow ConnectivityManager to reach the offline branches.
 */
package com.oblato.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.diggreader.R;
import com.oblato.AppStart;
import com.oblato.LocalServerTestBase;
import com.oblato.activities.preferences.PreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Every test runs with a 1024 by 768 dp configuration, so resource qualifiers resolve the same way
 * on each run.
 */
@Config(qualifiers = "w1024dp-h768dp")
public class SearchAndSourcesTest extends LocalServerTestBase {


    /** The view of the fragment added last: it covers the earlier ones in the same container. */
    private static View shown(FragmentActivity activity) {
        // The fragment list must not be empty: with size 0 the index becomes -1 and get throws
        // IndexOutOfBoundsException.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /** The list row showing this text, or null. */
    private static View row(View view, String text) {
        // This is a depth-first search on exact text equality. A matching TextView is climbed
        // until its parent is the ListView, so the method returns the whole row view that tap and
        // performItemClick expect.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // The match must sit inside a ListView. Otherwise the climb reaches the root, whose
            // parent is not a View, and the cast fails.
            while (!(view.getParent() instanceof ListView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        // The instanceof test is re-checked on every pass, so a leaf View ends the loop at once
        // and yields null. Children are visited in order, so when texts are duplicated the
        // earliest row wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View row) {
        ListView list = (ListView) row.getParent();
        // Goes through performItemClick with the row's adapter position, so the list's
        // OnItemClickListener runs as it would for a real tap. The item id passed is always 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The tick or plus shown in a source's row. */
    private static int mark(View root, String title) {
        // If no row shows the title, row returns null and this line throws NullPointerException.
        // That is why callers wait for the row before reading its mark.
        ImageView status = (ImageView) row(root, title).findViewById(R.id.source_status_image);
        // getCreatedFromResId gives the drawable resource the image was made from, such as
        // ic_tick_normal or ic_plus_normal.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as having no active network at all (null), not as a disconnected
        // one. Online is a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void searchFromTopShowsHighlightedMatchesNoResultsAndOfflineToast() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        MenuItem item = ((Toolbar) drawer.findViewById(R.id.digg_toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("umbrella", true);

        // Robolectric records the intent the drawer started instead of launching it, so the test
        // builds SearchActivity from that intent itself.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        View root = search.getWindow().getDecorView();
        // Results arrive asynchronously. Polling until a title appears keeps the next assertion
        // from seeing an empty list.
        waitFor(() -> !AppStart.texts(root, R.id.nli_tv_title).isEmpty());
        assertEquals(Arrays.asList("Rain all week"), AppStart.texts(root, R.id.nli_tv_title));
        Spanned description = (Spanned) ((TextView) root.findViewById(R.id.nli_tv_description)).getText();
        // The first StyleSpan in the description must cover exactly the query word; this is how
        // the match highlight is checked. Indexing [0] throws if no span was applied.
        StyleSpan bold = description.getSpans(0, description.length(), StyleSpan.class)[0];
        assertEquals("umbrella", description.subSequence(description.getSpanStart(bold), description.getSpanEnd(bold)).toString());

        EditText field = (EditText) root.findViewById(R.id.abs__search_src_text);
        field.setText("zebra");
        // Later searches go through the activity's own field. IME_ACTION_SEARCH on the editor
        // submits the query the way the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> AppStart.texts(root, R.id.nli_tv_title).isEmpty());
        assertEquals(Arrays.asList(), AppStart.texts(root, R.id.nli_tv_title));
        // With no matches, the list's empty view names the query, here "zebra".
        assertEquals(Arrays.asList("No stories found for zebra"), AppStart.texts(root, android.R.id.empty));

        setOnline(false);
        field.setText("bridge");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast is asserted with no waitFor, so the test expects the offline refusal to happen
        // during onEditorAction itself.
        assertEquals(search.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addMenuListsCategoriesThenSourcesWithTickOrPlus() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        Menu menu = ((Toolbar) drawer.findViewById(R.id.digg_toolbar)).getMenu();
        setOnline(false);
        menu.performIdentifierAction(R.id.menu_add, 0);
        // Offline, the add item only shows the no_internet toast, and no activity is started.
        assertEquals(drawer.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(drawer).getNextStartedActivity());

        setOnline(true);
        app.getRepository().authenticateFacebook("fb-token-1", "3600", app);
        // Signing in and subscribing to One before opening the screen is what later gives One a
        // tick and Two a plus.
        app.getRepository().addSubscription(FEED_A, null, "http://one.example/", "One");
        menu.performIdentifierAction(R.id.menu_add, 0);
        AddSubscriptionActivity add = Robolectric.buildActivity(AddSubscriptionActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        // The screen shows categories first. After the tap, shown() returns the newer sources
        // fragment, which covers the category list.
        waitFor(() -> row(shown(add), "News") != null);
        assertEquals(Arrays.asList("News"), AppStart.texts(shown(add), R.id.source_category_title));

        tap(row(shown(add), "News"));
        waitFor(() -> row(shown(add), "Two") != null);
        assertEquals(Arrays.asList("One", "Two"), AppStart.texts(shown(add), R.id.source_name));
        assertEquals(R.drawable.ic_tick_normal, mark(shown(add), "One"));
        assertEquals(R.drawable.ic_plus_normal, mark(shown(add), "Two"));
    }

    @Test
    public void tapPlusSignedOutSignsInThenAddsAndTheDrawerListsIt() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        AddSubscriptionActivity add = Robolectric.buildActivity(AddSubscriptionActivity.class).setup().get();
        waitFor(() -> row(shown(add), "News") != null);
        tap(row(shown(add), "News"));
        waitFor(() -> row(shown(add), "One") != null);

        // Signed out, tapping the plus on One brings up a sign-in dialog instead of subscribing.
        tap(row(shown(add), "One"));
        // Idling the main looper lets the dialog be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.signin_dialog_message_add_source), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(add).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), signIn.getComponent().getClassName());
        // The test signs in directly in the repository and then hands result code 2 back for the
        // PreferencesActivity request. After that, One turns to a tick without another tap.
        app.getRepository().authenticateFacebook("fb-token-1", "3600", app);
        shadowOf(add).receiveResult(signIn, 2, null);
        waitFor(() -> mark(shown(add), "One") == R.drawable.ic_tick_normal);
        assertEquals(R.drawable.ic_tick_normal, mark(shown(add), "One"));

        // Now signed in, tapping Two's plus subscribes at once, with no dialog.
        tap(row(shown(add), "Two"));
        waitFor(() -> mark(shown(add), "Two") == R.drawable.ic_tick_normal);
        assertEquals(R.drawable.ic_tick_normal, mark(shown(add), "Two"));

        // The drawer's refresh button reloads its list, which must then include both new
        // subscriptions.
        drawer.findViewById(R.id.drawer_refresh_button).performClick();
        View root = drawer.getWindow().getDecorView();
        waitFor(() -> AppStart.texts(root, R.id.drawer_list_item_text).contains("Two"));
        assertTrue(AppStart.texts(root, R.id.drawer_list_item_text).containsAll(Arrays.asList("One", "Two")));
    }

    @Test
    public void addAllSubscribesEverySourceOfTheCategory() throws Exception {
        app.getRepository().authenticateFacebook("fb-token-1", "3600", app);
        AddSubscriptionActivity add = Robolectric.buildActivity(AddSubscriptionActivity.class).setup().get();
        waitFor(() -> row(shown(add), "News") != null);
        tap(row(shown(add), "News"));
        waitFor(() -> row(shown(add), "Two") != null);

        Menu menu = ((Toolbar) add.findViewById(R.id.digg_toolbar)).getMenu();
        // The add-all item is polled for, because it is read only after the sources have loaded.
        waitFor(() -> menu.findItem(R.id.menu_add_all_sources) != null);
        assertTrue(menu.findItem(R.id.menu_add_all_sources).isVisible());
        menu.performIdentifierAction(R.id.menu_add_all_sources, 0);
        waitFor(() -> mark(shown(add), "Two") == R.drawable.ic_tick_normal);
        // The toast names the category, as in "All News sources added". The repository's feed URLs
        // for the user must then hold both feeds.
        assertEquals("All News sources added", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_tick_normal, mark(shown(add), "One"));
        assertEquals(R.drawable.ic_tick_normal, mark(shown(add), "Two"));
        assertTrue(app.getRepository().getFeedUrls(app.getRepository().getUserId()).containsAll(Arrays.asList(FEED_A, FEED_B)));
    }

    @Test
    public void urlSearchListsFoundSourcesSubscribesOneAndClearingReturnsToCategories() throws Exception {
        app.getRepository().authenticateFacebook("fb-token-1", "3600", app);
        AddSubscriptionActivity add = Robolectric.buildActivity(AddSubscriptionActivity.class).setup().get();
        waitFor(() -> row(shown(add), "News") != null);
        EditText field = (EditText) add.findViewById(R.id.source_search_field);
        // Typing a site URL and submitting it searches for sources by address instead of by
        // category.
        field.setText("http://two.example/");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row(shown(add), "Two") != null);
        assertEquals(Arrays.asList("Two"), AppStart.texts(shown(add), R.id.source_name));
        assertEquals(R.drawable.ic_plus_normal, mark(shown(add), "Two"));

        // Signed in, one tap subscribes Two, confirmed by a toast naming the source.
        tap(row(shown(add), "Two"));
        waitFor(() -> mark(shown(add), "Two") == R.drawable.ic_tick_normal);
        assertEquals("Two added to your sources", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getRepository().getFeedUrls(app.getRepository().getUserId()).contains(FEED_B));

        field.setText("");
        // Clearing the field, with no submit, brings the category list back. Idling lets the
        // text-change handling run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("News"), AppStart.texts(shown(add), R.id.source_category_title));
    }
}
