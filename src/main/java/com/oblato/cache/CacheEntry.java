package com.oblato.cache;

import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.lang.ref.WeakReference;

/**
 * The internal class used to store a weak reference.
 */
class CacheEntry {
    String key;
    /**
     * Held weakly, so the referenced object can be collected while the entry keeps its key.
     */
    WeakReference <SQLiteCursorLoader> loaderRef;
}
