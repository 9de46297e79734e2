/*
 * Always returns the constant content; nothing here reads config or the response.
 */
package com.renvozo.oxygen.framework.common.util;

/**
 * 升级检查响应中，"update" 对象里存放升级信息（JSON字符串）的键。键是本构建的数据，
 * 升级服务的响应使用同一个键。
 */
public class JsonKeyProvider {

    private static final String CONTENT_KEY = "content";

    public static String getContentKey() {
        return CONTENT_KEY;
    }
}
