/*
 * Counts repetitions from a stream of poses by tracking the mean horizontal (X) shoulder position
 * and finding local maxima that have a local minimum on each side. detect must be called once per
 * frame. It rejects frames that have no landmarks or that have a low-scoring nose, shoulder, hip
 * or knee. For each accepted frame it appends one sample to each of five index-aligned lists, then
 * calls countReps over the whole kept history. countReps trims the lists past its last counted
 * peak, so state carries across calls on one instance and each call reports only newly found reps.
 */
package com.dalnolin.fitkit.counting;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.dalnolin.fitkit.Landmark;
import com.dalnolin.fitkit.LandmarkType;
import com.dalnolin.fitkit.Pose;
import com.dalnolin.fitkit.detection.RepDetector;
import com.dalnolin.fitkit.detection.RepResult;
import com.dalnolin.fitkit.geometry.PoseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ShoulderPeakCounter implements RepDetector {

    /**
     * Mean X of the two shoulders, one entry per accepted frame; it is the only series countReps
     * searches for peaks and valleys.
     */
    @NotNull
    public final List<Float> shoulderXs = new ArrayList<>();

    /**
     * Appended and trimmed in step with shoulderXs so that every list keeps the same frame at the
     * same index.
     */
    @NotNull
    public final List<Float> hipXs = new ArrayList<>();

    @NotNull
    public final List<Float> kneeXs = new ArrayList<>();

    @NotNull
    public final List<Float> ankleXs = new ArrayList<>();

    /**
     * Height of the bounding box of all landmarks, one entry per frame; countReps takes its size
     * as the sample count and scales the amplitude limits by the entry at the peak.
     */
    @NotNull
    public final List<Float> boxHeights = new ArrayList<>();

    @Override
    @NotNull
    public RepResult detect(@NotNull Context context, @NotNull Pose pose) {
        // Every early return hands back this untouched result when a frame is rejected or no rep
        // is found.
        RepResult result = new RepResult();
        List<Landmark> landmarks = pose.getLandmarks();
        if (landmarks.isEmpty()) {
            return result;
        }
        Iterator<Landmark> it = landmarks.iterator();
        while (it.hasNext()) {
            Landmark landmark = it.next();
            // Only these seven landmark types are checked, and one score under 0.9 rejects the
            // frame before anything is stored; ankles are never checked.
            if (landmark.getType() == LandmarkType.NOSE || landmark.getType() == LandmarkType.LEFT_SHOULDER || landmark.getType() == LandmarkType.RIGHT_SHOULDER || landmark.getType() == LandmarkType.LEFT_HIP || landmark.getType() == LandmarkType.RIGHT_HIP || landmark.getType() == LandmarkType.LEFT_KNEE || landmark.getType() == LandmarkType.RIGHT_KNEE) {
                if (landmark.getScore() < 0.9f) {
                    return result;
                }
            }
        }
        Landmark leftShoulder = pose.getLandmark(LandmarkType.LEFT_SHOULDER);
        Landmark rightShoulder = pose.getLandmark(LandmarkType.RIGHT_SHOULDER);
        Landmark leftHip = pose.getLandmark(LandmarkType.LEFT_HIP);
        Landmark rightHip = pose.getLandmark(LandmarkType.RIGHT_HIP);
        Landmark leftKnee = pose.getLandmark(LandmarkType.LEFT_KNEE);
        Landmark rightKnee = pose.getLandmark(LandmarkType.RIGHT_KNEE);
        Landmark leftAnkle = pose.getLandmark(LandmarkType.LEFT_ANKLE);
        Landmark rightAnkle = pose.getLandmark(LandmarkType.RIGHT_ANKLE);
        RectF bounds = PoseUtils.getBoundingBox(landmarks);
        float boxHeight = Math.abs(bounds.bottom - bounds.top);
        // Each list gets exactly one entry per accepted frame, which keeps them aligned for the
        // joint trim in countReps.
        this.boxHeights.add(boxHeight);
        this.shoulderXs.add((leftShoulder.getX() + rightShoulder.getX()) / 2.0f);
        this.hipXs.add((leftHip.getX() + rightHip.getX()) / 2.0f);
        this.ankleXs.add((leftAnkle.getX() + rightAnkle.getX()) / 2.0f);
        this.kneeXs.add((leftKnee.getX() + rightKnee.getX()) / 2.0f);
        // A peak needs a neighbour on each side, so with one sample there is nothing to test.
        if (this.boxHeights.size() < 2) {
            return result;
        }
        Log.d("FitDebug", "######## shoulders = " + this.shoulderXs + " \nboxHeights = " + this.boxHeights);
        int reps = countReps();
        if (reps > 0) {
            result.setCounted(true);
            result.setChanged(true);
            result.setCount(reps);
        }
        return result;
    }

    /**
     * Counts peaks of the shoulder position that lie between a valley before and a valley after
     * with an amplitude of at least a tenth of the box height.
     * Samples before the last counted peak are dropped.
     */
    public final int countReps() {
        int last = this.boxHeights.size() - 1;
        int count = 0;
        int lastRepIndex = 0;
        for (int i = 1; i < last; i++) {
            // Candidates run from index 1 to size-2 so both neighbours exist; a peak needs a rise
            // or flat step from the left and a strict fall to the right, so on a flat top only the
            // last sample qualifies.
            if (this.shoulderXs.get(i) >= this.shoulderXs.get(i - 1) && this.shoulderXs.get(i) > this.shoulderXs.get(i + 1)) {
                float amplitude = 0.0f;
                boolean foundBefore = false;
                boolean foundAfter = false;
                // nearest valley before the peak
                for (int j = i - 1; j >= 1; j--) {
                    if (this.shoulderXs.get(j) < this.shoulderXs.get(j - 1) && this.shoulderXs.get(j) <= this.shoulderXs.get(j + 1)) {
                        // The backward search stops at j=1 so that j-1 stays in range, and the
                        // drop on this side is clamped at zero.
                        amplitude = Math.max(this.shoulderXs.get(i) - this.shoulderXs.get(j), 0.0f);
                        foundBefore = true;
                        break;
                    }
                }
                // nearest valley after the peak
                int end = this.boxHeights.size() - 1;
                // The search ends before the newest sample, so the valley after a peak only counts
                // once a later rise has been recorded.
                for (int k = i + 1; k < end; k++) {
                    if (this.shoulderXs.get(k) <= this.shoulderXs.get(k - 1) && this.shoulderXs.get(k) < this.shoulderXs.get(k + 1)) {
                        // The smaller of the two drops wins. With shoulderXs 0.5, 0.4, 0.6, 0.45,
                        // 0.5 and heights 1.0, the peak at index 2 drops 0.2 to the valley at 1
                        // and 0.15 to the valley at 3, giving an amplitude of 0.15.
                        amplitude = Math.min(this.shoulderXs.get(i) - this.shoulderXs.get(k), amplitude);
                        foundAfter = true;
                        break;
                    }
                }
                // The limits use the box height at the peak, from 0.1 inclusive to the full height
                // exclusive. A peak lacking a valley on either side is retested on later calls
                // unless a later counted peak trims it away.
                if (foundBefore && foundAfter && amplitude >= this.boxHeights.get(i) * 0.1f && amplitude < this.boxHeights.get(i) * 1.0f) {
                    count++;
                    lastRepIndex = i;
                }
            }
        }
        if (count > 0) {
            // This makes the last counted peak index 0, which the loop starting at 1 never tests
            // again, so no peak is counted twice. Its following valley stays and can serve the
            // next peak. When nothing is counted, no sample is dropped.
            this.shoulderXs.subList(0, lastRepIndex).clear();
            this.hipXs.subList(0, lastRepIndex).clear();
            this.kneeXs.subList(0, lastRepIndex).clear();
            this.ankleXs.subList(0, lastRepIndex).clear();
            this.boxHeights.subList(0, lastRepIndex).clear();
        }
        return count;
    }

}
