/*
 * Maps pose landmarks from video-frame coordinates onto this view. setAspectRatio records the
 * frame size, swapping width and height for 90 or 270 degree rotation, and stores the mirror flag.
 * computeTransform then derives one scale factor plus an offset, so the frame fills the view and
 * the overflow on one axis is split evenly. transformPose scales each landmark, subtracts the
 * offset, flips x across the view width when mirrored, and wraps the result in a Pose.
 */
package com.dalnolin.fitkit.overlay;

import android.content.Context;
import android.util.AttributeSet;

import com.dalnolin.fitkit.Landmark;
import com.dalnolin.fitkit.LandmarkType;
import com.dalnolin.fitkit.Pose;
import com.dalnolin.fitkit.detector.PoseLandmark;
import com.dalnolin.fitkit.detector.PoseResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PoseOverlayView extends AspectRatioView {
    public boolean mirrored;
    public float offsetX;
    public float offsetY;
    public float scaleFactor;
    public int videoHeight;
    public int videoWidth;

    public PoseOverlayView(@NotNull Context context) {
        this(context, null, 0);
    }

    public PoseOverlayView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PoseOverlayView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Starts at 1 so scale() leaves values unchanged until setAspectRatio has run
        // computeTransform.
        this.scaleFactor = 1.0f;
    }

    // Center-crop mapping from video coordinates to view coordinates.
    public final void computeTransform() {
        float viewRatio = (float) getWidth() / getHeight();
        float videoRatio = (float) this.videoWidth / this.videoHeight;
        // Example: a 1080x1920 view (ratio 0.5625) and a 480x640 frame (0.75) take the else
        // branch, giving scaleFactor 1920/640 = 3 and offsetX (1920*0.75 - 1080)/2 = 180, with
        // offsetY 0.
        if (viewRatio > videoRatio) {
            this.scaleFactor = (float) getWidth() / this.videoWidth;
            this.offsetX = 0.0f;
            this.offsetY = ((getWidth() / videoRatio) - getHeight()) / 2;
        } else {
            this.scaleFactor = (float) getHeight() / this.videoHeight;
            this.offsetX = ((getHeight() * videoRatio) - getWidth()) / 2;
            this.offsetY = 0.0f;
        }
    }

    public final float scale(float f) {
        return f * this.scaleFactor;
    }

    /**
     * translateX and translateY add the offset, whereas transformPose does not call them and
     * subtracts the offsets itself.
     */
    public final float translateX(float f) {
        return f + this.offsetX;
    }

    public final float translateY(float f) {
        return f + this.offsetY;
    }

    public final void setAspectRatio(int width, int height, int rotation, boolean mirrored) {
        if (rotation == 90 || rotation == 270) {
            this.videoWidth = height;
            this.videoHeight = width;
        } else {
            this.videoWidth = width;
            this.videoHeight = height;
        }
        this.mirrored = mirrored;
        computeTransform();
        // The parent receives the original width and height, not the values swapped for rotation.
        super.setAspectRatio(width, height);
    }

    @NotNull
    public final Pose transformPose(@NotNull PoseResult poseResult) {
        // Example with scaleFactor 3, offsetX 180 and view width 1080: x = 100 becomes 300 - 180 =
        // 120, or 1080 - 120 = 960 when mirrored.
        List<Landmark> landmarks = new ArrayList<>();
        // Each landmark's getIndex() is its insertion index and its LandmarkType index.
        for (PoseLandmark poseLandmark : poseResult.getLandmarks()) {
            // add(index, ...) throws if getIndex() is larger than the list's current size.
            landmarks.add(poseLandmark.getIndex(), new Landmark(this.mirrored ? getWidth() - (scale(poseLandmark.getPosition().x) - this.offsetX) : scale(poseLandmark.getPosition().x) - this.offsetX, scale(poseLandmark.getPosition().y) - this.offsetY, poseLandmark.getPosition3D().getZ(), poseLandmark.getScore(), LandmarkType.values()[poseLandmark.getIndex()]));
        }
        return new Pose(landmarks);
    }
}
