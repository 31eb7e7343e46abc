package com.oblato.loaders;

import android.content.Context;
import android.support.v4.b.m;

import com.oblato.DiggApplication;
import com.oblato.api.model.FeedDefinition;

import java.util.List;

public class FeedDefinitionLoader extends m<List<FeedDefinition>> {
  final DiggApplication app;
  final String feedUrl;

  public FeedDefinitionLoader(Context context, DiggApplication app, String feedUrl) {
    super(context);
    this.app = app;
    this.feedUrl = feedUrl;
  }

  /**
   * Each k() call starts a fresh fetch task for feedUrl on the thread pool.
   */
  @Override
  protected void k() {
    super.k();
    new SubscriptionFetchTask(this).executeCompat();
  }
}
