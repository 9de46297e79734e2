/*
 * Chooses a VideoImporter for the running device: API 16 or newer gets HardwareVideoImporter, and
 * older devices get VideoFilterEdit.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.os.Build;

import com.renvozo.media.tools.utils.debug.Logger;

import java.security.InvalidParameterException;

public class VideoImporterFactory {

    public static VideoImporter createImporter(Context context) {
        // A null context is rejected up front because both importers need it, and VideoFilterEdit
        // calls getExternalCacheDir on it in its constructor.
        if (context == null) {
            throw new InvalidParameterException("Context must not be null");
        }
        VideoImporter result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = new HardwareVideoImporter(context);
            Logger.info("Using Android mediacodec version importer.");
        }
        // Reached only below API 16, since the branch above always assigns an importer.
        if (result == null) {
            result = new VideoFilterEdit(context);
            Logger.info("Using VideoFilterEdit Version Importer.");
        }
        return result;
    }
}
