package com.dalnolin.fitkit.detector;

import java.util.List;

/**
 * Stand-in for the pose detector's result type (the device side is not rebuilt here): the
 * landmarks of one detected person, in detector order.
 */
public final class PoseResult {
    private final List<PoseLandmark> landmarks;

    public PoseResult(List<PoseLandmark> landmarks) {
        this.landmarks = landmarks;
    }

    /** The detected landmarks. */
    public List<PoseLandmark> getLandmarks() {
        return landmarks;
    }
}
