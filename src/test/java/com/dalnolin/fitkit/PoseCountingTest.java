package com.dalnolin.fitkit;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalnolin.fitkit.counting.PushUpCounter;
import com.dalnolin.fitkit.counting.ShoulderPeakCounter;
import com.dalnolin.fitkit.counting.ShoulderValleyCounter;
import com.dalnolin.fitkit.counting.SquatCounter;
import com.dalnolin.fitkit.counting.SquatCounter2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoseCountingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** y of each landmark of a person standing upright, in LandmarkType order; x is +-side. */
    private static final float[] Y = {5, 4, 4, 4, 4, 4, 4, 6, 6, 10, 10, 20, 20, 35, 35, 45, 45,
            48, 48, 48, 48, 48, 48, 50, 50, 75, 75, 95, 95, 97, 97, 100, 100};
    private static final float[] X = {0, 2, 2, 3, 2, 2, 3, 4, 4, 2, 2, 10, 10, 12, 12, 12, 12,
            12, 12, 12, 12, 12, 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};

    /** The standing pose moved by dx, dy; overrides are {ordinal, x, y} with x given for the left side. */
    static Pose pose(float dx, float dy, float score, float[]... overrides) {
        float[][] xy = new float[33][];
        for (int i = 0; i < 33; i++) {
            xy[i] = new float[]{i % 2 == 1 ? -X[i] : X[i], Y[i]};
        }
        for (float[] o : overrides) {
            xy[(int) o[0]] = new float[]{o[1], o[2]};
        }
        List<Landmark> landmarks = new ArrayList<>();
        for (int i = 0; i < 33; i++) {
            landmarks.add(new Landmark(xy[i][0] + dx, xy[i][1] + dy, 0, score, LandmarkType.values()[i]));
        }
        return new Pose(landmarks);
    }

    static Pose pose(float dx, float dy, float[]... overrides) {
        return pose(dx, dy, 1f, overrides);
    }

    private static float[] at(LandmarkType type, float x, float y) {
        return new float[]{type.ordinal(), x, y};
    }

    @Test
    public void pushUpCountsOneRepAndTrimsHistory() {
        PushUpCounter counter = new PushUpCounter();
        // Peak before the low point: arms raised, feet out; peak after: arms down, body straight.
        Pose armsUp = pose(0, 10, at(LandmarkType.LEFT_WRIST, -12, 10), at(LandmarkType.RIGHT_WRIST, 12, 10),
                at(LandmarkType.LEFT_FOOT_INDEX, -48, 110), at(LandmarkType.RIGHT_FOOT_INDEX, 48, 110));
        Pose[] frames = {pose(0, 0), armsUp, pose(0, 0), pose(0, 10), pose(0, 0)};
        int total = 0;
        for (Pose frame : frames) total += counter.count(context, frame).getCount();
        assertEquals(1, total);
        assertEquals(3, counter.centerYs.size());
        // Without the raised arms before the low point nothing is counted.
        PushUpCounter plain = new PushUpCounter();
        for (Pose frame : new Pose[]{pose(0, 0), pose(0, 10), pose(0, 0), pose(0, 10), pose(0, 0)}) {
            assertEquals(0, plain.count(context, frame).getCount());
        }
    }

    @Test
    public void lowScoreAndLyingFramesAreNotRecorded() {
        PushUpCounter pushUp = new PushUpCounter();
        pushUp.count(context, pose(0, 0, 0.5f));
        // Shoulders below the hips: lying down.
        pushUp.count(context, pose(0, 0, at(LandmarkType.LEFT_SHOULDER, -10, 60)));
        assertEquals(0, pushUp.centerYs.size());
        SquatCounter2 jumps = new SquatCounter2();
        // A bent left knee keeps the frame out.
        jumps.detect(context, pose(0, 0, at(LandmarkType.LEFT_KNEE, -30, 75)));
        jumps.detect(context, pose(0, 0, 0.8f));
        assertEquals(0, jumps.torsoYs.size());
    }

    @Test
    public void squatCountsEachSideOnItsOwn() {
        SquatCounter counter = new SquatCounter();
        // The left knee and ankle rise and fall; the right side stays still.
        Pose down = pose(0, 0, at(LandmarkType.LEFT_KNEE, -8, 80), at(LandmarkType.LEFT_ANKLE, -8, 100));
        Pose up = pose(0, 0, at(LandmarkType.LEFT_KNEE, -8, 60), at(LandmarkType.LEFT_ANKLE, -8, 80));
        int total = 0;
        for (Pose frame : new Pose[]{pose(0, 0), down, up, down, pose(0, 0)}) {
            total += counter.count(context, frame).getCount();
        }
        assertEquals(1, total);
        assertEquals(3, counter.heights.size());
        assertEquals(5, counter.heightsCopy.size());
    }

    @Test
    public void jumpCountsTorsoValleyBetweenPeaks() {
        SquatCounter2 counter = new SquatCounter2();
        int total = 0;
        for (float dy : new float[]{0, 5, -5, 5, 0}) total += counter.detect(context, pose(0, dy)).getCount();
        assertEquals(1, total);
        // A hop of 1 against a body of about 105 is too shallow.
        SquatCounter2 shallow = new SquatCounter2();
        for (float dy : new float[]{0, 0.5f, -0.5f, 0.5f, 0}) total += shallow.detect(context, pose(0, dy)).getCount();
        assertEquals(1, total);
    }

    @Test
    public void shoulderPeaksAndValleysNeedAmplitude() {
        ShoulderPeakCounter peaks = new ShoulderPeakCounter();
        ShoulderValleyCounter valleys = new ShoulderValleyCounter();
        int peakCount = 0;
        int valleyCount = 0;
        for (float dx : new float[]{0, -20, 20, -20, 0}) {
            peakCount += peaks.detect(context, pose(dx, 0)).getCount();
            valleyCount += valleys.detect(context, pose(-dx, 0)).getCount();
        }
        assertEquals(1, peakCount);
        assertEquals(1, valleyCount);
        // A sway of 8 is under a tenth of the box height.
        ShoulderPeakCounter small = new ShoulderPeakCounter();
        for (float dx : new float[]{0, -4, 4, -4, 0}) assertEquals(0, small.detect(context, pose(dx, 0)).getCount());
    }
}
