/*
 * Implements n0.pgla by forwarding a, b and c unchanged to the m0 given at construction, so Bridge
 * can return its own type around an n0.d lookup result.
 */
package com.dalnolin.fitkit.bridge;

import java.util.Map;

import ms.bz.bd.c.Pgl.m0;
import ms.bz.bd.c.Pgl.n0;

public final class MapDelegate implements n0.pgla {
    public final n0.pgla delegate;

    public MapDelegate(m0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public Map<String, String> a(String str, byte[] bytes) {
        return this.delegate.a(str, bytes);
    }

    @Override
    public void b(String str) {
        this.delegate.b(str);
    }

    @Override
    public void c(String str) {
        this.delegate.c(str);
    }
}
