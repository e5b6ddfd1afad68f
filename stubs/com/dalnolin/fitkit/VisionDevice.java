package com.dalnolin.fitkit;

import android.graphics.Bitmap;

import com.dalnolin.fitkit.detector.PoseResult;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for VisionView's device side (camera, pose model and video encoder; not served here).
 * The camera "opens" at 720 x 1280 (front is mirrored); the pose model's results come in through
 * feed(PoseResult); the encoder writes one file holding, per frame, a 4-byte length and the frame
 * scaled to the video size as PNG (no audio, the bit rate is not applied).
 */
public class VisionDevice {

    /** What the device reports to its view. */
    public interface Sink {
        void onCameraOpened(int width, int height, boolean mirrored);

        void onDetectorResult(PoseResult result);

        void onDeviceError(Exception exception);
    }

    private final Sink sink;
    private DataOutputStream encoder;
    private File output;
    private int width;
    private int height;

    public VisionDevice(Sink sink) {
        this.sink = sink;
    }

    public void openCamera(boolean front) {
        sink.onCameraOpened(720, 1280, front);
    }

    /** Hands one detector result to the view, as the pose model does for each camera frame. */
    public void feed(PoseResult result) {
        sink.onDetectorResult(result);
    }

    public boolean startEncoder(File file, int width, int height, int bitRate, boolean audio) {
        try {
            encoder = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            output = file;
            this.width = width;
            this.height = height;
            return true;
        } catch (IOException e) {
            sink.onDeviceError(e);
            return false;
        }
    }

    public void encode(Bitmap frame) {
        if (encoder == null) return;
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(frame, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, png);
            encoder.writeInt(png.size());
            png.writeTo(encoder);
        } catch (IOException e) {
            sink.onDeviceError(e);
        }
    }

    /** Closes the file and returns it, or null when nothing was being encoded. */
    public File stopEncoder() {
        if (encoder == null) return null;
        File file = output;
        try {
            encoder.close();
        } catch (IOException e) {
            sink.onDeviceError(e);
        }
        encoder = null;
        output = null;
        return file;
    }
}
