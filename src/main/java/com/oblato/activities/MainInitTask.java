/*
 * Background start-up task for the main activity. It opens the database helper, builds the
 * application components if needed and, when a user id is known, syncs that user. A failed sync is
 * printed and does not stop the task.
 */
package com.oblato.activities;

import com.oblato.DiggApplication;
import com.oblato.data.DataManager;
import com.oblato.cache.DatabaseHelper;
import com.oblato.task.CompatAsyncTask;

class MainInitTask extends CompatAsyncTask<Void, Void, Void> {

	final MainActivity activity;

	MainInitTask(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(final Void... voids) {
		DiggApplication context = (DiggApplication) activity.getApplication();

		// Called only to create the shared helper off the UI thread; the returned instance is not
		// kept.
		DatabaseHelper.getInstance(context);
		// DrawerActivity may have built the components already; its listeners hold those.
		if (!context.isReady()) {
			context.initComponents();
		}

		DataManager dataManager = context.getRepository();
		if (dataManager.getUserId() != null) {
			try {
				dataManager.syncUser(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
