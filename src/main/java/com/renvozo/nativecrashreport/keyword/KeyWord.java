/*
 * Holds the default keywords as one public array of strings.
 */
package com.renvozo.nativecrashreport.keyword;

/**
 * 默认关键字：调用栈中出现这些文字的 native 崩溃才上报
 */
public class KeyWord {
    public static final String[] KEY_WORD = {"renvozo"};
}
