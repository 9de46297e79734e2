package com.renvozo.library.analytics.sdk.content;

/**
 * 测试配置文件 AnalyticsConfig.xml 所在目录；该文件存在时 xmlConfigEnabled 为 true。
 */
public class PathConfig {
    public static volatile boolean xmlConfigEnabled;

    public static class DirHolder {
        public static volatile String dir;
    }
}
