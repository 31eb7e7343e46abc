/*
 * Runs the top-stories home-screen widget end to end under Robolectric against the local server,
 * using a two-story data set. The first fetch goes to a path the server does not serve and fails,
 * leaving the widget's empty view shown. With the host pointed back and refresh tapped, the list
 * service must build a "kicker: title" row for each story. A click on the second row must then
 * open StoryDetailsActivity for that story's content id. Each fetch is awaited by counting
 * "TopStoriesUpdated" broadcasts.
 */
package com.oblato.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.diggreader.R;
import com.oblato.DiggApplication;
import com.oblato.LocalServerTestBase;
import com.oblato.activities.StoryDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WidgetTest extends LocalServerTestBase {

    @Override
    protected String serverData() {
        // One source with two stories. Each row shows a story's kicker and title, which the test
        // joins as "kicker: title". Story a2 ends up in the second row, the one the click later
        // opens.
        return """
            {"categories": [{"name": "News", "sources": [
              {"title": "One", "feedUrl": "http://one.example/feed.rss", "htmlUrl": "http://one.example/", "domain": "one.example",
               "stories": [
                 {"id": "a1", "kicker": "City", "title": "Bridge reopens", "url": "http://one.example/1", "age": 10, "diggs": 50},
                 {"id": "a2", "kicker": "Money", "title": "Market opens late", "url": "http://one.example/2", "age": 20, "diggs": 90}]}]}]}
            """;
    }

    @Test
    public void widgetListsTopStoriesRefreshesAndOpensAStory() throws Exception {
        // No activity has run: the app's components are not built. The first fetch fails.
        Field repository = DiggApplication.class.getDeclaredField("repository");
        // Reflection sets the private field to null to match that state, so the widget starts with
        // no repository in place.
        repository.setAccessible(true);
        repository.set(app, null);
        // The host now points outside /api/v3/, where the API server has no handler for the
        // client's calls, so the first fetch fails.
        System.setProperty("digg.api.host", server.getBaseUrl() + "/gone");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget starts its first update, and waitForUpdate waits for the resulting
        // fetch.
        int id = widgets.createWidget(DiggAppWidgetProvider.class, R.layout.appwidget);
        View widget = waitForUpdate(widgets, id, 1);
        // The home screen binds the widget's list service and reloads the rows when the widget
        // tells it the data changed (Robolectric's widget manager does not pass that on).
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(DiggWidgetService.class)
                .onGetViewFactory(new Intent(app, DiggWidgetService.class));
        // Called by hand in place of the home screen, so the factory loads what is there now;
        // after the failed fetch that is nothing.
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.loading_view).getVisibility());

        // The API path must be restored before the click, so that the refresh's fetch succeeds.
        System.setProperty("digg.api.host", server.getApiUrl());
        widget.findViewById(R.id.refresh_button).performClick();
        // The failed fetch already produced one TopStoriesUpdated broadcast (the wait for 1
        // returned after it), so the refresh is the second.
        ListView list = (ListView) waitForUpdate(widgets, id, 2).findViewById(R.id.list_view);
        rows.onDataSetChanged();
        // The rows, as the service hands them to the home screen for the widget's list.
        List<View> items = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            RemoteViews views = rows.getViewAt(i);
            // Without this flag RemoteViews ignores setOnClickFillInIntent, and the row would
            // carry no fill-in intent for the click below.
            views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            // Each row is inflated with the list as parent, as the home screen would do.
            items.add(views.apply(app, list));
            texts.add(((TextView) items.get(i).findViewById(R.id.widget_title1)).getText() + ": "
                    + ((TextView) items.get(i).findViewById(R.id.widget_title2)).getText());
        }
        assertEquals(List.of("City: Bridge reopens", "Money: Market opens late"), texts);

        // The adapter hands back the rows inflated above as they are, so the list shows exactly
        // the views the service built.
        list.setAdapter(new ArrayAdapter<View>(app, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        // A ListView creates child views only after measure and layout. 480 by 800 pixels leaves
        // room for both rows, so getChildAt(1) exists and is the a2 row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(1), 1, rows.getItemId(1));
        // Runs whatever the click queued on the main thread before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a2", opened.getStringExtra("content_id"));
    }

    /** Runs the main looper until the app has told the widget of its n-th fetch; returns the widget's view. */
    private View waitForUpdate(ShadowAppWidgetManager widgets, int id, int n) throws InterruptedException {
        // Up to 200 rounds, each advancing the looper 50 ms and sleeping 50 ms, since the fetch
        // runs off the main thread. The broadcast count covers every fetch since the test began,
        // so n is a running total, not a per-call count.
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "TopStoriesUpdated".equals(intent.getAction())).count() < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The loop ends without failing when time runs out. This last idle flushes pending work
        // before the widget's view is read, and the caller's assertions catch a missing update.
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(id);
    }
}
