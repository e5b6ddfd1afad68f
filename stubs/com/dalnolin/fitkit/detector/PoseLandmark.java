package com.dalnolin.fitkit.detector;

import android.graphics.PointF;

/**
 * Stand-in for the pose detector's landmark type: score, type index and position in video pixels.
 */
public final class PoseLandmark {
    private final float score;
    private final int index;
    private final PointF position;
    private final Position3D position3D;

    public PoseLandmark(int index, float x, float y, float z, float score) {
        this.index = index;
        this.position = new PointF(x, y);
        this.position3D = new Position3D(z);
        this.score = score;
    }

    /** Confidence of this landmark. */
    public float getScore() {
        return score;
    }

    /** Landmark index in the detector's order. */
    public int getIndex() {
        return index;
    }

    /** Position in the video frame. */
    public PointF getPosition() {
        return position;
    }

    /** Position with depth. */
    public Position3D getPosition3D() {
        return position3D;
    }

    public static final class Position3D {
        private final float z;

        Position3D(float z) {
            this.z = z;
        }

        /** Depth. */
        public float getZ() {
            return z;
        }
    }
}
