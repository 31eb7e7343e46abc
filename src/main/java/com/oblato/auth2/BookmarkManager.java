/*
 * Manages three read-later services (Instapaper, Pocket, Readability) and holds one API client for
 * each. Each client's access tokens come from the logged-in user record, or from app-private
 * shared preferences when no user is logged in. addBookmark sends a URL to every enabled service
 * and records each success in the repository; anySucceeded and buildResultMessage read the
 * resulting map. Listeners are held weakly and told about login changes and auth resets, and
 * cleared references are pruned during each notification. The manager registers with the session
 * store, so a failed update makes it re-read credentials.
 */
package com.oblato.auth2;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblato.DiggApplication;
import com.oblato.UpdateListener;
import com.oblato.api.crypto.IntPairStringBuilder;
import com.oblato.api.model.User;
import com.oblato.friendapis.InstapaperApi;
import com.oblato.friendapis.PocketApi;
import com.oblato.friendapis.ReadabilityApi;
import com.oblato.task.ApiKeyParts;
import com.diggreader.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookmarkManager implements UpdateListener {
  /**
   * Held weakly so that registering does not keep a listener alive; cleared references stay in the
   * list until the next notifyLoginChanged or notifyAuthReset removes them.
   */
  private List<WeakReference<BookmarkListener>> listeners = new LinkedList<WeakReference<BookmarkListener>>();

  final DiggApplication application;
  private PocketApi pocketApi;
  private InstapaperApi instapaperApi;
  private ReadabilityApi readabilityApi;

  /**
   * Keyed by display label ("Instapaper", "Pocket", "Readability") and filled in the constructor;
   * getService reads it.
   */
  private Map<String, Option> serviceMap = new HashMap<String, Option>();
  private Option[] services;
  /**
   * Also used as the log tag by ServiceLogoutTask.
   */
  static final String TAG = BookmarkManager.class.getSimpleName();

  public BookmarkManager(DiggApplication application) {
    super();
    this.application = application;
    // Array order sets the iteration order for addBookmark, hasLoggedInService and
    // getBookmarkIcon: Instapaper, Pocket, Readability.
    services = new Option[] {
        this.createService(ServiceType.INSTAPAPER),
        this.createService(ServiceType.POCKET),
        this.createService(ServiceType.READABILITY)
    };

    for (Option s :services) {
      serviceMap.put(s.getLabel(), s);
    }

    // All three clients must exist before refreshCredentials runs, because it sets tokens on each
    // of them without null checks.
    pocketApi = new PocketApi(getApiKey());
    instapaperApi = new InstapaperApi(IntPairStringBuilder.buildString(instapaperKeys, 50, 692, 3146), IntPairStringBuilder.buildString(instapaperSecrets, 50, 896, 3249));
    readabilityApi = new ReadabilityApi(IntPairStringBuilder.buildString(readabilityKeyData, 4, 3575, 2324),
                                                       IntPairStringBuilder.buildString(readabilitySecrets, 32, 1969, 489));

    // Registration makes onUpdateResult fire; refreshCredentials then loads the current tokens
    // immediately.
    this.application.getSessionStore().addUpdateListener(this);
    refreshCredentials();
  }

  public void addListener(BookmarkListener listener) {
    listeners.add(new WeakReference<BookmarkListener>(listener));
  }

  public synchronized void removeListener(BookmarkListener listener) {
    for (Iterator<WeakReference<BookmarkListener>> it = listeners.iterator(); it.hasNext();) {
      if (it.next().get() == listener) {
        it.remove();
      }
    }
  }

  /**
   * A logged-in user record takes precedence; only without one are the tokens read from
   * preferences, where a missing key sets that token to null.
   */
  public void refreshCredentials() {
    User user = application.getRepository().loadUser(application);

    if ((null != user) && user.isLoggedIn()) {
      pocketApi.setAccessToken(user.getPocket().getToken());
      instapaperApi.setAccessToken(user.getInstapaper().getToken());
      instapaperApi.setAccessTokenSecret(user.getInstapaper().getSecret());
      readabilityApi.setAccessToken(user.getReadability().getToken());
      readabilityApi.setAccessTokenSecret(user.getReadability().getSecret());
      return;
    }

    // This is the same preference file that ServiceEntry and notifyLoginChanged read and edit.
    SharedPreferences shared = getApplication().getApplicationContext().getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE);
    pocketApi.setAccessToken(shared.getString(ApiKeyParts.keyPartFH, null));
    instapaperApi.setAccessToken(shared.getString(ApiKeyParts.keyPartFI, null));
    instapaperApi.setAccessTokenSecret(shared.getString(ApiKeyParts.keyPartGI, null));
    readabilityApi.setAccessToken(shared.getString(ApiKeyParts.keyPartFJ, null));
    readabilityApi.setAccessTokenSecret(shared.getString(ApiKeyParts.keyPartGJ, null));
  }

  @Override
  public void onUpdateResult(String contentUrl, boolean success) {
    // Only failed updates cause the credentials to be re-read; successful ones change nothing.
    if (!success) {
      refreshCredentials();
    }
  }

  final DiggApplication getApplication() {
    return application;
  }

  public PocketApi getPocketApi() {
    return pocketApi;
  }

  public InstapaperApi getInstapaperApi() {
    return instapaperApi;
  }

  public ReadabilityApi getReadabilityApi() {
    return readabilityApi;
  }

  /**
   * Returns null for a label not in the map; the match is exact and case-sensitive.
   */
  public Option getService(String label) {
    return serviceMap.get(label);
  }

  public List<Option> getServices() {
    // Fixed-size view backed by the services array: add and remove throw
    // UnsupportedOperationException, and set writes through to the array.
    return Arrays.asList(services);
  }

  /**
   * Maps each type to its label and to its normal and activated drawables; the entry gets this
   * manager so it can reach the API clients and stored credentials.
   */
  private Option createService(ServiceType type) {
    int iconResId = -1;
    int activatedIconResId = -1;
    String label = null;

    switch(type) {
      case INSTAPAPER:
        label = "Instapaper";
        iconResId = R.drawable.longpress_instapaper;
        activatedIconResId = R.drawable.longpress_instapaper_activated;
        break;
      case POCKET:
        label = "Pocket";
        iconResId = R.drawable.longpress_pocket;
        activatedIconResId = R.drawable.longpress_pocket_activated;
        break;
      case READABILITY:
        label = "Readability";
        iconResId = R.drawable.longpress_readability;
        activatedIconResId = R.drawable.longpress_readability_activated;
        break;
    }

    return new ServiceEntry(this, label, iconResId, activatedIconResId, type);
  }

  /***
   * Add a bookmark to all enabled and supported services
   *
   * @return null if no services are logged in, otherwise a map from each enabled service
   * to its error, or to null if the bookmark was added.
   */
  public Map<ServiceType, OptionException> addBookmark(String contentId, String url, String title) {
    Map<ServiceType, OptionException> map = null;

    // Each isEnabled call here and in the loop below loads the user again, so the enabled set is
    // checked twice.
    if (hasLoggedInService()) {
      map = new HashMap<ServiceType, OptionException>();
      for (Option opt: services) {
        if (opt.isEnabled()) {
          try {
            opt.apply(contentId, url, title);
            // The repository records the bookmark only after apply returns without an exception;
            // an exception other than OptionException propagates and abandons the map.
            this.getApplication().getRepository().addBookmark(contentId, opt.getType());
            // A null value marks success, and services that are not enabled never appear in the
            // map.
            map.put(opt.getType(), null);
          } catch (OptionException ex) {
            map.put(opt.getType(), ex);
          }
        }
      }
    }

    return map;
  }

  /**
   * Returns false for an empty map; a null map, which addBookmark returns when nothing is logged
   * in, throws NullPointerException.
   */
  public boolean anySucceeded(Map<ServiceType, OptionException> map) {
    for (Map.Entry<ServiceType, OptionException> entry : map.entrySet()) {
      if (entry.getValue() == null) {
        return true;
      }
    }

    return false;
  }

  /**
   * Build a success/error message for toasts based on a map from
   * BookmarkManager.addBookmark(String, String, String)
   * @param serviceData from BookmarkManager.addBookmark(String, String, String)
   * @return success/error message build in the required format
   */
  public String buildResultMessage(Map<ServiceType, OptionException> serviceData) {
    // Example: with Pocket and Readability succeeding and Instapaper failing, the result is the
    // success text + " Pocket, Readability", a newline, then the error text + " Instapaper"; the
    // names follow HashMap iteration order.
    String success = getApplication().getString(R.string.services_add_bookmark);
    String error = getApplication().getString(R.string.services_add_bookmark_error);
    int successCount = 0;
    int errorCount = 0;

    for (Map.Entry<ServiceType, OptionException> entry : serviceData.entrySet()) {

      String serviceName = getApplication().getBookmarkManager().getServiceName(entry.getKey());
      if (entry.getValue() == null) {
        // The first name is joined with a space and each later one with ", ".
        success += (successCount > 0 ? ", " : " " ) + serviceName;
        ++successCount;
      } else {
        error += (errorCount > 0 ? ", " : " " ) + serviceName;
        ++errorCount;
      }
    }

    // An empty map leaves both counts at zero, so the result is "".
    String message = "";

    if (successCount > 0) {
      message += success;
    }

    if (errorCount > 0) {
      if (successCount > 0) {
        message += "\n";
      }
      message += error;
    }

    return message;
  }

  public boolean hasLoggedInService() {
    for (Option opt : services) {
      if (opt.isEnabled()) {
        return true;
      }
    }

    return false;
  }

  public void notifyLoginChanged() {
    if (!hasLoggedInService()) {
      // Once no service is enabled, the keyPartD entry is removed from the preferences; commit
      // writes it synchronously.
      getApplication().getApplicationContext().getSharedPreferences("grsgddfsfdshfgjghjghfghgbb", Context.MODE_PRIVATE).edit().remove(ApiKeyParts.keyPartD).commit();
    }

    // Cleared references are gathered and removed after the loop, because removing from the list
    // while iterating it with for-each would throw ConcurrentModificationException.
    List<WeakReference<BookmarkListener>> removeList = null;
    // Uses the same lock as removeListener; listener callbacks run while this lock is held.
    synchronized (this) {
      //notify bookmark listeners of changes
      for (WeakReference<BookmarkListener> listenerRef : listeners) {
        BookmarkListener listener = listenerRef.get();

        if ((null != listener)) {
          // This method always passes true.
          listener.onChanged(true);
        } else {
          if (null == removeList) {
            removeList = new LinkedList<WeakReference<BookmarkListener>>();
          }

          removeList.add(listenerRef);
        }
      }

      if (null != removeList) {
        listeners.removeAll(removeList);
      }
    }
  }

  /**
   * Returns -1 when nothing is enabled. Otherwise it takes the first enabled service's value and
   * replaces it when an enabled service's priority exceeds the highest priority so far. With all
   * three enabled (60, 55, 50), Instapaper's value is kept.
   */
  public int getBookmarkIcon(boolean selected) {
    int retval = -1;
    if (hasLoggedInService()) {
      // needs to be a full on loop
      Option maxPriority = null;
      for (Option opt: services) {
        if (opt.isEnabled()) {
          if (maxPriority == null || opt.getPriority() > maxPriority.getPriority()) {
            retval = opt.getValue(selected);
            maxPriority = opt;
          }
        }
      }
    }
    return retval;
  }

  /**
   * Linear search over services; returns null when no entry has the type.
   */
  public String getServiceName(ServiceType serviceType) {
    for (Option opt : services) {
      if (opt.getType() == serviceType) {
        return opt.getLabel();
      }
    }

    return null;
  }

  /**
   * Uses the same prune-while-notifying pattern as notifyLoginChanged, but calls onAuthReset.
   */
  public void notifyAuthReset() {
    List<WeakReference<BookmarkListener>> removeList = null;
    synchronized (this) {
      for (WeakReference<BookmarkListener> listenerRef : listeners) {
        BookmarkListener listener = listenerRef.get();

        if ((null != listener)) {
          listener.onAuthReset();
        } else {
          if (null == removeList) {
            removeList = new LinkedList<WeakReference<BookmarkListener>>();
          }

          removeList.add(listenerRef);
        }
      }

      if (null != removeList) {
        listeners.removeAll(removeList);
      }
    }

  }


  private static final int[] xorTableA = new int[60];

  private static final int[] xorTableB = new int[60];

  // special key for pocket api.
  private static final int[] pocketKeys = xorTableB;

  private static final int[] xorTableC = new int[100];

  private static final int[] xorTableD = new int[100];


  // special keys for instapaper
  private static final int[] instapaperKeys = xorTableD;

  private static final int[] xorTableE = new int[100];

  private static final int[] xorTableF = new int[100];

  // second key for instapaper
  private static final int[] instapaperSecrets = xorTableF;

  private static final int[] xorTableG = new int[22];

  private static final int[] xorTableH = new int[8];

  private static final int[] readabilityKeyData = xorTableH;

  private static final int[] xorTableI = new int[64];

  private static final int[] xorTableJ = new int[64];

  // second key for readability
  private static final int[] readabilitySecrets = xorTableJ;

  /**
   * Static, so ServiceAuthProvider can build a PocketApi without a manager; the constructor uses
   * the same value for this manager's client.
   */
  static String getApiKey() {
    return IntPairStringBuilder.buildString(pocketKeys, 30, 2383, 2817);
  }
}
