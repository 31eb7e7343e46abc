/*
 * Runs a home-screen widget that lists cached top stories and handles its refresh and tap events.
 * A refresh comes from the refresh button, from the system's update calls or from a tap on a story
 * whose row is no longer cached. Each refresh asks the application to refresh top stories, pushes
 * freshly built views and switches the header to a loading indicator. A "TopStoriesUpdated"
 * broadcast hides the indicator and, on success, tells the list to reload its rows. Every push
 * rebuilds the whole RemoteViews and applies it to all placed instances of this provider.
 */
package com.oblato.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.oblato.DiggApplication;
import com.oblato.activities.StoryDetailsActivity;
import com.oblato.cache.DatabaseHelper;
import com.diggreader.R;

@SuppressLint("NewApi")
public class DiggAppWidgetProvider extends AppWidgetProvider {

	@SuppressWarnings("unused")
	private static final String TAG = DiggAppWidgetProvider.class
			.getSimpleName();
	/**
	 * Action shared by the click template built in buildRemoteViews and the check in onReceive;
	 * changing it on one side only stops item taps from being handled.
	 */
	public static String actionItemClick = "ActionItemClick";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		updateWidgets(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate and onEnabled, so
		// the custom actions below are handled after that dispatch.
		super.onReceive(context, intent);

		String action = intent.getAction();

		// Handle refresh requests
		if ("WidgetRefresh".equals(action)) {
			refreshWidgets(context);
		}
		// Handle click action
		else if (actionItemClick.equals(action)) {
			// Make sure the cached content still exists
			DatabaseHelper databaseHelper = DatabaseHelper
					.getInstance(context);
			SQLiteDatabase database = databaseHelper
					.getReadableDatabase();
			String contentId = intent
					.getStringExtra("ExtraContentId");
			// Rows read their content id from the feed table, so a tapped story can be missing
			// from the stories table; such a tap starts a refresh instead of opening the detail
			// screen.
			Cursor checkCursor = database.query("stories",
					new String[] { "content_id" }, "content_id = ?",
					new String[] { contentId }, null, null, null);
			boolean valid = checkCursor.getCount() > 0;
			checkCursor.close();

			if (valid) {
				Intent launchIntent = StoryDetailsActivity.newIntent(
						context, "oblato.com/top",
						contentId, -1, false);
				// The activity is started from a receiver context, not an activity, so a new task
				// is required.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);
			} else {
				refreshWidgets(context);
			}
		}
		// Handle data updated confirmation
		else if ("TopStoriesUpdated".equals(action)) {
			// Remove loading view
			hideLoading(context);

			// Notify data update if successful
			boolean result = intent.getBooleanExtra(
					"ExtraUpdateTopStoriesResult", false);

			// On a failed update the loading view is still hidden, and the list keeps its previous
			// rows.
			if (result) {
				notifyDataChanged(context);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		refreshWidgets(context);
	}

	/**
	 * Request fresh top stories and update remote views
	 */
	private void refreshWidgets(Context context) {
		// Request a top stories refresh
		DiggApplication application = (DiggApplication) context
				.getApplicationContext();
		// Views are pushed before showLoading, which rebuilds the full layout itself, so the
		// loading state is the last one applied.
		application.refreshTopStories();

		// Push remote views
		updateWidgets(context);

		// Show loading view
		showLoading(context);
	}

	private static RemoteViews buildRemoteViews(Context context) {
		// Create new remote view
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.appwidget);

		// Create an intent to the widget service that provides the adapter for
		// the list view
		Intent serviceIntent = new Intent(context, DiggWidgetService.class);
		// Encoding the intent into its own data URI makes it distinguishable under Intent
		// equality, which ignores extras.
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

		// The update trigger fires an update task
		Intent updateIntent = new Intent(context, DiggAppWidgetProvider.class);
		updateIntent
				.setAction("WidgetRefresh");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras on each rebuild.
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context,
				0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Item click trigger fires an intent to receive the storyId as an extra
		Intent itemClickIntent = new Intent(context, DiggAppWidgetProvider.class);
		itemClickIntent.setAction(actionItemClick);
		itemClickIntent.setData(Uri.parse(itemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// Template for list rows: each row's fill-in intent adds ExtraContentId, which onReceive
		// reads after the tap broadcast arrives.
		PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(
				context, 0, itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Apply configuration to view
		remoteView.setEmptyView(R.id.list_view, R.id.empty_view);
		// From API 14 the adapter is set without a widget id; older versions need one call per
		// placed widget.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			remoteView.setRemoteAdapter(R.id.list_view, serviceIntent);
		} else {
			for (int widgetId : getWidgetIds(context)) {
				remoteView
						.setRemoteAdapter(widgetId, R.id.list_view, serviceIntent);
			}
		}
		// The refresh button broadcasts "WidgetRefresh" back to this provider.
		remoteView.setOnClickPendingIntent(R.id.refresh_button,
				updatePendingIntent);
		remoteView.setPendingIntentTemplate(R.id.list_view,
				itemClickPendingIntent);

		return remoteView;
	}

	private static void notifyDataChanged(Context context) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		// Makes the system call onDataSetChanged on the list factory for every placed widget,
		// reloading stories from the database.
		widgetManager.notifyAppWidgetViewDataChanged(getWidgetIds(context),
				R.id.list_view);
	}

	private static void showLoading(Context context) {
		// Create remote view
		RemoteViews remoteView = buildRemoteViews(context);

		// Show loading, hide refresh button
		remoteView.setViewVisibility(R.id.refresh_button, View.GONE);
		// The loading view and the refresh button are toggled as a pair; hideLoading reverses
		// both.
		remoteView.setViewVisibility(R.id.loading_view, View.VISIBLE);

		// Push views
		pushViews(context, remoteView);
	}

	private static void hideLoading(Context context) {
		// Create remote view
		RemoteViews remoteView = buildRemoteViews(context);

		// Show refresh button, hide loading
		remoteView.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		remoteView.setViewVisibility(R.id.loading_view, View.GONE);

		// Push views
		pushViews(context, remoteView);
	}

	private static void updateWidgets(Context context) {
		RemoteViews remoteView = buildRemoteViews(context);
		pushViews(context, remoteView);
	}

	private static void pushViews(Context context, RemoteViews remoteView) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		// Replaces the entire layout on each instance; with no widgets placed the id array is
		// empty.
		widgetManager.updateAppWidget(getWidgetIds(context), remoteView);
	}

	/**
	 * Ids of every placed instance of this provider, used by each push and data-change
	 * notification.
	 */
	private static int[] getWidgetIds(Context context) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName name = new ComponentName(context,
				DiggAppWidgetProvider.class);
		return widgetManager.getAppWidgetIds(name);
	}
}
