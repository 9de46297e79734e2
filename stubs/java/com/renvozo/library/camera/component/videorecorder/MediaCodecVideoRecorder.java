/*
 * startRecord writes a 24-byte ftyp box. Because MDAT_OFFSET equals that length, the mdat header
 * that follows starts at byte 24 with a size of 0 for now. Preview frames and audio are appended
 * under the object lock as they arrive. finish then seeks back to byte 24, writes the real mdat
 * size and appends moov, which holds an mvhd and one 100-byte trak per stream. With audio, the
 * moov size is 8 + 108 + 2*100 = 316. No sample table is written, so readers get only durations,
 * sizes and rotation. A 90-degree rotation gives matrix values cos 0 and sin 0x10000. Recording
 * ends at stopRecord, or when a frame brings the elapsed time to maxDurationMs. A failed write
 * closes the file and reports STORAGE_FULL.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.os.SystemClock;

import com.renvozo.library.camera.d.a.PreviewFrameListener;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.renderarch.arch.d.a.PreviewFrame;
import com.renvozo.library.renderarch.arch.OutputSize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;

/**
 * Stand-in for the camera library's encoding recorder. It records what the camera hands its frame
 * listeners (NV21 preview frames, each deflated in place of a video codec) and, with audio on, the
 * PCM of the MTAudioProcessor, into an MP4 file: ftyp, one mdat holding the samples, and a moov
 * with the movie header (duration) and a track header for each stream (frame size, rotation).
 * Time is the uptime clock; start, progress, errors and the end reach the listener on the main
 * looper.
 */
public class MediaCodecVideoRecorder extends MTVideoRecorder implements PreviewFrameListener, MTAudioProcessor.AudioFrameListener {
    private static final int MDAT_OFFSET = 24;
    private final RecorderListener listener;
    private final boolean audioEnabled;
    private final Deflater deflater = new Deflater(Deflater.BEST_SPEED);
    private final byte[] deflated = new byte[64 * 1024];
    private RandomAccessFile file;
    private String outputPath;
    private boolean recordAudio;
    private long startMs;
    private long durationMs;
    private long maxDurationMs;
    private int orientation;
    private int width;
    private int height;
    private float[] videoRect;

