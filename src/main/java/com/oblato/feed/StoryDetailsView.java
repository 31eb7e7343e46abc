/*
 * Shows one story either as locally built HTML or as the live page in a DiggWebView, alongside a
 * progress container and a timeout view that swap visibility with it. setItem starts LoadStoryTask
 * when the story must be fetched. refreshView then picks the mode: native rendering runs
 * LoadHtmlTask, otherwise the story URL loads with a timeout. The web view reports back through
 * onPageLoaded and onLoadError, and tapping the timeout view toggles the mode.
 */
package com.oblato.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.adapters.StoryItem;
import com.oblato.task.NetworkUtils;
import com.oblato.views.DiggWebView;
import com.oblato.views.WebViewListener;
import com.diggreader.R;

/**
 * Displays a story details view
 */
public class StoryDetailsView extends FrameLayout implements WebViewListener {

    static final String TAG = StoryDetailsView.class.getSimpleName();
    StoryItem item;
    DiggWebView webView;
    private View progressContainer;
    private final View timeoutView;
    /**
     * Holds only the current LoadStoryTask, so that a new item or cancelLoading can cancel it.
     */
    private AsyncTask<?, ?, ?> loadTask;

    public StoryDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View detailsView = LayoutInflater.from(context).inflate(R.layout.story_details_view, this, false);
        addView(detailsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView = (DiggWebView)detailsView.findViewById(R.id.web_view);
        progressContainer = detailsView.findViewById(R.id.pbContainer);
        timeoutView = detailsView.findViewById(R.id.timeoutView);

        timeoutView.setOnClickListener(new StoryDetailsClickListener(this));
        webView.setListener(this);
    }

    public void setItem(StoryItem item) {
        if (item != null) {
            // reload if the item has changed or has no story yet
            if (this.item != null && this.item != item || item.getStory() == null) {
                this.item = item;
                if (loadTask != null) {
                    // The old task is cancelled first so that its late result cannot land on the
                    // new item.
                    loadTask.cancel(true);
                }
                loadTask = new LoadStoryTask(this).executeCompat();
            } else {
                this.item = item;
                refreshView();
            }
        }
    }

    public void cancelLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void toggleTextMode() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The mode is flipped only while online, because offline applyNetworkState would force
            // native rendering again anyway.
            item.setNativeRendering(!item.canRenderNatively());
            refreshView();
            ((android.support.v7.app.AppCompatActivity) getContext()).supportInvalidateOptionsMenu();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.sources_search_no_internet), Toast.LENGTH_SHORT).show(); 
        }
    }

    final void refreshView() {
        if (getContext() != null) {
            applyNetworkState(item);
            if (item.canRenderNatively()) {
                loadContent();
            } else {
                progressContainer.setVisibility(VISIBLE);
                webView.loadUrlWithTimeout(item.getStory().getContent().getUrl(), 8000L);
            }
        }
    }

    /**
     * Returns true only if history still remains after stepping back. Stepping back onto the first
     * page returns false even though navigation happened.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (webView.canGoBack()) {
                return true;
            }
        }
        return false;
    }

    private void applyNetworkState(StoryItem item) {
        // Order matters: offline forces native rendering, but a missing body then forces the web
        // page. So a story without a body always loads its URL, even offline.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            item.setNativeRendering(true);
        }
        if (item.getStory().getContent().getBody() == null) {
            item.setNativeRendering(false);
        }
    }
    private void loadContent() {
        new LoadHtmlTask(this).executeCompat();
    }

    @Override
    public void onPageLoaded(String url) {
        // Only the story's own URL changes visibility; pages reached by following links are
        // ignored.
        if (url.equals(item.getStory().getContent().getUrl())) {
            showWebView();
        }
    }
    @Override
    public void onLoadError(String url) {
        if (url.equals(item.getStory().getContent().getUrl())) {
            webView.setVisibility(GONE);
            progressContainer.setVisibility(GONE);
            timeoutView.setVisibility(VISIBLE);
        }
    }
    final void showWebView() {
        webView.setVisibility(VISIBLE);
        timeoutView.setVisibility(GONE);
        progressContainer.setVisibility(GONE);
    }
    final void showProgress() {
        webView.setVisibility(GONE);
        timeoutView.setVisibility(GONE);
        progressContainer.setVisibility(VISIBLE);
    }
    final DiggApplication getApp() {
        return (DiggApplication) getContext().getApplicationContext();
    }
}
