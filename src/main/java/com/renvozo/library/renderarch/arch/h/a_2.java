package com.renvozo.library.renderarch.arch.h;

import java.util.Map;

/**
 * Data handed along with a captured frame.
 */
public class a_2 {

    public static class a_3 {
        /** Detection results of the frame, by detector tag; null when none was asked for. */
        public Map<String, Object> a;
    }
}
