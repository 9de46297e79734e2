package com.renvozo.makeup.tool;

import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

/**
 * Tools to Detector OpenGL Performance
 */
public class PerformanceDetector extends
        MteMakeup3XNativeBaseClass {

    static {
        // Loads the shared native library before the native method below is first called.
        MteMakeup3XNativeBaseClass.loadMakeup3XLibrary();
    }

    /**
     * Detector OpenGL Performance;
     *
     * @param detect_type   detection type, must be positive to run the native detection
     * @return the native detection result, or 0 if detect_type is not positive
     */
    public int DetectOpenGLPerformance(int detect_type) {
        if (detect_type > 0) {
            return nativeDetectOpenGLPerformance(detect_type);
        }
        return 0;
    }

    /**
     * Static native entry point; it receives detect_type unchanged and only when positive.
     */
    private static native int nativeDetectOpenGLPerformance(int descriptor);
}
