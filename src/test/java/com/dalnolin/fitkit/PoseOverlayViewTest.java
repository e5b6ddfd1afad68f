package com.dalnolin.fitkit;

import static org.junit.Assert.assertEquals;

import com.dalnolin.fitkit.detector.PoseLandmark;
import com.dalnolin.fitkit.detector.PoseResult;
import com.dalnolin.fitkit.overlay.PoseOverlayView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoseOverlayViewTest {

    @Test
    public void detectorOutputIsScaledCroppedAndMirrored() {
        PoseOverlayView view = new PoseOverlayView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 200);
        // 640x480 turned a quarter: 480 wide, 640 high; the view is narrower, so x is cropped.
        view.setAspectRatio(640, 480, 90, true);
        assertEquals(0.3125f, view.scaleFactor, 1e-6);
        assertEquals(25f, view.offsetX, 1e-6);
        Pose pose = view.transformPose(new PoseResult(Arrays.asList(new PoseLandmark(0, 160, 320, 2, 0.9f), new PoseLandmark(1, 0, 0, 0, 0.5f))));
        Landmark nose = pose.getLandmark(LandmarkType.NOSE);
        assertEquals(75f, nose.getX(), 1e-4);
        assertEquals(100f, nose.getY(), 1e-4);
        assertEquals(2f, nose.getZ(), 1e-6);
        assertEquals(0.9f, nose.getScore(), 1e-6);
        assertEquals(LandmarkType.LEFT_EYE_INNER, pose.getLandmarks().get(1).getType());
        // Without a quarter turn and mirroring, a wide view crops y instead.
        view.layout(0, 0, 200, 100);
        view.setAspectRatio(100, 100, 0, false);
        assertEquals(2f, view.scaleFactor, 1e-6);
        assertEquals(50f, view.offsetY, 1e-6);
        Landmark moved = view.transformPose(new PoseResult(Arrays.asList(new PoseLandmark(0, 10, 40, 0, 1f)))).getLandmark(LandmarkType.NOSE);
        assertEquals(20f, moved.getX(), 1e-4);
        assertEquals(30f, moved.getY(), 1e-4);
    }
}
