package com.renvozo.library.camera.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.camera.MTCamera;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the camera device under the camera SDK: a front and a back camera. It opens the
 * facing asked for, reports its preview and picture sizes, flash and focus modes, and delivers
 * NV21 frames of the preview size asked for, ten a second on the main looper (front frames are
 * light and warm, back frames darker and cool).
 */
public class CameraEngine {

    private static final long FRAME_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String openFacing;
    private Runnable frameTask;

    /** The focus state a FocusController reports; no controller is built on this device. */
    public enum FocusState {
    }

    public interface FrameListener {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    public CameraEngine(Context context) {
    }

    public boolean hasCamera(String facing) {
        return MTCamera.Facing.FRONT.equals(facing) || MTCamera.Facing.BACK.equals(facing);
    }

    public MTCamera.CameraInfo open(String facing) {
        if (!hasCamera(facing) || openFacing != null) {
            return null;
        }
        openFacing = facing;
        boolean front = MTCamera.Facing.FRONT.equals(facing);
        List<MTCamera.PreviewSize> previewSizes = Arrays.asList(new MTCamera.PreviewSize(1920, 1080),
                new MTCamera.PreviewSize(1280, 720), new MTCamera.PreviewSize(960, 720), new MTCamera.PreviewSize(640, 480));
        List<MTCamera.PictureSize> pictureSizes = Arrays.asList(new MTCamera.PictureSize(4000, 3000),
                new MTCamera.PictureSize(3840, 2160), new MTCamera.PictureSize(1280, 960), new MTCamera.PictureSize(640, 480));
        List<String> flashModes = front ? null : Arrays.asList("off", "on", "auto", "torch");
        List<String> focusModes = front ? Arrays.asList("fixed") : Arrays.asList("auto", "continuous-picture");
        return new MTCamera.CameraInfo(facing, front ? 270 : 90, previewSizes, pictureSizes, flashModes, focusModes, front ? 0f : 4f);
    }

    public void startPreview(final MTCamera.Size size, final FrameListener listener) {
        stopPreview();
        if (openFacing == null || size == null) {
            return;
        }
        final byte[] frame = frame(size.width, size.height, MTCamera.Facing.FRONT.equals(openFacing));
        frameTask = new Runnable() {
            @Override
            public void run() {
                listener.onPreviewFrame(frame, size.width, size.height);
                if (frameTask == this) {
                    handler.postDelayed(this, FRAME_INTERVAL_MS);
                }
            }
        };
        handler.post(frameTask);
    }

    private static byte[] frame(int width, int height, boolean front) {
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, 0, width * height, (byte) (front ? 170 : 110));
        for (int index = width * height; index + 1 < data.length; index += 2) {
            data[index] = (byte) (front ? 150 : 120);
            data[index + 1] = (byte) (front ? 120 : 150);
        }
        return data;
    }

    public void stopPreview() {
        if (frameTask != null) {
            handler.removeCallbacks(frameTask);
            frameTask = null;
        }
    }

    public boolean setFlashMode(String mode) {
        return openFacing != null && (MTCamera.Facing.BACK.equals(openFacing) || "off".equals(mode));
    }

    public boolean autoFocus() {
        return openFacing != null && MTCamera.Facing.BACK.equals(openFacing);
    }

    public void close() {
        stopPreview();
        openFacing = null;
    }
}
