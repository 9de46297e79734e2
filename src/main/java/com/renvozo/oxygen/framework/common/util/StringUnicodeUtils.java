/*
 * Converts strings to and from backslash-u escapes and escapes characters that XML does not allow.
 * escapeUnicode writes every UTF-16 unit as four lowercase hex digits. unescapeUnicode finds each
 * marker and turns the next four hex digits back into a char. escapeInvalidXml keeps valid
 * characters and escapes the rest through escapeUnicode.
 */
package com.renvozo.oxygen.framework.common.util;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

public class StringUnicodeUtils {

    /**
     * 将字符串内的每个字符转为Unicode编码字符串。
     *
     * @param input 待解析的字符串
     * @return 转为Unicode编码后的字符串
     */
    public static String escapeUnicode(String input) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            b.append("\\u");
            b.append(String.format("%04x", (int) input.charAt(i)));
        }
        return b.toString();
    }

    /**
     * Surrogate units (0xD800 to 0xDFFF) fall in none of these ranges, so escapeInvalidXml escapes
     * both halves of a supplementary character.
     */
    public static boolean isValidXmlChar(char c) {
        return (
                c == 0x09 ||
                        c == 0x0a ||
                        c == 0x0d ||

                        c >= 0x20 && c <= 0xd7ff ||

                        c >= 0xe000 && c <= 0xfffd ||

                        c >= 0x10000 && c <= 0x10ffff

        );
    }

    /**
     * 将Unicode编码的字符串解码。与escapeUnicode()方法是一对逆方法。
     *
     * @param input 待解码的字符串
     */
    public static String unescapeUnicode(String input) {
        //当输入空串时
        if (TextUtils.isEmpty(input)) return "";

        StringBuffer resultBuffer = new StringBuffer();
        int startIndex = 0;
        int encodeIndex = input.indexOf("\\u", startIndex);
        //当输入无编码字符串时
        if (encodeIndex == -1) return input;

        try {
            while (encodeIndex != -1) {
                resultBuffer.append(input.substring(startIndex, encodeIndex));
                encodeIndex += 2; // pos of first 16 bits
                startIndex = encodeIndex + 4; // end of 16 bits
                final char letter = (char) Integer.parseInt(input.substring(encodeIndex, startIndex), 16);
                resultBuffer.append(Character.valueOf(letter));

                encodeIndex = input.indexOf("\\u", startIndex);
            }
            encodeIndex = input.lastIndexOf("\\u") + 6;
            //追加最后一个编码字符之后的剩余内容
            if (encodeIndex < input.length()) {
                resultBuffer.append(input.substring(encodeIndex, input.length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.w("StringEscapeUtils", "反解析Unicode编码字符串时出现异常");
        }
        return resultBuffer.toString();

    }

    /**
     * 将字符串中的xml非法字符转为Unicode编码字符串，合法字符保持不变。
     *
     * @param input 待处理的字符串
     * @return 非法字符转义后的字符串
     */
    public static String escapeInvalidXml(String input) {
        StringBuffer output = new StringBuffer();
        for (int index = 0; index < input.length(); index++) {
            char current = input.charAt(index);
            if (isValidXmlChar(current)) {
                output.append(current);
            } else {
                output.append(escapeUnicode("" + current));
            }
        }
        return output.toString();
    }


}
