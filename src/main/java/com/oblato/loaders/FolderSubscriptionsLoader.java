/*
 * Loader for the sorted folder list. Starting it launches a FolderListTask. That task reads the
 * repository through app and calls deliverResult with the list.
 */
package com.oblato.loaders;

import android.content.Context;
import android.support.v4.content.Loader;

import com.oblato.DiggApplication;
import com.oblato.api.model.FolderSubscriptions;

import java.util.Comparator;
import java.util.List;

public class FolderSubscriptionsLoader extends Loader<List<FolderSubscriptions>> {
  final DiggApplication app;

  public FolderSubscriptionsLoader(Context context, DiggApplication app) {
    super(context);
    this.app = app;
  }

  /**
   * Each onStartLoading() call starts a fresh folder fetch.
   */
  @Override
  protected void onStartLoading() {
    super.onStartLoading();
    new FolderListTask(this).executeCompat();
  }

  /**
   * Returns a new comparator on each call; FolderListTask uses it to sort folders by name.
   */
  final Comparator<FolderSubscriptions> folderComparator() {
    return new FolderNameComparator(this);
  }
}
