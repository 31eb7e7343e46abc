package com.oblato.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblato.animation.TaggedAlphaAnimation;
import com.diggreader.R;

/**
 * Base class for implementing a web based login view.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebLoginView extends BaseAuthProvider implements Animation.AnimationListener, Runnable {

    // The web view in which the user logs in.
    protected WebView webView;

    // The progress indicator shown while the page loads.
    ProgressBar progressBar;

    // A container for attaching the web and progress views.
    private RelativeLayout container;

    // An animation object for simple web view fade-out behavior.
    private Animation fadeAnimation;

    /**
     * Create a new WebLoginView in the specified context.
     *
     * @param context - the context
     */
    public WebLoginView(Context context) {
        super(context);
    }

    /**
     * Returns the underlying WebView instance.
     *
     * @return the webview
     */
    public WebView getWebView() {
        return webView;
    }

    /** Initializes the view elements and layout. */
    @SuppressWarnings("deprecation")
    protected void initViews() {
        // The container starts GONE so nothing shows until slideIn or showImmediately. It fills
        // the whole activity content. The context must be an Activity, or the cast throws
        // ClassCastException.
        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.WHITE);
        container.setVisibility(View.GONE);
        ((Activity) context).addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new WebView(context);
        // JavaScript is enabled for the login page, which is why the class suppresses the
        // SetJavaScriptEnabled lint warning.
        webView.getSettings().setJavaScriptEnabled(true);
        container.addView(webView);

        progressBar = new ProgressBar(context);

        // The spinner is a square with the button_height dimension as its side, centred over the
        // web view.
        int progressSize = context.getResources().getDimensionPixelSize(R.dimen.button_height);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(progressBar, progressParams);

        webView.requestFocus(View.FOCUS_DOWN);
        // The touch listener gives focus back to the web view whenever it is touched after losing
        // focus.
        webView.setOnTouchListener(new WebViewTouchListener(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));

        // Below API 11 the callback is caught in onPageStarted, which cannot cancel the load.
        // Newer versions use shouldOverrideUrlLoading, which can.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            webView.setWebViewClient(new LegacyLoginWebViewClient(this));
        } else {
            webView.setWebViewClient(new LoginWebViewClient(this));
        }
    }

    /** Displays an error dialog for a failed login. */
    public void showLoginError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage("There was an error while logging in to your Twitter account. Please make sure your username and password are correct.");
        builder.setPositiveButton("Ok", null);
        builder.create().show();
    }

    /** Slides the login view in from below. */
    public void slideIn() {
        // The views are built lazily on first show, so repeated calls reuse the same container.
        if (container == null || webView == null) {
            initViews();
        }

        // The container starts one decor-view height below its place, just off the bottom, then
        // moves to 0 over 350 ms. If the decor view has not been laid out yet, its height is 0 and
        // there is no visible slide.
        container.setTranslationY(((Activity) context).getWindow().getDecorView().getHeight());
        container.setVisibility(View.VISIBLE);
        container.animate().translationY(0).setDuration(350).start();
        // The "SLIDE" tag tells hide() to slide out instead of fading.
        container.setTag("SLIDE");
    }

    /** Shows the login view without animation. */
    public void showImmediately() {
        if (container == null || webView == null) {
            initViews();
        }

        container.setVisibility(View.VISIBLE);
    }

    /** Hides the login view. */
    public void hide() {
        // The container must exist, so slideIn or showImmediately has to run first. Sliding out
        // moves the container off-screen, then run() hides it; the page is not cleared.
        if ("SLIDE".equals(container.getTag())) {
            container.animate().translationY(((Activity) context).getWindow().getDecorView().getHeight()).setDuration(350).withEndAction(this).start();
        } else {
            if (fadeAnimation == null) {
                // The fade is built once and reused: alpha 1 to 0, no repeat, 500 ms, tagged
                // "fadeout" for onAnimationEnd.
                fadeAnimation = TaggedAlphaAnimation.createTaggedAnimation(this, 1, 0, 0, 500, "fadeout");
            }

            container.startAnimation(fadeAnimation);
        }
    }

    /**
     * Returns whether or not this view is currently shown.
     *
     * @return TRUE if the view is visible, FALSE otherwise
     */
    public boolean isAuthDialogShowing() {
        // Returns false before the views exist.
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Every animation reported here must be a TaggedAlphaAnimation with a non-null tag.
        // Otherwise the cast or equals throws.
        String tag = ((TaggedAlphaAnimation) animation).getTag();
        if (tag.equals("fadein")) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        TaggedAlphaAnimation alphaAnim = (TaggedAlphaAnimation) animation;
        String tag = alphaAnim.getTag();
        if (tag.equals("fadein")) {
            // The end of a "fadein" animation is what triggers onLoginSuccess.
            onLoginSuccess();
        } else if (tag.equals("fadeout")) {
            container.setVisibility(View.GONE);
            // Blanking the page after the fade keeps the old login page from reappearing on the
            // next show.
            webView.loadUrl("about:blank");
        }
    }

    /** Ends the slide-out of hide(): the container goes GONE, back in place and untagged. */
    @Override
    public void run() {
        container.setVisibility(View.GONE);
        container.setTranslationY(0);
        container.setTag(null);
    }

    /**
     * Returns the URL prefix the web view watches for to detect the callback.
     *
     * @return - the callback URL
     */
    protected abstract String getCallbackUrl();

    /**
     * Invoked when the web view loads a URL starting with {@link #getCallbackUrl()}.
     *
     * @param callbackUrl - the matching callback url from the web view
     */
    protected abstract void onCallbackUrl(String callbackUrl);

    /** Invoked when a "fadein" animation ends. */
    protected abstract void onLoginSuccess();
}
