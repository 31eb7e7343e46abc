/*
 * Keeps weakly referenced listeners for content-update results, and wraps the private preference
 * files that hold the user id and the saved token. Listeners are added, notified and removed under
 * the instance lock, and notification prunes entries whose referents were collected. The static
 * methods never touch listener state.
 */
package com.oblato;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblato.task.ApiKeyParts;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SessionStore {

    private static final String USER_PREFS_FILE = "grsgddfsfdshfgjghjghfghgbb";

    /**
     * Weak references let a listener be garbage-collected without removal; the list is read and
     * changed only while holding this lock.
     */
    private List<WeakReference<UpdateListener>> listeners;

    public SessionStore() {
        listeners = new LinkedList<WeakReference<UpdateListener>>();
    }

    public synchronized void addUpdateListener(UpdateListener listener) {
        listeners.add(new WeakReference<UpdateListener>(listener));
    }

    public void notifyListeners(boolean success, String contentUrl) {
        List<WeakReference<UpdateListener>> inactiveRefs = null;
        synchronized (this) {
            // Callbacks run on the caller's thread while the lock is held, and the list is
            // iterated directly, so a callback must not add or remove listeners.
            for (WeakReference<UpdateListener> ref : listeners) {
                UpdateListener listener = ref.get();
                if (listener != null) {
                    listener.onUpdateResult(contentUrl, success);
                } else {
                    if (inactiveRefs == null) {
                        inactiveRefs = new LinkedList<WeakReference<UpdateListener>>();
                    }
                    inactiveRefs.add(ref);
                }
            }
            // Dead references are gathered during the loop and removed afterwards, because
            // removing them inside the for-each would break the iteration.
            if (inactiveRefs != null) {
                listeners.removeAll(inactiveRefs);
            }
        }
    }

    public synchronized void removeUpdateListener(UpdateListener listener) {
        for (Iterator<WeakReference<UpdateListener>> it = listeners.iterator(); it.hasNext();) {
            // Matches by identity, and every matching entry is removed, so a listener added twice
            // is dropped entirely.
            if (it.next().get() == listener) {
                it.remove();
            }
        }
    }

    public static String getSavedToken(Context context) {
        // Uses a different preference file and key from saveUserId, and returns "" instead of null
        // when nothing is stored.
        return context.getSharedPreferences(USER_PREFS_FILE, Context.MODE_PRIVATE).getString(ApiKeyParts.keyPartC, "");
    }

    public static String getSavedUserId(Context context) {
        return context.getSharedPreferences("reuiwsfd9sdj3jkj324jfds9", Context.MODE_PRIVATE).getString("sfsdsgfi99weqwfqf9nqwfqi", null);
    }

    public static void saveUserId(Context context, String userId) {
        // commit writes synchronously, and its boolean result is ignored.
        SharedPreferences.Editor editor = context.getSharedPreferences("reuiwsfd9sdj3jkj324jfds9", Context.MODE_PRIVATE).edit();
        editor.putString("sfsdsgfi99weqwfqf9nqwfqi", userId);
        editor.commit();
    }

    public static void clearUserId(Context context) {
        context.getSharedPreferences("reuiwsfd9sdj3jkj324jfds9", Context.MODE_PRIVATE).edit().remove("sfsdsgfi99weqwfqf9nqwfqi").commit();
    }
}
