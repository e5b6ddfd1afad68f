package com.dalnolin.fitkit.counting;

import android.content.Context;
import android.graphics.RectF;

import com.dalnolin.fitkit.Landmark;
import com.dalnolin.fitkit.LandmarkType;
import com.dalnolin.fitkit.Pose;
import com.dalnolin.fitkit.exercise.RepCounter;
import com.dalnolin.fitkit.detection.RepResult;
import com.dalnolin.fitkit.geometry.PoseUtils;
import kotlin.collections.ArraysKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Counts squat reps from a stream of poses. Left and right sides keep separate histories and are
 * trimmed separately, so each side finds its own reps.
 */
public final class SquatCounter implements RepCounter {
  
  // Variables to record the frame's body landmarks
  // Records of lengths of frames should be equal
  public final  List<Landmark> leftKnees = new ArrayList<Landmark>();
  public final  List<Landmark> rightKnees = new ArrayList<Landmark>();
  public final  List<Landmark> leftAnkles = new ArrayList<Landmark>();
  public final  List<Landmark> rightAnkles = new ArrayList<Landmark>();
  public final  List<Float> heights = new ArrayList<Float>();
  /**
   * Receives the same height as heights for each frame. heights is trimmed with the left-side
   * lists and this one with the right-side lists, so each must stay index-aligned with its own
   * side's knees and ankles.
   */
  public final  List<Float> heightsCopy = new ArrayList<Float>();

   @Override
  @NotNull
  public  RepResult count(@NotNull Context context, @NotNull Pose pose) {

     RepResult result = new  RepResult();
     List<Landmark> landmarks = pose.getLandmarks();
    if (landmarks.isEmpty()) return result;

    // Discard current frame if any required body landmark scored low
     Iterator<Landmark> it = landmarks.iterator();
    while(it.hasNext()) {
      Landmark landmark = it.next();

      if (landmark.getType() == LandmarkType.NOSE ||
          landmark.getType() == LandmarkType.LEFT_SHOULDER ||
          landmark.getType() == LandmarkType.RIGHT_SHOULDER ||
          landmark.getType() == LandmarkType.LEFT_HIP ||
          landmark.getType() == LandmarkType.RIGHT_HIP ||
          landmark.getType() == LandmarkType.LEFT_KNEE ||
          landmark.getType() == LandmarkType.RIGHT_KNEE)
      {
        // Only the seven types above are checked, so low mouth or ankle scores do not reject a
        // frame.
        if (landmark.getScore() < 0.9F) return result;
      }
    }

     // The check below keeps a frame only if both shoulders have smaller Y than both hips, and
     // both mouth corners have smaller Y than both shoulders.
     Landmark leftMouth = pose.getLandmark(LandmarkType.LEFT_MOUTH);
     Landmark rightMouth = pose.getLandmark(LandmarkType.RIGHT_MOUTH);

     Landmark leftShoulder = pose.getLandmark(LandmarkType.LEFT_SHOULDER);
     Landmark rightShoulder = pose.getLandmark(LandmarkType.RIGHT_SHOULDER);

     Landmark leftHip = pose.getLandmark(LandmarkType.LEFT_HIP);
     Landmark rightHip = pose.getLandmark(LandmarkType.RIGHT_HIP);

     Landmark leftKnee = pose.getLandmark(LandmarkType.LEFT_KNEE);
     Landmark rightKnee = pose.getLandmark(LandmarkType.RIGHT_KNEE);

    // Discard current frame if pose is deemed lying down, not standing
    if (Math.max(leftShoulder.getY(), rightShoulder.getY()) >= Math.min(leftHip.getY(), rightHip.getY()) ||
        Math.max(leftMouth.getY(), rightMouth.getY()) >= Math.min(leftShoulder.getY(), rightShoulder.getY())) {
      return result;
    }

    // This is the angle at each hip between shoulder and knee. The frame is dropped only when both
    // are under 160, so one straight side is enough.
    double leftAngle = PoseUtils.getAngle(leftShoulder, leftHip, leftKnee);
    double rightAngle = PoseUtils.getAngle(rightShoulder, rightHip, rightKnee);

    // Discard current frame if pose is not deemed standing
    if (leftAngle < 160 && rightAngle < 160) return result;

     Landmark leftAnkle = pose.getLandmark(LandmarkType.LEFT_ANKLE);
     Landmark rightAnkle = pose.getLandmark(LandmarkType.RIGHT_ANKLE);

     RectF boundingBox = PoseUtils.getBoundingBox(landmarks);
     float bodyHeight = Math.abs(boundingBox.bottom - boundingBox.top);

    // All six lists grow together, one entry per accepted frame.
    leftKnees.add(leftKnee);
    rightKnees.add(rightKnee);
    leftAnkles.add(leftAnkle);
    rightAnkles.add(rightAnkle);
    heights.add(bodyHeight);
    heightsCopy.add(bodyHeight);

    // Count the number of reps
    if (heights.size() >= 2 && heightsCopy.size() >= 2) {
       // countReps tests candidates from index 1 to size-2, so nothing is found until three frames
       // exist.
       int reps = countReps();
      if (reps > 0) {
        result.setCounted(true);
        result.setChanged(true);
        result.setCount(reps);
      }
    }

    return result;
  }

