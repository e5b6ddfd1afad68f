/*
 * Counts squat-like reps from a pose stream by tracking the mean Y of the shoulders and hips and
 * finding local minima between local maxima. detect is called per frame. It drops frames that have
 * no landmarks, a low-scoring nose, shoulder, hip or knee, body points out of the expected
 * vertical order, or hip and knee angles under its limits. Each accepted frame adds one entry to
 * seven index-aligned lists, stamped with the wall clock. countReps then tests each valley for
 * depth, foot movement, shoulder-to-hip balance and timing, and trims the lists so each call
 * reports only new reps.
 */
package com.dalnolin.fitkit.counting;

import android.content.Context;
import android.graphics.RectF;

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

public final class SquatCounter2 implements RepDetector {

    /**
     * Mean Y of both shoulders and both hips per accepted frame; the series whose valleys are
     * counted.
     */
    @NotNull
    public final List<Float> torsoYs = new ArrayList<>();

    /**
     * Mean shoulder Y per frame; countReps compares its peak-to-valley drop with the hip drop as a
     * ratio.
     */
    @NotNull
    public final List<Float> shoulderYs = new ArrayList<>();

    @NotNull
    public final List<Float> hipYs = new ArrayList<>();

    /**
     * Y of the left foot-index landmark per frame; some change between a peak and the valley is
     * required before a rep counts.
     */
    @NotNull
    public final List<Float> leftFootYs = new ArrayList<>();

    @NotNull
    public final List<Float> rightFootYs = new ArrayList<>();

    @NotNull
    public final List<Float> boxHeights = new ArrayList<>();

    /**
     * Wall-clock milliseconds of each accepted frame, used for the relaxed limits and for the 1000
     * ms limit between peaks.
     */
    @NotNull
    public final List<Long> timestamps = new ArrayList<>();

