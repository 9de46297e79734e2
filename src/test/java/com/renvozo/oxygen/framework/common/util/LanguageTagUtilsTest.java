/*
 * Sets the JVM default locale to each language tag in turn and checks the material language key
 * that LanguageTagUtils.getLanguageCode derives from it. The default is global to the JVM, so it
 * is restored after the test.
 */
package com.renvozo.oxygen.framework.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LanguageTagUtilsTest {

    private final Locale original = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(original);
    }

    @Test
    public void localesMapToTheMaterialLanguageKeys() {
        // Traditional-script tags, zh-TW as well as zh-Hant-HK, give "tw"; zh-CN gives "zh".
        String[][] cases = {{"zh-CN", "zh"}, {"zh-TW", "tw"}, {"zh-Hant-HK", "tw"}, {"ja-JP", "jp"}, {"ko-KR", "kor"}, {"fr-FR", "fr"}};
        for (String[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag(c[0]));
            assertEquals(c[0], c[1], LanguageTagUtils.getLanguageCode());
        }
    }
}
