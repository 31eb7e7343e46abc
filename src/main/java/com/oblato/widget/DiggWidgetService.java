/*
 * Hands the widget list a StoryRemoteViewsFactory built on the application context whenever its
 * adapter is bound.
 */
package com.oblato.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class DiggWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StoryRemoteViewsFactory(getApplicationContext(), intent);
	}
}
