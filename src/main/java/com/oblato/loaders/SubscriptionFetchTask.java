/*
 * Fetches the subscription list for the loader's feedUrl on a background thread. It hands that
 * list to the loader on the main thread. An ApiException or a malformed-JSON JsonSyntaxException
 * is printed and turned into a null response. Any other exception propagates. The null case is
 * then replaced by an empty list before it reaches the loader.
 */
package com.oblato.loaders;

import com.oblato.api.ApiException;
import com.oblato.api.model.FeedDefinition;
import com.oblato.api.model.SubscriptionFetchResponse;
import com.oblato.task.CompatAsyncTask;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

class SubscriptionFetchTask extends CompatAsyncTask<Void, Void, SubscriptionFetchResponse> {
  final FeedDefinitionLoader loader;

  SubscriptionFetchTask(FeedDefinitionLoader loader) {
    this.loader = loader;
  }

  @Override
  protected SubscriptionFetchResponse doInBackground(Void... params) {
    try {
      // Reads loader.feedUrl at run time, so it uses whatever URL the loader was built with.
      return loader.app.getRepository().fetchSubscriptions(loader.feedUrl);
    } catch (ApiException e) {
      e.printStackTrace();
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(SubscriptionFetchResponse response) {
    // onPostExecute runs on the main thread, so the loader receives its result there.
    deliverResult(response);
  }

  /**
   * Null from a failed fetch is passed on as an empty list, so failures never reach deliverResult() as null.
   */
  protected void deliverResult(final SubscriptionFetchResponse response) {
    if (response != null) {
      loader.deliverResult(response.getData());
    } else {
      loader.deliverResult(new ArrayList<FeedDefinition>(0));
    }
  }
}
