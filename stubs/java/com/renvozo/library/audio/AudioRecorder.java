/*
 * One background thread delivers the buffers and sets its pace by System.nanoTime, so a late
 * wake-up shortens the next sleep instead of letting the timing drift. pause makes that thread
 * wait on pauseLock, and resume or release wakes it. The audio source and timeout are ignored, and
 * each onData call gets the same array. At 44100 Hz, stereo, 16-bit, a 20 ms buffer holds
 * 44100*20/1000*2*2 = 3528 bytes.
 */
package com.renvozo.library.audio;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the microphone (the audio library's recorder over AudioRecord): it delivers
 * buffers of the format asked for at the pace a real microphone would, each holding silence, on
 * its own thread, and reports start and stop on the main thread.
 */
public class AudioRecorder {
    private static final int BUFFER_MS = 20;
    private final int bufferSize;
    private final long bufferNanos;
    private final Callback<byte[]> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private volatile boolean running;
    private boolean paused;

    private AudioRecorder(int sampleRate, int channelConfig, int audioFormat, Callback<byte[]> callback) {
        int channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bytesPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        bufferSize = sampleRate * BUFFER_MS / 1000 * channels * bytesPerSample;
        bufferNanos = BUFFER_MS * 1000000L;
        this.callback = callback;
    }

    public static AudioRecorder create(int audioSource, int sampleRate, int channelConfig, int audioFormat,
                                       Callback<byte[]> callback) {
        return new AudioRecorder(sampleRate, channelConfig, audioFormat, callback);
    }

    /**
     * The stand-in starts at once, well within the timeout.
     */
    public void start(int timeoutMs) {
        running = true;
        mainHandler.post(callback::onStart);
        new Thread("AudioRecorder") {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long next = System.nanoTime();
                while (running) {
                    synchronized (pauseLock) {
                        while (paused && running) {
                            try {
                                pauseLock.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                            next = System.nanoTime();
                        }
                    }
                    next += bufferNanos;
                    long wait = next - System.nanoTime();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (running) {
                        callback.onData(buffer, buffer.length);
                    }
                }
            }
        }.start();
    }

    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    public void release() {
        if (!running) {
            return;
        }
        running = false;
        resume();
        mainHandler.post(callback::onStop);
    }

    public interface Callback<T> {
        void onData(T buffer, int length);

        void onStart();

        void onPermissionDenied();

        void onStop();

        void onInitError();

        void onReadError();
    }
}
