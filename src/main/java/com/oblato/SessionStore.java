package com.oblato;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblato.task.ApiKeyParts;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Listeners are held weakly, so registering one does not keep it alive. Cleared references are
 * pruned during notify.
 */
public class SessionStore {

    private static final String KEY_3 = "grsgddfsfdshfgjghjghfghgbb";

    private List<WeakReference<UpdateListener>> listeners;

    public SessionStore() {
        listeners = new LinkedList<WeakReference<UpdateListener>>();
    }

    public synchronized void addUpdateListener(UpdateListener listener) {
        // No duplicate check, so a listener added twice is notified twice.
        listeners.add(new WeakReference<UpdateListener>(listener));
    }

    public void notifyListeners(boolean success, String contentUrl) {
        List<WeakReference<UpdateListener>> inactiveRefs = null;
        synchronized (this) {
            // Callbacks run on the caller's thread while the lock on this is held.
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
            if (inactiveRefs != null) {
                // Dead references are removed after the loop, because removing during a for-each
                // would throw ConcurrentModificationException.
                listeners.removeAll(inactiveRefs);
            }
        }
    }

    public synchronized void removeUpdateListener(UpdateListener listener) {
        for (Iterator<WeakReference<UpdateListener>> it = listeners.iterator(); it.hasNext();) {
            if (it.next().get() == listener) {
                it.remove();
            }
        }
    }

    public static String getSavedToken(Context context) {
        // Uses a different preference file and key from saveToken, and returns "" instead of null
        // when nothing is stored.
        return context.getSharedPreferences(KEY_3, Context.MODE_PRIVATE).getString(ApiKeyParts.keyPartC, "");
    }

    public static String getStoredValue(Context context) {
        return context.getSharedPreferences("reuiwsfd9sdj3jkj324jfds9", Context.MODE_PRIVATE).getString("sfsdsgfi99weqwfqf9nqwfqi", null);
    }

    public static void saveToken(Context context, String token) {
        // Mode 0 is the same as MODE_PRIVATE. commit writes synchronously, and its boolean result
        // is ignored.
        SharedPreferences.Editor sp = context.getSharedPreferences("reuiwsfd9sdj3jkj324jfds9", 0).edit();
        sp.putString("sfsdsgfi99weqwfqf9nqwfqi", token);
        sp.commit();
    }

    public static void clearToken(Context context) {
        context.getSharedPreferences("reuiwsfd9sdj3jkj324jfds9", Context.MODE_PRIVATE).edit().remove("sfsdsgfi99weqwfqf9nqwfqi").commit();
    }
}
