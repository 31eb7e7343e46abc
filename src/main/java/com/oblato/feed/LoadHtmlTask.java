/*
 * Builds the article HTML for a StoryDetailsView's current story in the background and hands it to
 * the view's web view. onPreExecute shows the progress container, and doInBackground runs
 * ArticleHtmlBuilder with the repository's user id. showHtml then loads the result, or shows an
 * error toast when the build failed.
 */
package com.oblato.feed;

import android.util.Log;
import android.widget.Toast;

import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

import java.io.IOException;

/**
* Handles generation of html
*/
class LoadHtmlTask extends CompatAsyncTask<Void, Void, String> {
    final StoryDetailsView view;
    Exception exception;

    LoadHtmlTask(StoryDetailsView view) {
        this.view = view;
    }

    @Override
    protected String doInBackground(Void... params) {
        String html = null;
        try {
            // The view's item must already hold a story; refreshView, which starts this task,
            // reads that story as well.
            html = new ArticleHtmlBuilder(view.item.getStory(),
                    view.getApp().getRepository().getUserId())
                    .buildHtml(view.getContext());
        } catch (IOException e) {
            Log.e(StoryDetailsView.TAG, e.getMessage(), e);
            exception = e;
        }
        return html;
    }

    @Override
    protected void onPostExecute(String html) {
        showHtml(html);
    }

    @Override
    protected void onPreExecute() {
        view.showProgress();
    }

    protected void showHtml(String html) {

        if (exception != null || html == null) {
            Log.e(StoryDetailsView.TAG, "An exception occurred while loading html content", exception);
            Toast.makeText(view.getContext(), R.string.story_details_loading_error, Toast.LENGTH_SHORT).show();
        } else {
            view.webView.loadHtml(html);
        }
        // Runs on success and on failure, so the progress container is always hidden once the task
        // ends.
        view.showWebView();
    }
}
