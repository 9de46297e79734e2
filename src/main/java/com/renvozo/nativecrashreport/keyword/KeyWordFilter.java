/*
 * Finds keywords by walking a tree of nested maps keyed by Character, with isEnd "1" marking a
 * word end; the scan reports each match and resumes after it.
 */
package com.renvozo.nativecrashreport.keyword;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 在文字中查找关键字（KeyWordInit 建的字符树）
 */
public class KeyWordFilter {
    private final Map keyWordMap;

    public KeyWordFilter() {
        Map map = new KeyWordInit().initKeyWord();
        keyWordMap = map == null ? new HashMap() : map;
    }

    public void addKeyWord(String[] keyWords) {
        KeyWordInit.addKeyWord(keyWordMap, keyWords);
    }

    /**
     * @param matchType 1 取最短匹配，其它取最长匹配
     */
    public Set<String> getSensitiveWord(String text, int matchType) {
        Set<String> words = new HashSet<String>();
        for (int i = 0; i < text.length(); i++) {
            int length = checkWord(text, i, matchType);
            if (length > 0) {
                words.add(text.substring(i, i + length));
                // Skips past the match, so a word starting inside it is not reported: with ab and
                // bc as keywords, abc yields only ab.
                i += length - 1;
            }
        }
        return words;
    }

    private int checkWord(String text, int begin, int matchType) {
        Map node = keyWordMap;
        int matched = 0;
        for (int i = begin; i < text.length(); i++) {
            node = (Map) node.get(text.charAt(i));
            if (node == null) {
                break;
            }
            if ("1".equals(node.get("isEnd"))) {
                // Keeps the longest end seen so far, so with keywords ab and abc, text abx still
                // returns 2.
                matched = i - begin + 1;
                if (matchType == 1) {
                    break;
                }
            }
        }
        return matched;
    }
}