    @Override
    @NotNull
    public RepResult detect(@NotNull Context context, @NotNull Pose pose) {
        RepResult result = new RepResult();
        List<Landmark> landmarks = pose.getLandmarks();
        if (landmarks.isEmpty()) {
            return result;
        }
        Iterator<Landmark> it = landmarks.iterator();
        while (it.hasNext()) {
            Landmark landmark = it.next();
            if (landmark.getType() == LandmarkType.NOSE || landmark.getType() == LandmarkType.LEFT_SHOULDER || landmark.getType() == LandmarkType.RIGHT_SHOULDER || landmark.getType() == LandmarkType.LEFT_HIP || landmark.getType() == LandmarkType.RIGHT_HIP || landmark.getType() == LandmarkType.LEFT_KNEE || landmark.getType() == LandmarkType.RIGHT_KNEE) {
                if (landmark.getScore() < 0.9f) {
                    return result;
                }
            }
        }
        Landmark leftMouth = pose.getLandmark(LandmarkType.LEFT_MOUTH);
        Landmark rightMouth = pose.getLandmark(LandmarkType.RIGHT_MOUTH);
        Landmark leftShoulder = pose.getLandmark(LandmarkType.LEFT_SHOULDER);
        Landmark rightShoulder = pose.getLandmark(LandmarkType.RIGHT_SHOULDER);
        Landmark leftHip = pose.getLandmark(LandmarkType.LEFT_HIP);
        Landmark rightHip = pose.getLandmark(LandmarkType.RIGHT_HIP);
        Landmark leftKnee = pose.getLandmark(LandmarkType.LEFT_KNEE);
        Landmark rightKnee = pose.getLandmark(LandmarkType.RIGHT_KNEE);
        // The frame is kept only if each mouth corner has a smaller Y than either shoulder, each
        // shoulder a smaller Y than either hip, and each hip a smaller Y than either knee; a tie
        // also rejects it.
        if (Math.max(leftShoulder.getY(), rightShoulder.getY()) >= Math.min(leftHip.getY(), rightHip.getY()) || Math.max(leftMouth.getY(), rightMouth.getY()) >= Math.min(leftShoulder.getY(), rightShoulder.getY()) || Math.max(leftHip.getY(), rightHip.getY()) >= Math.min(leftKnee.getY(), rightKnee.getY())) {
            return result;
        }
        Landmark leftFoot = pose.getLandmark(LandmarkType.LEFT_FOOT_INDEX);
        Landmark rightFoot = pose.getLandmark(LandmarkType.RIGHT_FOOT_INDEX);
        float torsoY = (leftShoulder.getY() + rightShoulder.getY() + leftHip.getY() + rightHip.getY()) / 4.0f;
        float shoulderY = (leftShoulder.getY() + rightShoulder.getY()) / 2.0f;
        float hipY = (leftHip.getY() + rightHip.getY()) / 2.0f;
        // Hip angles use shoulder-hip-knee and knee angles use hip-knee-foot on each side; the
        // left side must reach 160 and the right side 120, otherwise nothing is stored.
        double leftHipAngle = PoseUtils.getAngle(leftShoulder, leftHip, leftKnee);
        double leftKneeAngle = PoseUtils.getAngle(leftHip, leftKnee, leftFoot);
        double rightHipAngle = PoseUtils.getAngle(rightShoulder, rightHip, rightKnee);
        double rightKneeAngle = PoseUtils.getAngle(rightHip, rightKnee, rightFoot);
        if (leftHipAngle < 160.0d || leftKneeAngle < 160.0d || rightHipAngle < 120.0d || rightKneeAngle < 120.0d) {
            return result;
        }
        RectF bounds = PoseUtils.getBoundingBox(landmarks);
        float boxHeight = Math.abs(bounds.bottom - bounds.top);
        // Taken after all filters, so rejected frames leave gaps in time that the 1000 ms checks
        // see as elapsed time.
        long currentTimeMillis = System.currentTimeMillis();
        this.torsoYs.add(torsoY);
        this.shoulderYs.add(shoulderY);
        this.hipYs.add(hipY);
        this.leftFootYs.add(leftFoot.getY());
        this.rightFootYs.add(rightFoot.getY());
        this.boxHeights.add(boxHeight);
        this.timestamps.add(currentTimeMillis);
        if (this.torsoYs.size() < 2) {
            return result;
        }
        // The fields themselves are passed and trimmed in place, so the returned count covers only
        // new reps.
        int reps = countReps(this.torsoYs, this.shoulderYs, this.hipYs, this.leftFootYs, this.rightFootYs, this.boxHeights, this.timestamps);
        if (reps > 0) {
            result.setCounted(true);
            result.setChanged(true);
            result.setCount(reps);
        }
        return result;
    }

