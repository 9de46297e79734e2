/*
 * String keys naming network, server, timeout and disk-write failure categories, held as static
 * fields so callers can report or compare failures by value.
 */
package com.renvozo.oxygen.framework.common.api.net;

public class NetErrorCodes {
    public static String errorGeneric = "error"; //通用网络错误
    public static String errorHttpProtocol = "error_http_protocol"; //http协议错误
    public static String errorNet = "error_net"; //通用网络错误
    public static String errorServer = "error_server";//服务器错误
    public static String errorTimeout = "error_timeout"; //请求超时错误
    public static String errorPicNotFound = "error_picNotFound";
    public static String errorUnwriteable = "error_unwriteable"; //磁盘不可写
    public static String errorIndexIllegal = "error_indexIllegal";
    public static String errorUnknown = "error_unknow"; //未知错误
}
