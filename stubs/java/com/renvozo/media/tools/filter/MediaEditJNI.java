/*
 * Filters live in a static map keyed by handles that count up from 1. Every call looks its handle
 * up there, so a handle not made by new_MediaFilter gives null and then a NullPointerException.
 * readBoxes walks the boxes and descends into moov and trak. A size of 1 means a 64-bit size
 * follows, and a size of 0 runs to the end. A tkhd with a size sets the video fields, a later one
 * overwrites them, and one without a size counts as audio. Matrix values a=0, b=0x10000 give atan2
 * 90 degrees. With a timescale of 1000, a duration of 5000 gives 5000 ms, and a 2,000,000-byte
 * file then gives 2,000,000*8*1000/5000 = 3,200,000 bits per second.
 */
package com.renvozo.media.tools.filter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the media tools' native filter (libmmtools' MediaFilter). Opening reads an MP4
 * file's boxes: the movie header (duration) and each track header (video size and rotation from a
 * track with a size, stream durations), and the file's size for the bit rate.
 */
public class MediaEditJNI {
    private static final Map<Long, Media> FILTERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private static class Media {
        boolean opened;
        long timescale = 1000;
        long duration;
        long videoDuration;
        long audioDuration;
        int width;
        int height;
        int rotation;
        long fileSize;
    }

    public static long new_MediaFilter() {
        long handle = NEXT_HANDLE.getAndIncrement();
        FILTERS.put(handle, new Media());
        return handle;
    }

    public static void delete_MediaFilter(long handle) {
        FILTERS.remove(handle);
    }

    public static int MediaFilter_init(long handle, MediaFilter filter) {
        FILTERS.put(handle, new Media());
        return 0;
    }

    /**
     * A file without a movie header or a video track is not opened.
     */
    public static boolean MediaFilter_open(long handle, MediaFilter filter, String path, long callback) {
        Media media = FILTERS.get(handle);
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            media.fileSize = file.length();
            readBoxes(file, 0, media.fileSize, media);
        } catch (IOException e) {
            return false;
        }
        media.opened = media.duration > 0 && media.width > 0 && media.height > 0;
        return media.opened;
    }

    private static void readBoxes(RandomAccessFile file, long start, long end, Media media) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            file.seek(position);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = readType(file);
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return;
            }
            long body = position + header;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(file, body, position + size, media);
            } else if (type.equals("mvhd")) {
                file.seek(body);
                boolean v1 = file.readInt() >>> 24 == 1;
                file.skipBytes(v1 ? 16 : 8);
                media.timescale = file.readInt() & 0xFFFFFFFFL;
                media.duration = v1 ? file.readLong() : file.readInt() & 0xFFFFFFFFL;
            } else if (type.equals("tkhd")) {
                readTrackHeader(file, body, media);
            }
            position += size;
        }
    }

    private static void readTrackHeader(RandomAccessFile file, long body, Media media) throws IOException {
        file.seek(body);
        boolean v1 = file.readInt() >>> 24 == 1;
        file.skipBytes(v1 ? 24 : 16);
        long duration = v1 ? file.readLong() : file.readInt() & 0xFFFFFFFFL;
        file.skipBytes(16);
        int a = file.readInt();
        int b = file.readInt();
        file.skipBytes(28);
        int width = file.readInt() >>> 16;
        int height = file.readInt() >>> 16;
        if (width > 0 && height > 0) {
            media.width = width;
            media.height = height;
            media.videoDuration = duration;
            media.rotation = ((int) Math.round(Math.toDegrees(Math.atan2(b, a))) + 360) % 360;
        } else {
            media.audioDuration = duration;
        }
    }

    private static String readType(RandomAccessFile file) throws IOException {
        byte[] type = new byte[4];
        file.readFully(type);
        return new String(type, "ISO-8859-1");
    }

    private static boolean rotated(Media media) {
        return media.rotation == 90 || media.rotation == 270;
    }

    private static long toMs(Media media, long duration) {
        return media.timescale == 0 ? 0 : duration * 1000 / media.timescale;
    }

    public static void MediaFilter_close(long handle, MediaFilter filter) {
        FILTERS.get(handle).opened = false;
    }

    public static int MediaFilter_getMeidaShowHight(long handle, MediaFilter filter) {
        Media media = FILTERS.get(handle);
        return rotated(media) ? media.width : media.height;
    }

    public static int MediaFilter_getMediaShowWidth(long handle, MediaFilter filter) {
        Media media = FILTERS.get(handle);
        return rotated(media) ? media.height : media.width;
    }

    public static int MediaFilter_getMediaRealHight(long handle, MediaFilter filter) {
        return FILTERS.get(handle).height;
    }

    public static int MediaFilter_getMediaRealWidth(long handle, MediaFilter filter) {
        return FILTERS.get(handle).width;
    }

    /**
     * In seconds.
     */
    public static double MediaFilter_getMediaDuration(long handle, MediaFilter filter) {
        Media media = FILTERS.get(handle);
        return toMs(media, media.duration) / 1000.0;
    }

    /**
     * The boxes read hold no frame count.
     */
    public static float MediaFilter_getAverFrameRate(long handle, MediaFilter filter) {
        return 0;
    }

    public static int MediaFilter_getMediaRotate(long handle, MediaFilter filter) {
        return FILTERS.get(handle).rotation;
    }

    /**
     * The whole file's bits over its duration.
     */
    public static long MediaFilter_getMediaVideoRate(long handle, MediaFilter filter) {
        Media media = FILTERS.get(handle);
        long ms = toMs(media, media.duration);
        return ms == 0 ? 0 : media.fileSize * 8 * 1000 / ms;
    }

    public static long MediaFilter_getMediaAudioRate(long handle, MediaFilter filter) {
        return 0;
    }

    public static int MediaFilter_getVideoStreamDuration(long handle, MediaFilter filter) {
        Media media = FILTERS.get(handle);
        return (int) toMs(media, media.videoDuration);
    }

    public static int MediaFilter_getAudioStreamDuration(long handle, MediaFilter filter) {
        Media media = FILTERS.get(handle);
        return (int) toMs(media, media.audioDuration);
    }
}
