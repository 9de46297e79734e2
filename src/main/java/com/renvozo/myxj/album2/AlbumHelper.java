/*
 * Static helpers for the album picker: a default selection spec, and a check of a picked file that
 * returns a localized error message, or null when the file is acceptable.
 */
package com.renvozo.myxj.album2;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.myxj.album2.model.SelectionSpecBuilder;

public final class AlbumHelper {

    /**
     * Builds a spec with capture turned off and a limit of one selectable item.
     */
    public static SelectionSpec createDefaultSpec() {
        return new SelectionSpecBuilder().setCapture(false)
                .setMediaType(3)
                .setMaxSelectable(1)
                .build();
    }

    /**
     * Videos must exist and run from 5000 ms up to but not including 61000 ms: 60999 passes, 61000
     * gets the too-long text and 4999 the too-short one, and the duration is only checked once the
     * file is found. Images only need to pass isSupportedImage.
     */
    public static String validateMedia(String path, boolean isVideo, long duration) {
        if (isVideo) {
            if (!isExistingFile(path)) {
                return ResourceUtils.getString(R.string.album2_file_error_tip);
            }
            long maxDuration = 61 * 1000;
            long minDuration = 5 * 1000;
            if (duration >= maxDuration) {
                return String.format(ResourceUtils.getString(R.string.album2_video_duration_tips), 1);
            }
            if (duration < minDuration) {
                return String.format(ResourceUtils.getString(R.string.album2_video_duration_short_tips), 5);
            }
        } else {
            if (!isSupportedImage(path)) {
                return ResourceUtils.getString(R.string.album2_file_error_tip);
            }
        }
        return null;
    }

    public static boolean isSupportedImage(String path) {
        if (!FileUtils.isFileExists(path)) {
            return false;
        }
        if (!BitmapUtils.isValidImage(path)) {
            return false;
        }
        return true;
    }

    public static boolean isExistingFile(String path) {
        if (!FileUtils.isFileExists(path)) {
            return false;
        }
        return true;
    }

}
