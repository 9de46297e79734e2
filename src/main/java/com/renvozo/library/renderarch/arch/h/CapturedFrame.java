package com.renvozo.library.renderarch.arch.h;

import java.util.Map;

/**
 * Data handed along with a captured frame.
 */
public class CapturedFrame {

    public static class Extra {
        /** Detection results of the frame, by detector tag; null when none was asked for. */
        public Map<String, Object> detectionResults;
    }
}
