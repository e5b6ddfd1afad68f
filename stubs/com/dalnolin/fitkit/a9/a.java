package com.dalnolin.fitkit.a9;

import java.util.List;

/**
 * Stand-in for the pose detector's result type (the device side is not rebuilt here): the
 * landmarks of one detected person, in detector order.
 */
public final class a {
    private final List<d> landmarks;

    public a(List<d> landmarks) {
        this.landmarks = landmarks;
    }

    /** The detected landmarks. */
    public List<d> a() {
        return landmarks;
    }
}
