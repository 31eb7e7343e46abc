/*
 * Returns an auth service only for the exact label "Pocket", backed by a new PocketApi; any other
 * label gets null.
 */
package com.oblato.auth2;

import com.oblato.friendapis.PocketApi;
import com.melrifen.android.auth.AuthServiceFactory;

public class ServiceAuthProvider implements AuthServiceFactory {

  @Override
  public com.melrifen.android.auth.AuthService createService(String label) {
    if(label.equals("Pocket"))
      return new PocketAuthProvider(new PocketApi(BookmarkManager.getApiKey()));

    return null;
  }
}
