/*
 * Wraps a pblu configuration so it can be passed to Bridge.initialize through getDelegate. The
 * nested Builder chains calls to its inherited setters, each returning the same builder. build
 * passes the result of b() to the two-argument constructor.
 */
package com.dalnolin.fitkit.bridge;

import ms.bz.bd.c.Pgl.pblu;

public final class PblWrapper extends pblu {
    public final pblu delegate;

    public static class Builder extends pblu.pgla<Builder> {
        /**
         * The four arguments go unchanged to the pblu.pgla constructor.
         */
        public Builder(String str, String str2, String str3, int i) {
            super(str, str2, str3, i);
        }

        public Builder addHeader(String str, String str2) {
            c(str, str2);
            return this;
        }

        public PblWrapper build() {
            return new PblWrapper(b(), 0);
        }

        public Builder setTimeoutMs(int i) {
            e(i);
            return this;
        }

        public Builder setUserAgent(String str) {
            f(str);
            return this;
        }

        public Builder setReferer(String str) {
            g(str);
            return this;
        }
    }

    public PblWrapper(pblu.pgla config) {
        this.delegate = config;
    }

    // The int argument is ignored.
    public PblWrapper(pblu.pgla config, int i) {
        this(config);
    }

    public final pblu getDelegate() {
        return this.delegate;
    }
}
