package com.renvozo.core.mbccore;

/**
 * 该工程的R文件
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0c0045;
    }
}
