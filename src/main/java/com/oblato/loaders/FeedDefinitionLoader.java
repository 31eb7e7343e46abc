package com.oblato.loaders;

import android.content.Context;
import android.support.v4.content.Loader;

import com.oblato.DiggApplication;
import com.oblato.api.model.FeedDefinition;

import java.util.List;

public class FeedDefinitionLoader extends Loader<List<FeedDefinition>> {
  final DiggApplication app;
  final String feedUrl;

  public FeedDefinitionLoader(Context context, DiggApplication app, String feedUrl) {
    super(context);
    this.app = app;
    this.feedUrl = feedUrl;
  }

  /**
   * Each onStartLoading() call starts a fresh fetch task for feedUrl on the thread pool.
   */
  @Override
  protected void onStartLoading() {
    super.onStartLoading();
    new SubscriptionFetchTask(this).executeCompat();
  }
}
