/*
 * Drives the settings screens under Robolectric against the local test server: Facebook, Twitter
 * and Google sign-in, unlinking services, the unread and email options, deleting the account, the
 * About rows, and listener bookkeeping on the session store. Tests tap preference rows with tap
 * and answer dialogs through their positive button. They then idle the main looper, or call the
 * inherited waitFor, so that background tasks and HTTP calls finish before the asserts. Results
 * reach the calling screen by handing the finished screen's request, result code and intent to
 * receiveResult on the caller, as the system would.
 */
package com.oblato.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.diggreader.R;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.oblato.AppStart;
import com.oblato.LocalServerTestBase;
import com.oblato.SessionStore;
import com.oblato.UpdateListener;
import com.oblato.activities.DrawerActivity;
import com.oblato.activities.WebViewActivity;
import com.oblato.api.model.AuthServices;
import com.oblato.api.model.User;
import com.oblato.auth.GoogleAuthActivity;
import com.oblato.auth.TwitterAuthProvider;
import com.oblato.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every test here runs on a 1024 by 768 dp screen configuration.
 */
@Config(qualifiers = "w1024dp-h768dp")
public class AccountJobsTest extends LocalServerTestBase {

    /** Taps the row of the preference with this key, as a finger on the list would. */
    private static void tap(PreferenceActivity activity, String key) {
        // Rows are matched by identity: the adapter item must be the same Preference object that
        // findPreference returns for the key.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                // No view is passed; the position serves as both position and id, which is enough
                // to run the list's item click handling for that row.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the key has no row on this screen, for example a preference removed
        // from it.
        throw new AssertionError("no row " + key);
    }

    /** Runs the main looper while background tasks and HTTP calls go on, until done holds. */

    private static void enterEmail(PreferencesActivityAccount account, String email) {
        // Opens the email row's edit dialog, which must be the latest dialog shown, writes the
        // address into the platform edit field and confirms it; idling the looper then runs the
        // work the click posted.
        tap(account, "pref_key_email_text");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> drawerFeeds(DrawerActivity drawer) {
        // Reads the labels of the drawer's feed rows from the whole window, in list order.
        return AppStart.texts(drawer.getWindow().getDecorView(), R.id.drawer_list_item_text);
    }

    @Test
    public void facebookSignInFromSettingsShowsTheUsersFeeds() throws Exception {
        // Signed out, the drawer lists three feeds; after Facebook sign-in in settings and a
        // result of 2, it must list five.
        DrawerActivity drawer = AppStart.launch();
        List<String> signedOutFeeds = drawerFeeds(drawer);
        shadowOf(drawer).clickMenuItem(R.id.menu_settings);
        // The settings screen is built from the intent the drawer started, so it sees the same
        // extras the drawer sent.
        Intent request = shadowOf(drawer).getNextStartedActivity();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, request).setup().get();
        assertEquals(1, AppStart.texts(settings.getListView(), R.id.sign_in_facebook).size());

        tap(settings, "pref_key_login_facebook_button");
        // Sign-in runs in the background; the success toast marks its end.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.service_login_success, "Facebook"), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getRepository().loadUser(app).isLoggedInWith(AuthServices.FACEBOOK));
        // Idling lets the list rebind after sign-in, so the Facebook sign-in row can be checked as
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.texts(settings.getListView(), R.id.sign_in_facebook).isEmpty());
        settings.finish();
        assertEquals(2, shadowOf(settings).getResultCode());

