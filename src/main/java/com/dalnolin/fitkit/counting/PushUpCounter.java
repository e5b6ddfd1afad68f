/*
 * Counts push-up repetitions from a stream of pose frames. Each call to count screens one frame
 * for landmark confidence and body ordering, then appends that frame's features to ten parallel
 * lists. It then runs countReps over the whole record. countReps looks for dips in the
 * shoulder-hip center y that are bracketed by qualifying extremes. After any count it trims the
 * lists so the same dip is not counted again. The lists carry state between calls, so frames must
 * arrive in order.
 */
package com.dalnolin.fitkit.counting;

import android.content.Context;
import android.graphics.RectF;

import com.dalnolin.fitkit.Landmark;
import com.dalnolin.fitkit.LandmarkType;
import com.dalnolin.fitkit.Pose;
import com.dalnolin.fitkit.exercise.RepCounter;
import com.dalnolin.fitkit.detection.RepResult;
import com.dalnolin.fitkit.geometry.PoseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PushUpCounter implements RepCounter {
  
  // Variables to record movement so far
  // Records of lengths of frames should be equal
  public final  List<Float> centerYs = new ArrayList<Float>();
  /**
   * Holds the height of the box around every landmark per frame, which scales the movement
   * thresholds in countReps.
   */
  public final  List<Float> torsoHeights = new ArrayList<Float>();
  public final  List<Landmark> leftWrists = new ArrayList<Landmark>();
  public final  List<Landmark> rightWrists = new ArrayList<Landmark>();
  public final  List<Landmark> leftShoulders = new ArrayList<Landmark>();
  public final  List<Landmark> rightShoulders = new ArrayList<Landmark>();
  public final  List<Landmark> leftHips = new ArrayList<Landmark>();
  public final  List<Landmark> rightHips = new ArrayList<Landmark>();
  public final  List<Landmark> leftFeet = new ArrayList<Landmark>();
  public final  List<Landmark> rightFeet = new ArrayList<Landmark>();

   @Override
  @NotNull
  public  RepResult count(@NotNull Context context, @NotNull Pose pose) {

     RepResult result = new  RepResult();
     List<Landmark> landmarks = pose.getLandmarks();
    // With no landmarks the default result comes back and nothing is recorded.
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
        // Only these seven types are checked; a score below 0.9 drops the frame before anything is
        // recorded.
        if (landmark.getScore() < 0.9F) return result;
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

    // Discard current frame if pose is deemed lying down
    if (Math.max(leftShoulder.getY(), rightShoulder.getY()) >= Math.min(leftHip.getY(), rightHip.getY()) ||
        Math.max(leftMouth.getY(), rightMouth.getY()) >= Math.min(leftShoulder.getY(), rightShoulder.getY()) ||
        Math.max(leftHip.getY(), rightHip.getY()) >= Math.min(leftKnee.getY(), rightKnee.getY())) {
      // Frames get past this only when y runs strictly mouths, then shoulders, then hips, then
      // knees. Each test compares the larger y of one pair with the smaller y of the next;
      // shoulders at 100 and 104 with hips at 103 are dropped because 104 >= 103.
      return result;
    }

     Landmark leftWrist = pose.getLandmark(LandmarkType.LEFT_WRIST);
     Landmark rightWrist = pose.getLandmark(LandmarkType.RIGHT_WRIST);

     Landmark leftFeet = pose.getLandmark(LandmarkType.LEFT_FOOT_INDEX);
     Landmark rightFeet = pose.getLandmark(LandmarkType.RIGHT_FOOT_INDEX);

     // Mean y of both shoulders and both hips; its dips over time are the candidate reps.
     float centerY = (leftShoulder.getY() + rightShoulder.getY() + leftHip.getY() + rightHip.getY()) / 4;
     RectF boundingBox = PoseUtils.getBoundingBox(landmarks);
     float torsoHeight = Math.abs(boundingBox.bottom - boundingBox.top);

    // Add features to records and count number of reps
    centerYs.add(centerY);
    torsoHeights.add(torsoHeight);
    leftWrists.add(leftWrist);
    rightWrists.add(rightWrist);
    leftShoulders.add(leftShoulder);
    rightShoulders.add(rightShoulder);
    this.leftHips.add(leftHip);
    this.rightHips.add(rightHip);
    this.leftFeet.add(leftFeet);
    this.rightFeet.add(rightFeet);

    // Return early if not enough frames
    if (centerYs.size() < 2) return result;

     // countReps rescans the whole record on each call and returns only the reps found since the
     // last trim.
     int reps = countReps();
    // With no new rep the result is returned without setting counted, changed or count.
    if (reps > 0) {
      result.setCounted(true);
      result.setChanged(true);
      result.setCount(reps);
    }

    return result;
  }

   public final int countReps() {
     int nr = 0;
     int lastRep = 0;

    // Stops one short of the end because each candidate needs a following frame.
    for (int i = 1; i < centerYs.size() - 1; i++) {
       // A candidate is a local minimum of centerY; on a flat bottom such as 5,3,3,4 only the last
       // 3 qualifies.
       boolean validPeak = centerYs.get(i) <= centerYs.get(i - 1) && centerYs.get(i) < centerYs.get(i + 1);
      if (!validPeak) continue;

      float beforeDeltaCenterY = 0.0f;

      float beforeDeltaLeftAnkleY = 0.0f;
      float beforeDeltaRightAnkleY = 0.0f;
       boolean beforeMaxDelta = false;

      // Walks back to the nearest local maximum that passes the angle checks; j stops at 1 so j-1
      // stays in range, which means a dip at index 1, as in 5,3,4, never finds one.
      for (int j = i - 1; j >= 1; j--) {
        // Keep running until local max with valid arm and body angles is found
        if (centerYs.get(j) > centerYs.get(j - 1) && centerYs.get(j) >= centerYs.get(j + 1)) {
           boolean validPrePeak = ( PoseUtils.getAngle(leftWrists.get(j), leftShoulders.get(j), leftHips.get(j)) >= 120 ) && 
                                     ( PoseUtils.getAngle(rightWrists.get(j), rightShoulders.get(j), rightHips.get(j)) >= 120 ) && 
                                     ( PoseUtils.getAngle(leftShoulders.get(j), leftHips.get(j), leftFeet.get(j)) <= 170 ) && 
                                     ( PoseUtils.getAngle(rightShoulders.get(j), rightHips.get(j), rightFeet.get(j)) <= 170 );

          // A maximum that fails the angles does not end the scan; earlier maxima are tried.
          if (!validPrePeak) continue;

          beforeDeltaCenterY = Math.max(centerYs.get(j) - centerYs.get(i), 0);

          beforeDeltaLeftAnkleY = Math.max(leftFeet.get(j).getY() - leftFeet.get(i).getY(), 0.0f);
          beforeDeltaRightAnkleY = Math.max(rightFeet.get(j).getY() - rightFeet.get(i).getY(), 0.0f);

          beforeMaxDelta = true;
          break;
        }
      }

      float afterDeltaCenterY = 0.0f;

      float afterDeltaLeftAnkleY = beforeDeltaLeftAnkleY;
      float afterDeltaRightAnkleY = beforeDeltaRightAnkleY;
       boolean afterMaxDelta = false;

      // Walks forward to the nearest local maximum after the dip whose arm angles are under 60 and
      // body angles over 170.
      for (int j = i + 1; j < centerYs.size() - 1; j++) {
        // Keep running until local min with valid arm and body angles is found
        if (centerYs.get(j) >= centerYs.get(j - 1) && centerYs.get(j) > centerYs.get(j + 1)) {
           boolean validPostPeak = ( PoseUtils.getAngle(leftWrists.get(j), leftShoulders.get(j), leftHips.get(j)) < 60 ) && 
                                     ( PoseUtils.getAngle(rightWrists.get(j), rightShoulders.get(j), rightHips.get(j)) < 60 ) && 
                                     ( PoseUtils.getAngle(leftShoulders.get(j), leftHips.get(j), leftFeet.get(j)) > 170 ) && 
                                     ( PoseUtils.getAngle(rightShoulders.get(j), rightHips.get(j), rightFeet.get(j)) > 170 );

          if (!validPostPeak) continue;

          // Keeps the smaller of the rise after and the drop before, so a drop of 30 and a rise of
          // 20 give 20.
          afterDeltaCenterY = Math.min(centerYs.get(j) - centerYs.get(i), beforeDeltaCenterY);

          // Ankle deltas keep the larger of the before and after values, and they stay at the
          // before values if no later frame qualifies.
          afterDeltaLeftAnkleY = Math.max(leftFeet.get(j).getY() - leftFeet.get(i).getY(), beforeDeltaLeftAnkleY);
          afterDeltaRightAnkleY = Math.max(rightFeet.get(j).getY() - rightFeet.get(i).getY(), beforeDeltaRightAnkleY);

          afterMaxDelta = true;
          break;
        }
      }

      // A dip counts only if both a qualifying earlier and a qualifying later maximum exist.
      if (!beforeMaxDelta || !afterMaxDelta) continue; // invalid delta range, skip

      // Check whether person actually completed the action
      if (!(afterDeltaCenterY >= torsoHeights.get(i) * 0.02F && afterDeltaCenterY < torsoHeights.get(i) * 0.5F)) {
        continue;
      }

      // Ankle deltas need at least 0.0005 of the height and less than half of it. With a height of
      // 200 that is [0.1, 100), while the center swing above needed [4, 100).
      if (!(afterDeltaLeftAnkleY >= torsoHeights.get(i) * 0.0005F && afterDeltaLeftAnkleY < torsoHeights.get(i) * 0.5F)) {
        continue;
      }
      if (!(afterDeltaRightAnkleY >= torsoHeights.get(i) * 0.0005F && afterDeltaRightAnkleY < torsoHeights.get(i) * 0.5F)) {
        continue;
      }

      nr++;
      // Only the last counted dip sets the trim point.
      lastRep = i;
    }

    // Discard frames required for counting before this point
    if (nr > 0) {
      // Removes frames 0 to lastRep-1 from every list, so the last counted dip becomes index 0.
      // The loop never tests index 0 as a candidate, and the later frames stay for the next call.
      centerYs.subList(0, lastRep).clear();
      torsoHeights.subList(0, lastRep).clear();
      leftWrists.subList(0, lastRep).clear();
      rightWrists.subList(0, lastRep).clear();
      leftShoulders.subList(0, lastRep).clear();
      rightShoulders.subList(0, lastRep).clear();
      leftHips.subList(0, lastRep).clear();
      rightHips.subList(0, lastRep).clear();
      leftFeet.subList(0, lastRep).clear();
      rightFeet.subList(0, lastRep).clear();
    }

    // Returns reps found in this pass, not a running total.
    return nr;
  }

}
