/*
 * Holds the app-wide components: repository, session store, analytics, bookmark manager and image
 * loader. onCreate only registers lifecycle callbacks and initializes the Facebook SDK.
 * initComponents builds the components later, and isReady reports whether they exist.
 * WidgetUpdateTask checks isReady before fetching top stories, then reports the outcome to the
 * widget provider through the intent from createWidgetUpdateIntent.
 */
package com.oblato;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblato.analytics.Analytics;
import com.oblato.auth2.BookmarkManager;
import com.oblato.data.DataManager;
import com.oblato.widget.DiggAppWidgetProvider;
import com.diggreader.R;
import com.facebook.FacebookSdk;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

public class DiggApplication extends Application {

    static final String TAG = DiggApplication.class.getSimpleName();
    private SessionStore sessionStore;
    private BookmarkManager bookmarkManager;
    DataManager repository;
    private Analytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));

        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Until this runs, each getter returns null. Calling it again builds new instances of the four
     * components and a new image loader configuration.
     */
    public void initComponents() {
        initRepository();
        initSessionStore();
        initAnalytics();
        initBookmarkManager();
        initImageLoader();
    }

    /**
     * Only the four component fields are tested; the image loader setup is not part of this check.
     */
    public boolean isReady() {
        return repository != null && bookmarkManager != null && sessionStore != null && analytics != null;
    }

    private void initBookmarkManager() {
        bookmarkManager = new BookmarkManager(this);
    }

    private void initSessionStore() {
        sessionStore = new SessionStore();
    }

    private void initRepository() {
        repository = new DataManager(this);
    }

    private void initAnalytics() {
        analytics = new Analytics(this);
    }

    private void initImageLoader() {
        DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.defaultDisplayImageOptions(defaultDisplayOptions);
        // One worker thread with priority value 12 loads images. The disk cache is capped at 50 *
        // 1024 * 1024 = 52,428,800 bytes and the memory cache at 4 * 1024 * 1024 = 4,194,304
        // bytes.
        builder.threadPoolSize(1);
        builder.threadPriority(12);
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.memoryCacheSize(4 * 1024 * 1024);

        ImageLoader.getInstance().init(builder.build());
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public SessionStore getSessionStore() {
        return sessionStore;
    }

    public BookmarkManager getBookmarkManager() {
        return bookmarkManager;
    }

    public DataManager getRepository() {
        return repository;
    }

    public void showNoInternetToast(Context context) {
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    public void refreshTopStories() {
        new WidgetUpdateTask(this).executeCompat();
    }

    /**
     * The broadcast goes only to the widget provider class, with action TopStoriesUpdated; the
     * boolean extra is true after a successful fetch and false after a failure.
     */
    Intent createWidgetUpdateIntent(boolean result) {
        Intent intent = new Intent(this, DiggAppWidgetProvider.class);
        intent.setAction("TopStoriesUpdated");
        intent.putExtra("ExtraUpdateTopStoriesResult", result);
        return intent;
    }
}