        // The drawer gets the same request intent and code 2 that settings set when it finished.
        shadowOf(drawer).receiveResult(request, 2, null);
        // The drawer reloads its feeds asynchronously; signed in, "All" and "Popular" appear
        // between "Top Stories" and "Diggs".
        waitFor(() -> drawerFeeds(drawer).contains("All"));
        assertEquals(Arrays.asList("Top Stories", "Diggs", "Saved"), signedOutFeeds);
        assertEquals(Arrays.asList("Top Stories", "All", "Popular", "Diggs", "Saved"), drawerFeeds(drawer));
    }

    @Test
    public void twitterSignInThroughTheAuthorizationPage() throws Exception {
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        // Waits for the request token from the server, so the tap opens the authorization page.
        waitFor(() -> settings.twitterAuth.isRequestTokenReady());
        TwitterAuthProvider twitter = settings.twitterAuth;
        tap(settings, "pref_key_login_twitter_button");
        assertTrue(twitter.isAuthDialogShowing());
        String page = shadowOf(twitter.getWebView()).getLastLoadedUrl();
        // The web view loads the server's authenticate page, with the request token in its query.
        assertTrue(page, page.startsWith(server.getBaseUrl() + "/oauth/authenticate?oauth_token="));

        // The user sends the page's form with a screen name; the page redirects to the callback.
        HttpURLConnection form = (HttpURLConnection) new URL(page + "&screen_name=ada").openConnection();
        // Redirects are not followed, so the callback URL stays in the Location header and can be
        // handed to the web view client by hand.
        form.setInstanceFollowRedirects(false);
        assertEquals(302, form.getResponseCode());
        // True means the client takes the callback itself; that completes sign-in, after which the
        // toast appears and the login view closes.
        assertTrue(shadowOf(twitter.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(twitter.getWebView(), form.getHeaderField("Location")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.service_login_success, "Twitter"), ShadowToast.getTextOfLatestToast());
        assertFalse(twitter.isAuthDialogShowing());
        // The Twitter row's summary becomes the screen name sent with the form.
        assertEquals("ada", settings.findPreference("pref_key_login_twitter_button").getSummary());
    }

    @Test
    public void twitterLoginViewSlidOutIsGoneAndShowsAgainInPlace() throws Exception {
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        waitFor(() -> settings.twitterAuth.isRequestTokenReady());
        TwitterAuthProvider twitter = settings.twitterAuth;
        twitter.slideIn();
        // The web view's parent is the view that slides, so its translationY shows where the login
        // view is.
        View loginView = (View) twitter.getWebView().getParent();
        // The slide-in is animated; translationY reaches 0 only when it ends.
        waitFor(() -> loginView.getTranslationY() == 0);
        twitter.hide();
        waitFor(() -> !twitter.isAuthDialogShowing());
        twitter.showImmediately();
        assertTrue(twitter.isAuthDialogShowing());
        // A delta of 0 demands the view be exactly in place after showImmediately, with no
        // leftover offset from the slide-out.
        assertEquals(0, loginView.getTranslationY(), 0);
    }

    @Test
    public void googleSignInRenewsTheCachedTokenThatGoogleRefuses() throws Exception {
        String scope = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
        // The server is set to refuse the token GoogleAuthUtil gives for this account and scope;
        // sign-in must still end with auth_success, so the activity has to get a fresh token.
        server.expireGoogleToken(GoogleAuthUtil.getToken(app, "ada@gmail.example", scope));
        GoogleAuthActivity google = Robolectric.setupActivity(GoogleAuthActivity.class);
        // The activity starts an account chooser first; answering it with RESULT_OK and an account
        // name acts as the user picking that account.
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ada@gmail.example"));
        waitFor(google::isFinishing);
        // auth_success in the result intent tells the caller whether sign-in worked.
        assertTrue(shadowOf(google).getResultIntent().getBooleanExtra("auth_success", false));
        assertTrue(app.getRepository().loadUser(app).isLoggedInWith(AuthServices.GOOGLE));
    }

    @Test
    public void googleSignInFromSettings() throws Exception {
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        tap(settings, "pref_key_login_google_button");
        // Settings starts GoogleAuthActivity, which starts the chooser; each step is played here
        // and the Google screen's result is passed back to settings.
        Intent request = shadowOf(settings).getNextStartedActivity();
        GoogleAuthActivity google = Robolectric.buildActivity(GoogleAuthActivity.class, request).setup().get();
        Intent chooser = shadowOf(google).getNextStartedActivity();
        shadowOf(google).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ada@gmail.example"));
        waitFor(google::isFinishing);
        Intent result = shadowOf(google).getResultIntent();
        assertTrue(result.getBooleanExtra("auth_success", false));

        shadowOf(settings).receiveResult(request, shadowOf(google).getResultCode(), result);
        // No wait is needed: the toast must already be shown when receiveResult returns.
        assertEquals(settings.getString(R.string.service_login_success, "Google"), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getRepository().loadUser(app).isLoggedInWith(AuthServices.GOOGLE));
    }

    @Test
    public void signInKeepsNoPasswordAndItsSessionOutlivesARestart() throws Exception {
        // Signs in with Google directly through the repository, including the refresh token
        // "g-refresh-ada".
        app.getRepository().authenticateGoogle(app, "g-ada", "3599", "g-refresh-ada", "g-1", "Ada");
        assertTrue(app.getRepository().loadUser(app).isLoggedInWith(AuthServices.GOOGLE));
        Map<String, ?> stored = app.getSharedPreferences("xfxhig39475bkbjneui39874em", Context.MODE_PRIVATE).getAll();
        // The named preferences file may hold session data, but never the refresh token as a plain
        // value; the message prints the stored map on failure.
        assertFalse(stored.toString(), stored.containsValue("g-refresh-ada"));
        // Rebuilding the app components acts as a restart; syncUser must still find the Google
        // session from what was stored.
        app.initComponents();
        assertTrue(app.getRepository().syncUser(app).isLoggedInWith(AuthServices.GOOGLE));
    }

    @Test
    public void signInDialogFromDiggsOpensSignInOnlySettingsAndReturns() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        ExpandableListView list = drawer.findViewById(R.id.drawer_list);
        // Drops the activities that launch started, so the next one taken is the one opened from
        // the sign-in prompt.
        shadowOf(drawer).clearNextStartedActivities();
        // Only rows currently laid out are searched; the adapter position is the first visible
        // position plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i), R.id.drawer_list_item_text).contains("Diggs")) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        // Idling shows the sign-in prompt that tapping Diggs opens while signed out.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts settings for a result; idling lets that start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(drawer).getNextStartedActivityForResult();
        // The drawer must ask for a result with request code 10619.
        assertEquals(10619, request.requestCode);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, request.intent).setup().get();
        // Opened from this prompt, settings shows sign-in only, so the "preferences_other" group
        // is absent.
        assertNull(settings.findPreference("preferences_other"));

        tap(settings, "pref_key_login_facebook_button");
        // In this mode settings finishes by itself once sign-in succeeds, with result code 2.
        waitFor(settings::isFinishing);
        assertEquals(2, shadowOf(settings).getResultCode());
        shadowOf(drawer).receiveResult(request.intent, 2, null);
        // Given that result, the drawer goes on to the Diggs feed, seen in its action bar title.
        waitFor(() -> "Diggs".equals(drawer.getSupportActionBar().getTitle()));
    }

    @Test
    public void tappingALinkedServiceUnlinksItAndTheLastOneSignsOut() throws Exception {
        DataManager data = app.getRepository();
        // Two services are linked, so unlinking Facebook leaves Google as the last one.
        data.authenticateFacebook("fb-ada", "0", app);
        data.authenticateGoogle(app, "g-ada", "3599", null, "g-1", "Ada");
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);

        tap(settings, "pref_key_login_facebook_button");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping a linked service asks to unlink it, naming the service.
        assertEquals(settings.getString(R.string.unlink_confirm, "Facebook"), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Facebook row becomes disabled once the unlink is done.
        waitFor(() -> !settings.findPreference("pref_key_login_facebook_button").isEnabled());
        assertFalse(data.syncUser(app).isLoggedInWith(AuthServices.FACEBOOK));

        tap(settings, "pref_key_login_google_button");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Google is the last linked service, so tapping it warns that the user will be signed out.
        assertEquals(settings.getString(R.string.sign_out_warning), shadowOf(warning).getMessage());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the sign-out, which shows the success toast and clears the stored user.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.sign_out_success), ShadowToast.getTextOfLatestToast());
        assertNull(data.loadUser(app));
        // A second idle lets the list rebuild and show the Google sign-in row again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Sign in with Google"), AppStart.texts(settings.getListView(), R.id.sign_in_google));
        settings.finish();
        // Result code 2 is still set after a sign-out.
        assertEquals(2, shadowOf(settings).getResultCode());
    }

    @Test
    public void unreadSettingsAreSavedAndAppliedByTheDrawer() throws Exception {
        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-ada", "0", app);
        data.addSubscription(FEED_A, null, null, "One");
        data.addSubscription(FEED_B, null, null, "Two");
        // Feed Two is marked read up to now, in epoch seconds; before any change the drawer shows
        // it along with an unread count of 3.
        data.markFeedRead(app, FEED_B, null, System.currentTimeMillis() / 1000);
        DrawerActivity drawer = AppStart.launch();
        View pane = drawer.findViewById(R.id.drawer_list);
        assertTrue(drawerFeeds(drawer).contains("Two"));
        assertTrue(AppStart.texts(pane, R.id.drawer_list_item_unread).contains("3"));
        shadowOf(drawer).clickMenuItem(R.id.menu_settings);
        Intent request = shadowOf(drawer).getNextStartedActivity();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, request).setup().get();

        // Each tap flips its switch: show only unread goes on and unread counts go off.
        tap(settings, "pref_key_digg_reader_show_only_unread");
        tap(settings, "pref_key_digg_reader_show_unread_counts");
        // Both values are saved locally first; syncUser then confirms the server has them too.
        waitFor(() -> data.loadUser(app).isShowOnlyUnread() && !data.loadUser(app).isShowUnreadCount());
        User saved = data.syncUser(app);
        assertTrue(saved.isShowOnlyUnread());
        assertFalse(saved.isShowUnreadCount());

        settings.finish();
        // The settings screen's own result code and intent go back to the drawer.
        shadowOf(drawer).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // With only unread shown, Two has nothing left and drops out, while One stays; with counts
        // off, every unread label is blank.
        waitFor(() -> !drawerFeeds(drawer).contains("Two"));
        assertTrue(drawerFeeds(drawer).contains("One"));
        assertEquals("", String.join("", AppStart.texts(pane, R.id.drawer_list_item_unread)));
    }

    @Test
    public void accountScreenSavesEmailDigestAndDeletesTheAccount() throws Exception {
        PreferencesActivityAccount account = Robolectric.setupActivity(PreferencesActivityAccount.class);
        // Signed out, the address is sent to the server's daily digest list.
        enterEmail(account, "ada@mail.example");
        waitFor(() -> !server.getDailyDiggEmails().isEmpty());
        assertEquals(Arrays.asList("ada@mail.example"), server.getDailyDiggEmails());
        account.finish();

        DataManager data = app.getRepository();
        data.authenticateFacebook("fb-ada", "0", app);
        PreferencesActivityAccount signedIn = Robolectric.setupActivity(PreferencesActivityAccount.class);
        enterEmail(signedIn, "ada@mail");
        // The malformed address is refused with a toast as soon as the dialog is confirmed.
        assertEquals(signedIn.getString(R.string.preferences_account_invalid_email), ShadowToast.getTextOfLatestToast());
        enterEmail(signedIn, "ada@mail.example");
        // The valid address becomes the email row's summary once the server accepts it.
        waitFor(() -> "ada@mail.example".equals(signedIn.findPreference("pref_key_email_text").getSummary()));
        tap(signedIn, "pref_key_daily_digg");
        // Tapping the daily digest row subscribes; waitFor covers the background save.
        waitFor(() -> data.loadUser(app).isEmailSubscriber());
        User saved = data.syncUser(app);
        assertEquals("ada@mail.example", saved.getEmail());
        assertTrue(saved.isEmailSubscriber());

        tap(signedIn, "pref_key_delete_account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting ends by starting the drawer; the wait peeks so that getNextStartedActivity
        // below can still take the intent.
        waitFor(() -> shadowOf(signedIn).peekNextStartedActivity() != null);
        Intent drawer = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), drawer.getComponent().getClassName());
        assertFalse(data.isLoggedIn(app));
        // The server now refuses the deleted account's session.
        assertNull(data.syncUser(app));
    }

    @Test
    public void closedAccountScreenStopsListeningToTheSessionStore() throws Exception {
        ActivityController<PreferencesActivityAccount> controller = Robolectric.buildActivity(PreferencesActivityAccount.class).setup();
        PreferencesActivityAccount account = controller.get();
        // listening, from the base class, reports whether the store holds this activity as a
        // listener; setup registers it.
        assertTrue(listening(app.getSessionStore(), account));
        // The full pause, stop and destroy chain must unregister the screen, so the store keeps no
        // finished activity.
        controller.pause().stop().destroy();
        assertFalse(listening(app.getSessionStore(), account));
    }

    @Test
    public void aboutRowsOpenTheirPagesAndFeedbackMail() throws Exception {
        PreferencesActivityAbout about = Robolectric.setupActivity(PreferencesActivityAbout.class);
        // Each page row must start WebViewActivity with its address in the "url" extra; the
        // software row opens a bundled asset page.
        String[][] rows = {{"pref_key_about_terms", about.getString(R.string.url_terms_of_service)},
                {"pref_key_about_privacy", about.getString(R.string.url_privacy_policy)},
                {"pref_key_about_team", about.getString(R.string.url_team)},
                {"pref_key_about_software", "file:///android_asset/licences.html"}};
        for (String[] row : rows) {
            tap(about, row[0]);
            // getNextStartedActivity also removes the intent, so each loop pass sees only the one
            // its tap started.
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(row[1], page.getStringExtra("url"));
        }

        tap(about, "pref_key_about_feedback");
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // Feedback opens a chooser that wraps a mail intent of type message/rfc822.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        ConnectivityManager connectivity = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a page row must start nothing and show the no-internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(about, "pref_key_about_terms");
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(about.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenerAddedWhileAnotherThreadNotifies() throws Exception {
        SessionStore store = new SessionStore();
        // The first listener blocks inside notifyListeners until released, so the notifier thread
        // is in the middle of notifying when another thread adds a listener.
        CountDownLatch inCallback = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        UpdateListener first = (url, success) -> {
            inCallback.countDown();
            try {
                // Waits at most five seconds, so a stuck test still ends.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        UpdateListener second = (url, success) -> { };
        store.addUpdateListener(first);
        store.addUpdateListener(second);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The notifier must finish without throwing; anything it throws is kept in failure.
        Thread notifier = new Thread(() -> {
            try {
                store.notifyListeners(true, "u1");
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        notifier.start();
        // Makes sure the notifier is inside the first listener's callback before the adder starts.
        assertTrue(inCallback.await(5, TimeUnit.SECONDS));
        // The account screen registers on the UI thread while a settings task notifies.
        Thread adder = new Thread(() -> store.addUpdateListener(second));
        adder.start();
        // Gives the adder half a second to finish, or to block if the store holds a lock while
        // notifying; release comes next either way, so neither thread stays stuck.
        adder.join(500);
        release.countDown();
        notifier.join();
        adder.join();
        // A null failure means notifying went on correctly while the listener set changed.
        assertNull(failure.get());
    }
}
