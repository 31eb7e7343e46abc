/*
 * Fetches the discovery list on a background thread and delivers it to a FolderSubscriptionsLoader
 * as a sorted list. The background step catches an ApiException, prints it, and returns null. On
 * the main thread, deliverFolders turns the name-to-folder map into a list and sorts it with the
 * loader's comparator. A null response is delivered as an empty list, so the loader gets a list in
 * both cases.
 */
package com.oblato.loaders;

import com.oblato.api.ApiException;
import com.oblato.api.model.DiscoveryListResponse;
import com.oblato.api.model.FolderSubscriptions;
import com.oblato.task.CompatAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class FolderListTask extends CompatAsyncTask<Void, Void, DiscoveryListResponse> {
  final FolderSubscriptionsLoader loader;

  FolderListTask(FolderSubscriptionsLoader loader) {
    this.loader = loader;
  }

  @Override
  protected DiscoveryListResponse doInBackground(Void... params) {
    DiscoveryListResponse response = null;
    try {
      // Runs off the main thread. Any other runtime exception is not caught here and propagates.
      response = loader.app.getRepository().getDiscoveryList();
    } catch (ApiException e) {
      e.printStackTrace();
    }
    return response;
  }

  @Override
  protected void onPostExecute(DiscoveryListResponse response) {
    deliverFolders(response);
  }

  protected void deliverFolders(DiscoveryListResponse result) {
    if (result != null) {
      Map<String, FolderSubscriptions> map = result.getData();
      List<FolderSubscriptions> folders = new ArrayList<FolderSubscriptions>();
      for (Map.Entry<String, FolderSubscriptions> entry : map.entrySet()) {
        FolderSubscriptions folder = entry.getValue();
        // The map key becomes the folder's name. This has to happen before sorting, because
        // FolderNameComparator orders by getName().
        folder.setName(entry.getKey());
        folders.add(folder);
      }
      Collections.sort(folders, loader.folderComparator());
      loader.deliverResult(folders);
    } else {
      // Zero-capacity empty list, so callers can iterate the result without a null check.
      loader.deliverResult(new ArrayList<FolderSubscriptions>(0));
    }
  }
}