    MediaCodecVideoRecorder(VideoRecorderBuilder builder) {
        listener = builder.listener;
        audioEnabled = builder.audioEnabled;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Without the audio permission a recording that wants audio fails, unless it may go on mute.
     */
    @Override
    public synchronized void startRecord(RecordParams recordParams) {
        if (recording) {
            return;
        }
        recordAudio = audioEnabled && recordParams.getRecordAudio() && audioProcessor != null;
        if (recordAudio && !audioProcessor.isRecording()) {
            if (!recordParams.getRecordMutelyWhenAudioPermissionDenied()) {
                notifyError(ErrorCode.AUDIO_PERMISSION_DENIED);
                return;
            }
            recordAudio = false;
        }
        outputPath = createOutputPath(recordParams.getVideoDir(), recordParams.getVideoName());
        try {
            file = new RandomAccessFile(outputPath, "rw");
            file.setLength(0);
            file.writeInt(MDAT_OFFSET);
            file.writeBytes("ftypisom");
            file.writeInt(0x200);
            file.writeBytes("isommp42");
            file.writeInt(0);
            file.writeBytes("mdat");
        } catch (IOException e) {
            closeQuietly();
            notifyError(ErrorCode.UNKNOWN);
            return;
        }
        if (recordAudio) {
            audioProcessor.addFrameListener(this);
        }
        orientation = recordParams.getOrientation() < 0 ? 0 : recordParams.getOrientation();
        maxDurationMs = recordParams.getMaxOutputVideoDuration();
        width = 0;
        height = 0;
        durationMs = 0;
        startMs = SystemClock.uptimeMillis();
        recording = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
    }

    /**
     * A recording that got no frame yet cannot end in a video: it fails and its file goes.
     */
    @Override
    public synchronized void stopRecord() {
        if (!recording) {
            notifyError(ErrorCode.STOP_ERROR_RECORD_NOT_START);
            return;
        }
        if (width == 0) {
            recording = false;
            closeQuietly();
            new File(outputPath).delete();
            notifyError(ErrorCode.STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE);
            return;
        }
        finish();
    }

    /**
     * The shown size of the recorded frames (turned by the orientation), or null before a frame.
     */
    public synchronized OutputSize getVideoSize() {
        if (width == 0) {
            return null;
        }
        boolean turned = orientation == 90 || orientation == 270;
        return new OutputSize(turned ? height : width, turned ? width : height);
    }

    /**
     * The part of the frame (0..1 of its width and height) the recording is meant to keep; the
     * stand-in stores whole frames and only keeps the crop with them.
     */
    public synchronized void setVideoRect(float left, float top, float right, float bottom) {
        videoRect = new float[]{left, top, right, bottom};
    }

    @Override
    public void bindObserverManager(ObserverManager manager) {
    }

    @Override
    public synchronized void onPreviewFrame(PreviewFrame frame) {
        if (!recording || frame.image == null || frame.image.data == null) {
            return;
        }
        width = frame.image.width;
        height = frame.image.height;
        deflater.reset();
        deflater.setInput(frame.image.data);
        deflater.finish();
        try {
            while (!deflater.finished()) {
                file.write(deflated, 0, deflater.deflate(deflated));
            }
        } catch (IOException e) {
            fail(ErrorCode.STORAGE_FULL);
            return;
        }
        durationMs = SystemClock.uptimeMillis() - startMs;
        final long progress = durationMs;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
        if (durationMs >= maxDurationMs) {
            finish();
        }
    }

    @Override
    public void onRendererStarted() {
    }

    @Override
    public void onRendererStopped() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public synchronized void onAudioData(byte[] buffer, int length, int rawBytesLength) {
        if (!recording || !recordAudio || length <= 0) {
            return;
        }
        try {
            file.write(buffer, 0, length);
        } catch (IOException e) {
            fail(ErrorCode.STORAGE_FULL);
        }
    }

    private void finish() {
        recording = false;
        try {
            long end = file.length();
            file.seek(MDAT_OFFSET);
            file.writeInt((int) (end - MDAT_OFFSET));
            file.seek(end);
            int tracks = recordAudio ? 2 : 1;
            file.writeInt(8 + 108 + tracks * 100);
            file.writeBytes("moov");
            file.writeInt(108);
            file.writeBytes("mvhd");
            file.writeInt(0);
            file.writeLong(0);
            file.writeInt(1000);
            file.writeInt((int) durationMs);
            file.writeInt(0x10000);
            file.writeShort(0x100);
            file.write(new byte[10]);
            writeMatrix(0);
            file.write(new byte[24]);
            file.writeInt(tracks + 1);
            writeTrack(1, orientation, width, height);
            if (recordAudio) {
                writeTrack(2, 0, 0, 0);
            }
            file.close();
        } catch (IOException e) {
            fail(ErrorCode.STORAGE_FULL);
            return;
        }
        file = null;
        final String path = outputPath;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStop(path, true);
            }
        });
    }

    private void writeTrack(int id, int rotation, int trackWidth, int trackHeight) throws IOException {
        file.writeInt(100);
        file.writeBytes("trak");
        file.writeInt(92);
        file.writeBytes("tkhd");
        file.writeInt(3);
        file.writeLong(0);
        file.writeInt(id);
        file.writeInt(0);
        file.writeInt((int) durationMs);
        file.writeLong(0);
        file.writeInt(0);
        file.writeShort(trackWidth == 0 ? 0x100 : 0);
        file.writeShort(0);
        writeMatrix(rotation);
        file.writeInt(trackWidth << 16);
        file.writeInt(trackHeight << 16);
    }

    private void writeMatrix(int rotation) throws IOException {
        int cos = (int) Math.round(Math.cos(Math.toRadians(rotation))) << 16;
        int sin = (int) Math.round(Math.sin(Math.toRadians(rotation))) << 16;
        int[] matrix = {cos, sin, 0, -sin, cos, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            file.writeInt(value);
        }
    }

    private void fail(ErrorCode errorCode) {
        recording = false;
        closeQuietly();
        notifyError(errorCode);
    }

    private void closeQuietly() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }
        file = null;
    }

    private void notifyError(final ErrorCode errorCode) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(errorCode);
            }
        });
    }
}
