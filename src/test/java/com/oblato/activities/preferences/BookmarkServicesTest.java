/*
 * Tests the bookmark services screen against the local server: linking Pocket through a browser
 * round trip, Instapaper and Readability through a username and password dialog, saving one link
 * to every linked service, the auto-save switch, and unlinking. Each flow runs first signed out,
 * where the link is kept in the screen's local preferences, then signed in through signIn, where
 * it is stored on the server and read back with syncUser. The screen field holds one activity
 * controller shared by all helpers, and waitFor, from the base class, covers the background tasks.
 */
package com.oblato.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.diggreader.R;
import com.melrifen.android.auth.OAuthActivity;
import com.oblato.LocalServerTestBase;
import com.oblato.auth2.OptionException;
import com.oblato.auth2.ServiceType;
import com.oblato.task.ApiKeyParts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

/** Settings > services links Pocket, Instapaper and Readability, bookmarks to them and unlinks them. */
@Config(qualifiers = "w1024dp-h768dp")
public class BookmarkServicesTest extends LocalServerTestBase {

    /**
     * Set by open, which every test calls before any helper that reads it.
     */
    private ActivityController<PreferencesActivityBookmarks> screen;

    @Override
    protected String serverData() {
        // The server knows one Instapaper account keyed by email and one Readability account keyed
        // by username; any other password is refused.
        return """
            {"categories": [], "accounts": {
              "instapaper": {"ann@mail.example": "paper-pass"}, "readability": {"ann": "readable-pass"}}}
            """;
    }

    private void open() {
        screen = Robolectric.buildActivity(PreferencesActivityBookmarks.class).setup();
    }

    /** Signs in as the app does, then comes back to the screen. */
    private void signIn() {
        app.getRepository().authenticateFacebook("fb-bookmarks", "3600", app);
        screen.pause().resume();
    }

    private String summary(String service) {
        // The summary holds the linked account name; a missing summary reads as "", which is what
        // unlink waits for.
        CharSequence summary = screen.get().findPreference("pref_key_service_" + service).getSummary();
        return summary == null ? "" : summary.toString();
    }

