/*
 * Walks the onboarding screen through Twitter sign-in against the local server: back closes the
 * hidden login page, a refused verifier shows the error dialog, and an accepted one moves the
 * flipper to its second page and turns the user's setting on at the server. authorize plays the
 * user on the server's authorization page with a direct HTTP request, and find locates the
 * screen's WebView once it has loaded a page. The WebViewClient is then handed the redirect as
 * though the WebView had followed it.
 */
package com.oblato.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.diggreader.R;
import com.oblato.LocalServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class DiggDeeperOnboardingTest extends LocalServerTestBase {

    @Test
    public void backFailureAndTwitterSignInThenDismiss() throws Exception {
        // setup runs create, start and resume, which starts the request-token fetch on its own.
        DiggDeeperOnboarding onboarding = Robolectric.buildActivity(DiggDeeperOnboarding.class).setup().get();
        // The screen fetches a Twitter request token at once and loads the authorization page, hidden.
        waitFor(() -> loginPage(onboarding) != null);
        WebView web = loginPage(onboarding);
        // The login page's container is the WebView's parent; its visibility is what the screen
        // toggles when showing or hiding the page.
        View loginView = (View) web.getParent();

        // Back while the Twitter page shows closes the page, not the screen.
        onboarding.signInTwitterButton.performClick();
        // The click only reveals the page that was already loaded while hidden.
        assertEquals(View.VISIBLE, loginView.getVisibility());
        onboarding.onBackPressed();
        // Polled, as the hiding may be posted to the main looper rather than done inside
        // onBackPressed.
        waitFor(() -> loginView.getVisibility() == View.GONE);
        assertFalse(onboarding.isFinishing());

        // Twitter refuses the token exchange (a verifier it did not issue): the error dialog shows.
        onboarding.signInTwitterButton.performClick();
        // The page URL is kept so the test can later tell when the screen has loaded a fresh
        // authorization page.
        String page = shadowOf(web).getLastLoadedUrl();
        // The client is called as the WebView would call it on the redirect; inserting x makes the
        // verifier differ from the one the server issued.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                authorize(web).replace("oauth_verifier=", "oauth_verifier=x"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(onboarding.getString(R.string.preferences_dialog_login_error, "Twitter"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog's OK the flipper is still on its first child, index 0.
        assertEquals(0, onboarding.flipper.getDisplayedChild());

        // Signed in: the second page shows and the Digg Deeper setting reaches the server.
        waitFor(() -> !page.equals(shadowOf(web).getLastLoadedUrl()));
        onboarding.signInTwitterButton.performClick();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorize(web));
        waitFor(() -> onboarding.flipper.getDisplayedChild() == 1);
        // The progress bar is hidden once the second page shows.
        assertEquals(View.GONE, onboarding.progressBar.getVisibility());
        // The user id is read from the stored user, which the sign-in has just written.
        String userId = app.getRepository().loadUser(app).getUserId();
        // Polled because the setting is sent to the server after the flipper moves.
        waitFor(() -> server.isDiggDeeperEnabled(userId));

        onboarding.dismissButton2.performClick();
        assertTrue(onboarding.isFinishing());
    }

    /** The user signs in as ada on the shown Twitter page; returns where the page redirects. */
    private static String authorize(WebView web) throws Exception {
        // The authorization URL already carries a query string, so the screen name is appended
        // with an ampersand; the server signs in whoever is named there.
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&screen_name=ada")
                .openConnection();
        // Redirects are not followed, so the 302's Location header, the callback URL with the
        // verifier, can be read and handed to the WebViewClient.
        form.setInstanceFollowRedirects(false);
        assertEquals(302, form.getResponseCode());
        return form.getHeaderField("Location");
    }

    private static WebView loginPage(DiggDeeperOnboarding onboarding) {
        return find(onboarding.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            // A WebView that has loaded nothing yet is ignored, so waitFor keeps polling until the
            // token fetch has loaded the page.
            return shadowOf((WebView) view).getLastLoadedUrl() != null ? (WebView) view : null;
        }
        // Depth-first over the children; the first WebView with a loaded page wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = find(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

}
