package com.oblato;

import android.util.Log;

import com.oblato.task.CompatAsyncTask;

/**
 * The result is the caught exception, or null on success.
 */
class WidgetUpdateTask extends CompatAsyncTask<Void, Void, Exception> {

    final DiggApplication app;

    WidgetUpdateTask(DiggApplication app) {
        this.app = app;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        return updateTopStories(params);
    }

    @Override
    protected void onPostExecute(Exception result) {
        notifyWidget(result);
    }

    protected Exception updateTopStories(Void... params) {
        Exception result = null;
        // Every exception is caught, so a failure reaches the widget as a false result. The widget
        // may run in a process where no activity built the components.
        try {
            if (!app.isReady()) {
                app.initComponents();
            }
            app.repository.fetchTopPage();
        } catch (Exception ex) {
            result = ex;
        }
        return result;
    }

    protected void notifyWidget(Exception error) {
        // The widget is notified in both cases and only the boolean differs.
        if (error == null) {
            Log.i(DiggApplication.TAG, "Send broadcast to widget");
            app.sendBroadcast(app.createWidgetUpdateIntent(true));
        } else {
            Log.w(DiggApplication.TAG, "Failed to update Top stories for widget", error);
            app.sendBroadcast(app.createWidgetUpdateIntent(false));
        }
    }
}
