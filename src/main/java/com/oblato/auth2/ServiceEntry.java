/*
 * Represents one bookmarking option per ServiceType. It decides whether the service is usable,
 * sends bookmarks through the manager's matching client, ranks the service's button and signs it
 * out. Each check reads the logged-in user record first and falls back to app-private shared
 * preferences only when no user is logged in. For a logged-in user, signing out runs a
 * ServiceLogoutTask in the background; otherwise the stored entries are deleted at once and the
 * manager notifies its listeners.
 */
package com.oblato.auth2;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblato.DiggApplication;
import com.oblato.api.model.AuthServices;
import com.oblato.api.model.User;
import com.oblato.data.DataManager;
import com.oblato.friendapis.ApiException;
import com.oblato.task.ApiKeyParts;

class ServiceEntry extends BaseOption {
  final ServiceType type;
  /**
   * Also read by ServiceLogoutTask to reach the application and to notify listeners after a
   * logout.
   */
  final BookmarkManager manager;

  ServiceEntry(BookmarkManager manager, String label, int iconResId, int activatedIconResId, ServiceType type) {
    super(label, iconResId, activatedIconResId);
    this.manager = manager;
    this.type = type;
  }

  @Override
  public boolean isEnabled() {
    DiggApplication application = manager.application;
    User user = application.getRepository().loadUser(application);

    String token = null;
    String username = null;

    if ((null != user) && user.isLoggedIn()) {
      switch(type) {
        case POCKET:
          token = user.getPocket().getToken();
          username = user.getPocket().getUsername();
          break;

        case INSTAPAPER:
          token = user.getInstapaper().getToken();
          username = user.getInstapaper().getUsername();
          break;

        case READABILITY:
          token = user.getReadability().getToken();
          username = user.getReadability().getUsername();
          break;
      }

      // With a logged-in user, both a token and a username must be present.
      return ((null != token) && (null != username));
    }

    SharedPreferences shared = manager.getApplication().getApplicationContext().getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
    String key = null;
    switch(type) {
      case POCKET:
        key = ApiKeyParts.keyPartEH;
        break;

      case INSTAPAPER:
        key = ApiKeyParts.keyPartEI;
        break;

      case READABILITY:
        key = ApiKeyParts.keyPartEJ;
        break;
    }
    // Without a logged-in user, any stored value under the type's key counts as enabled.
    return ((null != shared.getString(key, null)));
  }

  @Override
  public void apply(String contentId, String url, String title) throws OptionException  {
    try {
      switch (type) {
        case POCKET:
          manager.getPocketApi().addArticle(url, title);
        break;
        case INSTAPAPER:
          manager.getInstapaperApi().addBookmark(url, title);
        break;
        case READABILITY:
          // Readability receives only the URL; the title is not sent.
          manager.getReadabilityApi().addBookmark(url);
        break;
      }
    } catch (ApiException ex) {
      throw new OptionException(ex);
    }
  }

  @Override
  public int getPriority() {
    // order of priority for the buttons
    switch (type) {
    // getBookmarkIcon keeps the highest value among enabled services: Instapaper 60, Pocket 55,
    // Readability 50.
    case POCKET: return 55;
    case INSTAPAPER: return 60;
    case READABILITY: return 50;
    default: return -1;
    }
  }

  @Override
  public void reset() {
    DataManager repository = this.manager.getApplication().getRepository();

    // The logged-in branch returns without touching preferences; listeners hear about the change
    // only when the logout task finishes successfully.
    if (repository.isLoggedIn(manager.application)) {
      User user = repository.loadUser(manager.application);

      String token = null;
      String username = null;
      // The initial value is replaced in every case below.
      AuthServices authService = AuthServices.INSTAPAPER;
      switch (type) {
        case INSTAPAPER:
          token = user.getInstapaper().getToken();
          username = user.getInstapaper().getUsername();
          authService = AuthServices.INSTAPAPER;
          break;
        case READABILITY:
          token = user.getReadability().getToken();
          username = user.getReadability().getUsername();
          authService = AuthServices.READABILITY;
          break;
        case POCKET:
          token = user.getPocket().getToken();
          username = user.getPocket().getUsername();
          authService = AuthServices.POCKET;
          break;
      }

      // No task starts when this service has no linked token and username.
      if ((null != token) && (null != username)) {
        new ServiceLogoutTask(this).executeCompat(new AuthServices[]{authService});
      }
      return;
    }

    String key = null;
    switch (type) {
      case POCKET:
        key = ApiKeyParts.keyPartH;
        break;
      case INSTAPAPER:
         key = ApiKeyParts.keyPartI;
         break;
      case READABILITY:
         key = ApiKeyParts.keyPartJ;
         break;
    }

    SharedPreferences.Editor editor = manager.getApplication().getApplicationContext().getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE).edit();
    // Both entries are built by prefixing the type's suffix; commit writes synchronously, so the
    // manager sees the removal when it checks below.
    editor.remove(ApiKeyParts.keyPartF + key);
    editor.remove(ApiKeyParts.keyPartE + key);
    editor.commit();
    manager.notifyLoginChanged();
  }

  @Override
  public ServiceType getType() {
    return type;
  }
}
