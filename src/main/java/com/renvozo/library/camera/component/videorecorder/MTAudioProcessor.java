/*
 * Captures microphone PCM and fans it out to frame listeners, optionally reshaped by an
 * AudioTempoUtils instance for speed, pitch, time stamping or skip ranges. startRecord creates an
 * AudioRecorder whose worker-thread data callback chooses between passthrough and tempo
 * processing. It also starts a pacing thread that, while callbacks are ignored, emits zero-filled
 * buffers and start, stop and error events in place of the recorder's. tempoLock keeps processing
 * apart from flushing and from replacement through newTempo, while pauseLock and the paused flag
 * coordinate the pacing thread with pauseRecord, resumeRecord and stopRecord. The host lifecycle
 * drives it: onStart starts recording, and onStop stops it and flushes the tempo processor.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.support.annotation.FloatRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;

import com.renvozo.flycamera.MediaEncoder;
import com.renvozo.library.camera.ComponentHost;
import com.renvozo.library.camera.util.Logger;
import com.renvozo.media.utils.AudioTempoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MTAudioProcessor extends com.renvozo.library.camera.CameraComponent {

    /**
     * It is static, so every instance records from the microphone, the only AudioSource constant.
     */
    private static final AudioSource audioSource = AudioSource.MIC;
    private com.renvozo.library.audio.AudioRecorder audioRecorder;
    private Thread recordThread;
    private byte[] audioBuffer;
    /**
     * Set by startRecord and cleared by stopRecord or a permission denial; it feeds isRecording
     * but does not control the pacing thread.
     */
    private boolean started;
    /**
     * Last output of the tempo processor, written under tempoLock by the data callback and by
     * releaseTempo.
     */
    private byte[] processedBuffer;
    /**
     * Volatile because the pacing thread polls it each period; startRecord acts only while it is
     * false, and clearing it in stopRecord ends the pacing loop.
     */
    private volatile boolean running;
    /**
     * When true, every recorder callback returns early, and the pacing thread posts its own start,
     * stop, error and zero-filled data events to mainHandler instead.
     */
    private boolean ignoreCallbacks = false;
    /**
     * A value of -1 means no pacing baseline yet; the pacing thread sets it on its next iteration
     * and clears it after a pause and on exit.
     */
    private long startTimeMillis = -1;
    /**
     * Microseconds of buffer periods the pacing loop has accounted for since the baseline.
     */
    private long writtenUs = 0;
    private long bufferDurationUs;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * processor.
     */
    private Handler mainHandler = new Handler();
    private List<AudioFrameListener> frameListeners = new ArrayList<>();
    private List<AudioPermissionListener> permissionListeners = new ArrayList<>();
    private ChannelConfig channelConfig = ChannelConfig.CHANNEL_IN_MONO;
    private AudioFormat audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTempoUtils tempoUtils;
    private final Object tempoLock = new Object();
    private float speed = 1f;
    private float pitch = 1f;
    /**
     * timeStampActive is set by setTimeStamper and timeStampMode by enableTimeStampMode; with
     * neutral speed and pitch and no skip ranges, audio goes through the tempo processor for time
     * stamping only when both are true.
     */
    private boolean timeStampActive = false;
    private boolean timeStampMode = false;
    private boolean skipTimeActive = false;

    private final Object pauseLock = new Object();
    /**
     * Guarded by pauseLock; while it is true, the pacing thread waits on pauseLock.
     */
    private boolean paused;

    /**
     * A null builder listener is skipped by addPermissionListener, so building without one is
     * allowed.
     */
    private MTAudioProcessor(AudioProcessorBuilder builder) {
        channelConfig = builder.channelConfig;
        addPermissionListener(builder.permissionListener);
    }

    private boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Clears started so that isRecording reports false, then informs permission listeners; frame
     * listeners are not told.
     */
    @MainThread
    private void notifyPermissionDenied() {
        Logger.warn("MTAudioProcessor", "Audio permission denied by the fucking permission manager!");
        started = false;
        for (AudioPermissionListener permissionListener : permissionListeners) {
            permissionListener.onPermissionDenied();
        }
    }

    @MainThread
    private void notifyRecordStart() {
        Logger.debug("MTAudioProcessor", "On audio record start.");
        for (int i = 0; i < frameListeners.size(); i++) {
            frameListeners.get(i).onRecordStart();
        }
    }

    @MainThread
    private void notifyRecordError() {
        Logger.error("MTAudioProcessor", "On audio record error.");
        for (int i = 0; i < frameListeners.size(); i++) {
            frameListeners.get(i).onRecordError();
        }
    }

    @MainThread
    private void notifyRecordStop() {
        Logger.debug("MTAudioProcessor", "On audio record stop.");
        for (int i = 0; i < frameListeners.size(); i++) {
            frameListeners.get(i).onRecordStop();
        }
    }

    /**
     * The recorder uses the fixed source, the 44100 Hz rate, the configured channel layout and
     * 16-bit encoding.
     */
    private void startAudioRecorder() {
        audioRecorder = com.renvozo.library.audio.AudioRecorder.create(audioSource.value, getSampleRate(), channelConfig.value, audioFormat.value, new com.renvozo.library.audio.AudioRecorder.Callback<byte[]>() {
            @Override
            @WorkerThread
            public void onData(byte[] buffer, int length) {
                if (ignoreCallbacks) {
                    return;
                }
                // Read error codes arrive as negative lengths and are dropped rather than
                // dispatched.
                if (length == AudioRecord.ERROR_INVALID_OPERATION ||
                        length == AudioRecord.ERROR_BAD_VALUE) {
                    return;
                }
                // Passthrough applies when no tempo processor exists, or when speed and pitch are
                // both 1, time stamping is not both active and enabled, and no skip ranges are
                // set. For example, speed 1.5 with a processor present takes the else branch.
                if (tempoUtils == null || (speed == 1f && pitch == 1f && (!timeStampActive || !timeStampMode)) && !skipTimeActive) {
                    dispatchAudioData(buffer, length, length);
                } else {
                    // Holding tempoLock keeps releaseTempo and newTempo from flushing or releasing
                    // the processor in the middle of this call.
                    synchronized (tempoLock) {
                        processedBuffer = tempoUtils.process(buffer, length);
                    }
                    // An empty result means the processor produced nothing for this input; outside
                    // skip mode the raw buffer is sent unchanged.
                    if (processedBuffer == null || processedBuffer.length == 0) {
                        // With skip times, a buffer without processed output is passed with length -1
                        if (skipTimeActive) {
                            dispatchAudioData(buffer, -1, length);
                        } else {
                            dispatchAudioData(buffer, length, length);
                        }
                    } else {
                        // The third argument stays the captured length, so listeners get both the
                        // processed byte count and the raw byte count it came from.
                        dispatchAudioData(processedBuffer, processedBuffer.length, length);
                    }
                }
            }

            @Override
            @MainThread
            public void onStart() {
                if (!ignoreCallbacks) {
                    notifyRecordStart();
                }
            }

            @Override
            @MainThread
            public void onPermissionDenied() {
                if (!ignoreCallbacks) {
                    notifyPermissionDenied();
                }
            }

            @Override
            @MainThread
            public void onStop() {
                if (!ignoreCallbacks) {
                    notifyRecordStop();
                }
            }

            @Override
            @MainThread
            public void onInitError() {
                if (!ignoreCallbacks) {
                    notifyRecordError();
                }
            }

            @Override
            @MainThread
            public void onReadError() {
                if (!ignoreCallbacks) {
                    notifyRecordError();
                }
            }
        });
        audioRecorder.start(3 * 1000);
    }

    /**
     * The pacing thread reads no audio and only keeps time. While ignoreCallbacks is set, it posts
     * a zero-filled buffer for each elapsed buffer period and reports start, stop and error on
     * mainHandler.
     */
    private void startRecordThread() {
        recordThread = new Thread("MTRecordAudioTrackThread") {
            @Override
            public void run() {
                try {
                    // The buffer uses AudioRecord's minimum size for 44100 Hz and the configured
                    // layout; bufferDurationUs comes from MediaEncoder.getDurationUs for that size
                    // and sets the pacing period.
                    int bufferSize = AudioRecord.getMinBufferSize(getSampleRate(), channelConfig.value, audioFormat.value);
                    audioBuffer = new byte[bufferSize];
                    bufferDurationUs = MediaEncoder.getDurationUs(bufferSize, 2, getSampleRate(), 1);
                    if (ignoreCallbacks) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStart();
                            }
                        });
                    }
                    while (running) {
                        // A paused thread blocks here until resumeRecord or stopRecord notifies;
                        // the baseline is then cleared, so the paused interval is not counted as
                        // missing time.
                        synchronized (pauseLock) {
                            if (paused) {
                                pauseLock.wait();
                                writtenUs = 0;
                                startTimeMillis = -1;
                            }
                        }
                        long elapsedUs = 0L;
                        // The first iteration after a start or resume only records the baseline,
                        // so elapsedUs and lostUs both stay 0.
                        if (startTimeMillis < 0) {
                            startTimeMillis = System.currentTimeMillis();
                            writtenUs = 0;
                        } else {
                            elapsedUs = (System.currentTimeMillis() - startTimeMillis) * 1000;
                        }
                        // lostUs is elapsed time not yet covered by buffers. With a 20000 us
                        // buffer, 50000 us elapsed and writtenUs 0, the loop runs twice, leaving
                        // lostUs at 10000 and writtenUs at 40000; the thread then sleeps (20000 -
                        // 10000) / 1000 = 10 ms.
                        long lostUs = elapsedUs - writtenUs;
                        while (lostUs >= bufferDurationUs) {
                            // Time is accounted for whether or not a buffer is posted, so
                            // switching ignoreCallbacks on later does not release a burst of
                            // catch-up buffers.
                            if (ignoreCallbacks) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchAudioData(audioBuffer, audioBuffer.length, audioBuffer.length);
                                    }
                                });
                            }
                            lostUs -= bufferDurationUs;
                            writtenUs += bufferDurationUs;
                        }
                        long shouldDelayUs = bufferDurationUs - lostUs;
                        try {
                            // Integer division truncates to whole milliseconds; an interruption is
                            // only logged, and the loop continues until running is cleared.
                            Thread.sleep(shouldDelayUs / 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the baseline lets a later startRecord begin pacing from scratch.
                    writtenUs = 0;
                    startTimeMillis = -1;
                    if (ignoreCallbacks) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStop();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ignoreCallbacks) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordError();
                            }
                        });
                    }
                }
            }
        };
        recordThread.start();
    }

    @WorkerThread
    private void dispatchAudioData(byte[] buffer, int length, int rawBytesLength) {
        for (int i = 0; i < frameListeners.size(); i++) {
            frameListeners.get(i).onAudioData(buffer, length, rawBytesLength);
        }
    }

    /**
     * Stereo gives 2; mono or any other value gives 1, for the tempo processor's init.
     */
    private int getChannelCount(MTAudioProcessor audioProcessor) {
        int channelCount;
        switch (audioProcessor.getChannelConfig()) {
            case CHANNEL_IN_STEREO:
                channelCount = 2;
                break;
            case CHANNEL_IN_MONO:
            default:
                channelCount = 1;
        }
        return channelCount;
    }

    /**
     * This matters only together with setTimeStamper, and releaseTempo clears it again.
     */
    public void enableTimeStampMode() {
        timeStampMode = true;
    }

    /**
     * Resets every tempo setting to neutral first. Under tempoLock it then flushes the processor,
     * dispatches any remaining output with a raw length of 0, and releases it; without a
     * processor, only the flags change.
     */
    protected void releaseTempo() {
        speed = 1f;
        pitch = 1f;
        timeStampActive = false;
        timeStampMode = false;
        skipTimeActive = false;
        if (tempoUtils != null) {
            Logger.debug("MTAudioProcessor", "release record speed.");
            synchronized (tempoLock) {
                processedBuffer = tempoUtils.flush();
                if (processedBuffer != null && processedBuffer.length > 0) {
                    dispatchAudioData(processedBuffer, processedBuffer.length, 0);
                }
                tempoUtils.release();
                tempoUtils = null;
            }
        }
    }

    /**
     * With both values at 1, nothing changes. Otherwise a fresh processor is built and started,
     * and the values are stored so that later newTempo calls carry them over. The ranges are
     * annotations only and are not enforced here.
     */
    public void setRecordSpeed(@FloatRange(from = 0.5, to = 2) float speed, @FloatRange(from = 0.25, to = 2) float pitch) {
        if (speed != 1f || pitch != 1f) {
            Logger.debug("MTAudioProcessor", "start record speed. speed:" + speed + " pitch:" + pitch);
            tempoUtils = new AudioTempoUtils();
            tempoUtils.init(getChannelCount(this), getSampleRate(), getAudioFormat().value);
            tempoUtils.setTempo(speed);
            tempoUtils.setPitch(pitch);
            tempoUtils.start();

            this.speed = speed;
            this.pitch = pitch;
        }
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If RECORD_AUDIO appears more than once, the last entry decides. Recording starts only
        // when that entry is granted; a denial here does nothing.
        int permissionIndex = -1;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                permissionIndex = i;
            }
        }
        if (permissionIndex != -1 && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        }
    }

    /**
     * All-zero arguments leave any processor untouched. Otherwise newTempo replaces it, keeping
     * speed and pitch, and time stamping is marked active, which shapes audio only after
     * enableTimeStampMode.
     */
    public void setTimeStamper(long discardDelta, float x1, float y1, float x2, float y2) {
        if (discardDelta != 0 || x1 != 0f || y1 != 0f || x2 != 0f || y2 != 0f) {
            Logger.debug("MTAudioProcessor", "start record time stamper.");
            Logger.debug("MTAudioProcessor", "x1:" + x1 + " y1:" + y1 + " x2:" + x2 + " y2:" + y2);
            tempoUtils = newTempo();
            tempoUtils.setDiscardDelta(discardDelta);
            tempoUtils.setTimeStamper(x1, y1, x2, y2, 0.002f);
            tempoUtils.start();

            timeStampActive = true;
        }
    }

    @Override
    protected void onStart(@NonNull ComponentHost host) {
        super.onStart(host);
        startRecord();
    }

    /**
     * Null and duplicate listeners are ignored, so each one is notified once per event.
     */
    void addPermissionListener(AudioPermissionListener permissionListener) {
        if (permissionListener != null && !permissionListeners.contains(permissionListener)) {
            permissionListeners.add(permissionListener);
        }
    }

    void addFrameListener(AudioFrameListener frameListener) {
        if (frameListener != null && !frameListeners.contains(frameListener)) {
            frameListeners.add(frameListener);
        }
    }

    /**
     * A null or empty list leaves existing skip state unchanged. Ranges are flattened into
     * start/end pairs divided by 1000f; for example, ranges 1500-3000 and 5000-6000 become [1.5,
     * 3.0, 5.0, 6.0], passed with count 4.
     */
    public void setSkipTime(ArrayList<MTVideoRecorder.SkipTime> skipTimeArray) {
        if (skipTimeArray == null || skipTimeArray.size() == 0) {
            return;
        }
        Logger.debug("MTAudioProcessor", "start record skip time stamper.");
        float[] skipTime = new float[skipTimeArray.size() * 2];
        for (int index = 0; index < skipTimeArray.size(); index++) {
            MTVideoRecorder.SkipTime skipTimeValue = skipTimeArray.get(index);
            skipTime[index * 2] = skipTimeValue.getStartTime() / 1000f;
            skipTime[index * 2 + 1] = skipTimeValue.getEndTime() / 1000f;
        }

        Logger.debug("MTAudioProcessor", "skip time:" + Arrays.toString(skipTime));

        tempoUtils = newTempo();
        tempoUtils.setSkipTime(skipTime, skipTime.length);
        tempoUtils.start();

        skipTimeActive = true;
    }

    /**
     * Releases any current processor before building the new one, all under tempoLock, so
     * processing and replacement never overlap. Only the most recent of setTimeStamper and
     * setSkipTime therefore configures the processor, and callers start it after adding their
     * settings.
     */
    private AudioTempoUtils newTempo() {
        synchronized (tempoLock) {
            if (tempoUtils != null) {
                tempoUtils.release();
            }
            tempoUtils = new AudioTempoUtils();
            tempoUtils.init(getChannelCount(this), getSampleRate(), getAudioFormat().value);
            // A record speed set earlier carries over to the new processor.
            if (speed != 1f || pitch != 1f) {
                tempoUtils.setTempo(speed);
                tempoUtils.setPitch(pitch);
            }
            return tempoUtils;
        }
    }

    @Override
    protected void onStop(@NonNull ComponentHost host) {
        super.onStop(host);
        stopRecord();
    }

    /**
     * The pacing thread reads this once before its loop to decide whether to post onRecordStart,
     * and reads it again every period and at exit.
     */
    void setIgnoreCallbacks(boolean ignoreCallbacks) {
        this.ignoreCallbacks = ignoreCallbacks;
    }

    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    /**
     * Fixed at 44100 Hz; recorder creation, buffer sizing and tempo processor init all use this
     * value.
     */
    public int getSampleRate() {
        return 44100;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    /**
     * Requires both the started flag, which stopRecord and permission denial clear, and the
     * permission still being granted now.
     */
    public boolean isRecording() {
        return started && hasAudioPermission();
    }

    /**
     * Sets paused under pauseLock, so the pacing thread blocks on its next iteration even when no
     * recorder exists.
     */
    public void pauseRecord() {
        synchronized (pauseLock) {
            if (audioRecorder != null) {
                audioRecorder.pause();
                Logger.debug("MTAudioProcessor", "pauseRecord AudioRecorder");
            } else {
                Logger.error("MTAudioProcessor", "pauseRecord AudioRecorder is null");
            }
            paused = true;
        }
    }

    public void resumeRecord() {
        synchronized (pauseLock) {
            if (audioRecorder != null) {
                audioRecorder.resume();
                Logger.debug("MTAudioProcessor", "resumeRecord AudioRecorder");
            } else {
                Logger.error("MTAudioProcessor", "resumeRecord AudioRecorder is null");
            }
            paused = false;
            // Wakes a pacing thread that is blocked in its pause wait.
            pauseLock.notifyAll();
        }
    }

    /**
     * Without permission, it only logs and returns, notifying no listener. While already running,
     * it does nothing, so repeated calls never start a second recorder or thread.
     */
    public void startRecord() {
        if (!hasAudioPermission()) {
            Logger.error("MTAudioProcessor", "Failed to start record as audio permission denied at runtime.");
            return;
        }
        if (!running) {
            started = true;
            running = true;
            startAudioRecorder();
            startRecordThread();
        }
    }

    /**
     * Order matters here. The recorder is released first, and running is cleared before the paused
     * thread is woken, so that thread leaves its loop. join then waits for its final stop post and
     * baseline reset, and only after that is the tempo processor flushed and released.
     */
    public void stopRecord() {
        Logger.debug("MTAudioProcessor", "Stop record audio.");
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        running = false;
        started = false;
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        releaseTempo();
    }

    /**
     * In onAudioData, length is the byte count to use, or -1 for a skip-mode buffer the processor
     * left unprocessed; rawBytesLength is the captured count, or 0 for flushed tail data.
     */
    interface AudioFrameListener {
        @MainThread
        void onRecordStart();

        @MainThread
        void onRecordError();

        @MainThread
        void onRecordStop();

        @WorkerThread
        void onAudioData(byte[] buffer, int length, int rawBytesLength);
    }

    public interface AudioPermissionListener {
        void onPermissionDenied();
    }

    /**
     * Each constant wraps the matching android.media constant, which goes straight to the recorder
     * and to buffer sizing.
     */
    public enum AudioSource {
        MIC(android.media.MediaRecorder.AudioSource.MIC);

        public int value;

        AudioSource(int value) {
            this.value = value;
        }
    }

    public enum ChannelConfig {
        CHANNEL_IN_MONO(android.media.AudioFormat.CHANNEL_IN_MONO),
        CHANNEL_IN_STEREO(android.media.AudioFormat.CHANNEL_IN_STEREO);

        public int value;

        ChannelConfig(int value) {
            this.value = value;
        }
    }

    public enum AudioFormat {
        ENCODING_PCM_16BIT(android.media.AudioFormat.ENCODING_PCM_16BIT);

        public int value;

        AudioFormat(int value) {
            this.value = value;
        }
    }

    /**
     * Only the permission listener can be set, so a built processor always starts with the mono
     * layout.
     */
    public static final class AudioProcessorBuilder {
        private AudioPermissionListener permissionListener;
        private ChannelConfig channelConfig = ChannelConfig.CHANNEL_IN_MONO;

        public AudioProcessorBuilder setPermissionListener(AudioPermissionListener permissionListener) {
            this.permissionListener = permissionListener;
            return this;
        }

        public MTAudioProcessor build() {
            return new MTAudioProcessor(this);
        }
    }
}