    /**
     * Counts valleys of the torso values that lie between a peak before and a peak after,
     * with enough depth, small foot movement and a balanced shoulder/hip movement.
     * Samples before the last counted valley are dropped.
     */
    public final int countReps(List<Float> values, List<Float> shoulderValues, List<Float> hipValues, List<Float> leftFootValues, List<Float> rightFootValues, List<Float> heights, List<Long> times) {
        // Starts at the oldest kept sample; after a trim that is the last counted valley, so the
        // relaxed limits reach valleys within a second of it even across calls.
        long lastRepTime = times.get(0);
        int last = values.size() - 1;
        int count = 0;
        int lastRepIndex = 0;
        for (int i = 1; i < last; i++) {
            float current = values.get(i);
            // Indices 1 to size-2 are tested, and a flat bottom is taken at its last sample
            // because the right-hand comparison is strict.
            if (current <= values.get(i - 1) && current < values.get(i + 1)) {
                float depth = 0.0f;
                float shoulderDelta = 0.0f;
                float hipDelta = 0.0f;
                float leftFootDelta = 0.0f;
                float rightFootDelta = 0.0f;
                long peakBeforeTime = 0L;
                long peakAfterTime = 0L;
                boolean foundBefore = false;
                boolean foundAfter = false;
                // nearest peak before the valley
                for (int j = i - 1; j >= 1; j--) {
                    if (values.get(j) > values.get(j - 1) && values.get(j) >= values.get(j + 1)) {
                        // From the peak before, each delta is the Y drop from that peak to the
                        // valley, clamped at zero.
                        depth = Math.max(values.get(j) - values.get(i), 0.0f);
                        shoulderDelta = Math.max(shoulderValues.get(j) - shoulderValues.get(i), 0.0f);
                        hipDelta = Math.max(hipValues.get(j) - hipValues.get(i), 0.0f);
                        leftFootDelta = Math.max(leftFootValues.get(j) - leftFootValues.get(i), 0.0f);
                        rightFootDelta = Math.max(rightFootValues.get(j) - rightFootValues.get(i), 0.0f);
                        peakBeforeTime = times.get(j);
                        foundBefore = true;
                        break;
                    }
                }
                // nearest peak after the valley
                int end = values.size() - 1;
                for (int k = i + 1; k < end; k++) {
                    if (values.get(k) >= values.get(k - 1) && values.get(k) > values.get(k + 1)) {
                        // Depth keeps the smaller side, but the shoulder, hip and foot deltas keep
                        // the larger. With torso values 0.58, 0.60, 0.50, 0.62, 0.61 and heights
                        // 1.0, the valley at index 2 gives 0.10 before and 0.12 after, so the
                        // depth is 0.10.
                        depth = Math.min(values.get(k) - values.get(i), depth);
                        shoulderDelta = Math.max(shoulderValues.get(k) - shoulderValues.get(i), shoulderDelta);
                        hipDelta = Math.max(hipValues.get(k) - hipValues.get(i), hipDelta);
                        leftFootDelta = Math.max(leftFootValues.get(k) - leftFootValues.get(i), leftFootDelta);
                        rightFootDelta = Math.max(rightFootValues.get(k) - rightFootValues.get(i), rightFootDelta);
                        peakAfterTime = times.get(k);
                        foundAfter = true;
                        break;
                    }
                }
                // lower thresholds shortly after the previous rep
                float depthRatio = times.get(i) - lastRepTime < 1000L ? 0.02f : 0.04f;
                float footRatio;
                if (times.get(i) - lastRepTime < 1000L) {
                    footRatio = 0.0005f;
                } else {
                    footRatio = 0.001f;
                }
                // A zero hipDelta yields Infinity or NaN, and both fail the range check below, so
                // no rep is counted. As an example, shoulderDelta 0.09 over hipDelta 0.10 gives
                // 0.9, which lies inside [0.5, 1.5).
                float shoulderHipRatio = shoulderDelta / hipDelta;
                float height = heights.get(i);
                // All sizes scale with the box height at the valley and must stay under half of
                // it, and the bracketing peaks must be less than 1000 ms apart.
                if (foundBefore && foundAfter && depth >= height * depthRatio && depth < height * 0.5f && leftFootDelta >= height * footRatio && leftFootDelta < height * 0.5f && rightFootDelta >= height * footRatio && rightFootDelta < height * 0.5f && shoulderHipRatio >= 0.5f && shoulderHipRatio < 1.5f && peakAfterTime - peakBeforeTime < 1000L) {
                    count++;
                    // Updated inside the loop, so later valleys in the same call can already use
                    // the relaxed limits.
                    lastRepTime = times.get(i);
                    lastRepIndex = i;
                }
            }
        }
        if (count > 0) {
            // Cutting all seven lists together keeps them aligned, leaves the last counted valley
            // at index 0 where the loop never tests it again, and makes its time the next call's
            // lastRepTime.
            values.subList(0, lastRepIndex).clear();
            shoulderValues.subList(0, lastRepIndex).clear();
            hipValues.subList(0, lastRepIndex).clear();
            leftFootValues.subList(0, lastRepIndex).clear();
            rightFootValues.subList(0, lastRepIndex).clear();
            heights.subList(0, lastRepIndex).clear();
            times.subList(0, lastRepIndex).clear();
        }
        return count;
    }

}
