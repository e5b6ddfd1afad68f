/*
 * Static entry points that forward to n0. Each is synchronized on the Bridge class, so they never
 * run at the same time as one another. findDelegate wraps a non-null n0.d result in a MapDelegate
 * and returns null otherwise.
 */
package com.dalnolin.fitkit.bridge;

import android.content.Context;

import ms.bz.bd.c.Pgl.m0;
import ms.bz.bd.c.Pgl.n0;

public final class Bridge {
    public static synchronized MapDelegate findDelegate(String str) {
        m0 delegate;
        delegate = n0.d(str);
        return delegate != null ? new MapDelegate(delegate) : null;
    }

    public static synchronized boolean initialize(Context context, PblWrapper pblWrapper) {
        return n0.c(context, pblWrapper.getDelegate());
    }

    public static synchronized void unregister(String str) {
        n0.b(str);
    }
}