    /** Taps the row of this key in the settings list. */
    private void click(String key) {
        ListView list = screen.get().getListView();
        int i = 0;
        // The loop has no upper bound, so the key must be a row on this screen.
        while (!key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
            i++;
        }
        // A real row view from getView is passed with the click.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The Pocket row opens the browser; the browser's part (naming the user on the authorize page) is done here. */
    private void connectPocket(String username) throws Exception {
        click("pref_key_service_pocket");
        // A one-element array lets the lambdas store the intent they catch.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen.get()).getNextStartedActivity()) != null);
        // The started intent's data is the server's authorize URL; adding the username does the
        // user's part of the page.
        HttpURLConnection page = (HttpURLConnection) new URL(started[0].getDataString() + "&username=" + username).openConnection();
        // Not following the redirect keeps the callback URL in the Location header.
        page.setInstanceFollowRedirects(false);
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes a browsable view intent for the callback to
        // OAuthActivity.
        assertEquals(OAuthActivity.class.getName(), app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, callback).setup().get();
        waitFor(() -> (started[0] = shadowOf(oauth).getNextStartedActivity()) != null);
        // OAuthActivity starts an intent back to the screen; delivering it as a new intent
        // completes the link, after which the summary shows the username.
        screen.newIntent(started[0]);
        waitFor(() -> summary("pocket").equals(username));
    }

    /** Fills in and submits the Instapaper / Readability sign-in dialog. */
    private void login(String service, String username, String password) {
        click("pref_key_service_" + service);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(username);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void unlink(String service) throws InterruptedException {
        click("pref_key_service_" + service);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the link is gone once the row's summary is blank.
        waitFor(() -> summary(service).isEmpty());
    }

    @Test
    public void recreatedScreenLeavesOnlyTheNewOneListening() throws Exception {
        open();
        PreferencesActivityBookmarks first = screen.get();
        // recreate destroys the first instance; both the session store and the bookmark manager
        // must drop it and hold only the new one.
        screen.recreate();
        assertFalse(listening(app.getSessionStore(), first));
        assertFalse(listening(app.getBookmarkManager(), first));
        assertTrue(listening(app.getSessionStore(), screen.get()));
        assertTrue(listening(app.getBookmarkManager(), screen.get()));
    }

    @Test
    public void pocketConnectsThroughTheBrowserLocallyThenOnTheServer() throws Exception {
        open();
        connectPocket("pat");
        // Signed out, the Pocket username is saved in the screen's preferences under
        // ApiKeyParts.keyPartEH.
        assertEquals("pat", screen.get().preferences.getString(ApiKeyParts.keyPartEH, null));

        signIn();
        connectPocket("sam");
        assertEquals("sam", app.getRepository().syncUser(app).getPocket().getUsername());
    }

    @Test
    public void browserCallbackWithNoSavedLoginClosesTheCallbackScreen() throws Exception {
        // A callback with no login in progress must close OAuthActivity without starting anything.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("com.melrifen.android.oauth://Pocket?code=c1"));
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, callback).setup().get();
        waitFor(oauth::isFinishing);
        assertNull(shadowOf(oauth).getNextStartedActivity());
    }

    @Test
    public void loginDialogLinksInstapaperAndReadabilityOrShowsTheError() throws Exception {
        open();
        // A wrong password gives the login error toast and leaves the row unlinked.
        login("instapaper", "ann@mail.example", "wrong");
        waitFor(() -> app.getString(R.string.preferences_dialog_login_error, "Instapaper").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", summary("instapaper"));
        login("instapaper", "ann@mail.example", "paper-pass");
        waitFor(() -> summary("instapaper").equals("ann@mail.example"));

        signIn();
        login("readability", "ann", "readable-pass");
        waitFor(() -> summary("readability").equals("ann"));
        assertEquals("ann", app.getRepository().syncUser(app).getReadability().getUsername());
    }

    @Test
    public void bookmarkReachesEveryConnectedService() throws Exception {
        open();
        signIn();
        connectPocket("pat");
        login("instapaper", "ann@mail.example", "paper-pass");
        waitFor(() -> summary("instapaper").equals("ann@mail.example"));
        login("readability", "ann", "readable-pass");
        waitFor(() -> summary("readability").equals("ann"));

        // The map gives each service's error; a null entry means that service took the bookmark,
        // and the server records it as "username url".
        Map<ServiceType, OptionException> result = app.getBookmarkManager().addBookmark("a1", "http://one.example/1", "Bridge reopens");
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(result.get(ServiceType.POCKET),
                result.get(ServiceType.INSTAPAPER), result.get(ServiceType.READABILITY)));
        assertEquals(Arrays.asList("pat http://one.example/1"), server.getBookmarks("pocket"));
        assertEquals(Arrays.asList("ann@mail.example http://one.example/1"), server.getBookmarks("instapaper"));
        assertEquals(Arrays.asList("ann http://one.example/1"), server.getBookmarks("readability"));
    }

    @Test
    public void httpsLinkIsSavedToPocket() throws Exception {
        open();
        signIn();
        connectPocket("pat");
        // An https link must reach Pocket as well.
        Map<ServiceType, OptionException> result = app.getBookmarkManager().addBookmark("a2", "https://two.example/2", "Ferry returns");
        assertNull(result.get(ServiceType.POCKET));
        assertEquals(Arrays.asList("pat https://two.example/2"), server.getBookmarks("pocket"));
    }

    @Test
    public void autoSaveSwitchIsKeptLocallyThenOnTheServer() throws Exception {
        open();
        login("readability", "ann", "readable-pass");
        waitFor(() -> summary("readability").equals("ann"));
        click("pref_key_autosync");
        // Signed out, the switch is saved locally under ApiKeyParts.keyPartD, and the resumed
        // screen reads it back as checked.
        waitFor(() -> screen.get().preferences.getBoolean(ApiKeyParts.keyPartD, false));
        screen.pause().resume();
        assertTrue(((SwitchPreference) screen.get().findPreference("pref_key_autosync")).isChecked());

        // Signed in, the screen shows the server's setting once the service is linked there and
        // no save is under way (a save in flight keeps the switch as it is).
        signIn();
        login("readability", "ann", "readable-pass");
        // Waits until the server holds the Readability token and no auto-save save is in flight.
        waitFor(() -> app.getRepository().syncUser(app).getReadability().getToken() != null && !screen.get().suppressAutoSync);
        screen.pause().resume();
        // The server's setting is off for the fresh link, so the switch shows unchecked despite
        // the local value.
        waitFor(() -> !((SwitchPreference) screen.get().findPreference("pref_key_autosync")).isChecked()
                && !screen.get().suppressAutoSync);
        click("pref_key_autosync");
        // Tapping it now turns auto-save on for the signed-in user on the server.
        waitFor(() -> app.getRepository().syncUser(app).isAutoSaves());
    }

    @Test
    public void disconnectAfterConfirmationForgetsLocallyOrUnlinksOnTheServer() throws Exception {
        open();
        login("readability", "ann", "readable-pass");
        waitFor(() -> summary("readability").equals("ann"));
        unlink("readability");
        // Signed out, unlinking disables the local service entry; signed in, it clears the Pocket
        // token on the server.
        assertFalse(app.getBookmarkManager().getService("Readability").isEnabled());

        signIn();
        connectPocket("pat");
        unlink("pocket");
        assertNull(app.getRepository().syncUser(app).getPocket().getToken());
    }
}
