/*
 * Base activity that wraps content layouts in a shared toolbar layout and readies the application
 * object on demand. Each content-setting path, except the drawer layout, inflates the wrapper,
 * puts the content into its container and installs the toolbar as the support action bar.
 * getDiggApplication builds the components and loads the user when needed, so the resume and pause
 * hooks can use analytics without any setup order.
 */
package com.oblato.activities;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblato.DiggApplication;
import com.oblato.data.DataManager;
import com.diggreader.R;

public abstract class BaseToolbarActivity extends android.support.v7.app.AppCompatActivity {

	private Toolbar toolbar;

	/**
	 * Readiness and the user id are checked on every call, so later calls do no extra work once
	 * both are set. A failed user load is only printed, and the application is still returned with
	 * the user id possibly null.
	 */
	public DiggApplication getDiggApplication() {
		DiggApplication context = (DiggApplication) getApplication();
		if (!context.isReady()) {
			context.initComponents();
		}
		DataManager dataManager = context.getRepository();
		if (dataManager.getUserId() == null) {
			try {
				dataManager.loadUser(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return context;
	}

	@Override
	public void setContentView(int layoutResId) {
		// The drawer layout is set directly, without the wrapper. The toolbar lookup must come
		// after the wrapper is inflated, or findViewById finds nothing.
		if (layoutResId != R.layout.drawer_activity) {
			super.setContentView(R.layout.activity_toolbar_wrapper);
			LayoutInflater.from(this).inflate(layoutResId, (ViewGroup) findViewById(R.id.container));
			toolbar = (Toolbar) findViewById(R.id.digg_toolbar);
			toolbar.setLogo(R.drawable.home_logo);
			setSupportActionBar(toolbar);
		} else {
			super.setContentView(layoutResId);
		}
	}

	@Override
	public void setContentView(View view) {
		// Unlike the resource-id overload, a View is always wrapped, with no drawer exception.
		super.setContentView(R.layout.activity_toolbar_wrapper);
		((ViewGroup) findViewById(R.id.container)).addView(view);
		toolbar = (Toolbar) findViewById(R.id.digg_toolbar);
		toolbar.setLogo(R.drawable.home_logo);
		setSupportActionBar(toolbar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Goes through getDiggApplication so that analytics exist even when this is the first use
		// of the application.
		getDiggApplication().getAnalytics().activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getDiggApplication().getAnalytics().activityPaused();
	}
}
