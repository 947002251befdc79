/*
 * LRU cache of drawables keyed by any object. LruCache counts each entry as size 1 by default, so
 * it holds at most ten entries.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public final class zaj extends LruCache<Object, Drawable> {
    public zaj() {
        super(10);
    }
}