   /**
    * Scans each side's history for valid peaks and drops the frames before the last one found. For
    * example, a peak at index 5 of 9 frames removes indices 0–4. That leaves 4 frames with the
    * peak at index 0, where it can never be a candidate again.
    */
   public final int countReps() {
     int[] nr = new int[]{0, 0};
     int[] lastRep = new int[]{0, 0};

    // Step 1: check if user performs left exercise
    for (int i = 1; i < heights.size() - 1; i++) {
       boolean validPeak = isValidPeak(leftKnees, leftAnkles, heights, i);

      if (validPeak) {
        nr[0]++;
        lastRep[0] = i;
      }
    }

    // Discard frames required for counting left exercise before this point
    if (nr[0] > 0) {
      leftKnees.subList(0, lastRep[0]).clear();
      leftAnkles.subList(0, lastRep[0]).clear();
      heights.subList(0, lastRep[0]).clear();
    }

    // Step 2: check if user performs right exercise
    for (int i = 1; i < heightsCopy.size() - 1; i++) {
       boolean validPeak = isValidPeak(rightKnees, rightAnkles, heightsCopy, i);

      if (validPeak) {
        nr[1]++;
        lastRep[1] = i;
      }
    }

    // Discard frames required for counting right exercise before this point
    if (nr[1] > 0) {
      rightKnees.subList(0, lastRep[1]).clear();
      rightAnkles.subList(0, lastRep[1]).clear();
      heightsCopy.subList(0, lastRep[1]).clear();
    }

    return ArraysKt.sum(nr);
  }

   /**
    * index must lie in 1..size-2, and knees, ankles and heights must have equal length, because
    * the forward search is bounded by heights.size(). On a flat run of equal knee Y, only the
    * run's last frame passes the minimum test.
    */
   public final boolean isValidPeak( List<Landmark> knees,  List<Landmark> ankles,  List<Float> heights, int index) {

    // Step 1: make sure y at index is not above the value before it and below the value after it (local minimum)
    if (!(knees.get(index).getY() <= knees.get(index - 1).getY() && knees.get(index).getY() < knees.get(index + 1).getY())) return false;

    // Step 2: make sure legs are in starting position and distance is increasing until max
    float beforeDeltaKnee = 0;
    float beforeDeltaAnkle = 0;
     boolean beforeMaxDelta = false;

    // Walks back to the nearest frame whose knee Y is above the one before it and not below the
    // one after it. For a flat run, this is the run's first frame. Deltas are clamped at zero.
    for (int i = index - 1; i >= 1; i--) {
      // Keep running until local max is found
      if (knees.get(i).getY() > knees.get(i - 1).getY() && knees.get(i).getY() >= knees.get(i + 1).getY()) {
        beforeDeltaKnee = Math.max(knees.get(i).getY() - knees.get(index).getY(), 0);
        beforeDeltaAnkle = Math.max(ankles.get(i).getY() - ankles.get(index).getY(), 0);
        beforeMaxDelta = true;
        break;
      }
    }

    float afterDeltaKnee = 0;
    float afterDeltaAnkle = 0;
     boolean afterMaxDelta = false;

    // Walks forward to the nearest frame where knee Y peaks again. Each after-delta is capped by
    // its before-delta, so the smaller swing on either side of index is the one tested.
    for (int i = index + 1; i < heights.size() - 1; i++) {
      // Keep running until local min is found
      if (knees.get(i).getY() >= knees.get(i - 1).getY() && knees.get(i).getY() > knees.get(i + 1).getY()) {
        afterDeltaKnee = Math.min(knees.get(i).getY() - knees.get(index).getY(), beforeDeltaKnee);
        afterDeltaAnkle = Math.min(ankles.get(i).getY() - ankles.get(index).getY(), beforeDeltaAnkle);
        afterMaxDelta = true;
        break;
      }
    }

    // Both swings must be at least 5% and under 50% of body height at index; a height of 400 gives
    // [20, 200). A negative after-delta fails this.
    if (!beforeMaxDelta || !afterMaxDelta) return false;

    // Step 3: make sure the exercise moved enough to be considered as a repetition
    // Step 3.1: make sure knees distance is in reasonable bounds
    if (!(afterDeltaKnee >= heights.get(index) * 0.05F && afterDeltaKnee < heights.get(index) * 0.5F)) {
      return false;
    }

    // Step 3.2: make sure ankle distance is in reasonable bounds
    if (!(afterDeltaAnkle >= heights.get(index) * 0.05F && afterDeltaAnkle < heights.get(index) * 0.5F)) {
      return false;
    }

    return true;
  }

}
