/*
 * Each method reads Locale.getDefault() on every call, so a change of system language takes effect
 * on the next call. getLanguageCode and getScriptLanguageTag share isTraditionalChinese to split
 * Chinese into two variants.
 */
package com.renvozo.oxygen.framework.common.util;

import java.util.Locale;

/**
 * 系统语言转为应用使用的语言编码。素材多语言数据以 en、zh、tw、jp、kor 为键，
 * 其他语言用系统语言编码（如 fr）。
 */
public class LanguageTagUtils {

    /**
     * 简体中文 zh，繁体中文（台湾、香港、澳门或 Hant 文字）tw，日语 jp，韩语 kor，其余为系统语言编码
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            // For example, zh_HK gives tw and zh_CN gives zh.
            return isTraditionalChinese(locale) ? "tw" : "zh";
        }
        if ("ja".equals(language)) {
            return "jp";
        }
        if ("ko".equals(language)) {
            return "kor";
        }
        return language;
    }

    /**
     * 系统语言编码，不含地区，如 zh、en
     */
    public static String getShortLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 带文字的语言标签：中文为 zh-Hans 或 zh-Hant，其余为系统语言编码
     */
    public static String getScriptLanguageTag() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            return isTraditionalChinese(locale) ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }

    private static boolean isTraditionalChinese(Locale locale) {
        String country = locale.getCountry();
        // Either a Hant script or a TW, HK or MO region counts, so zh-Hant with no region is also
        // treated as traditional.
        return "Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }
}
