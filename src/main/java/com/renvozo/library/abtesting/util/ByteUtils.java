/*
 * Static helpers that convert between ints, byte arrays and hex strings, and that join byte
 * arrays. Each method stands alone and keeps no state.
 */
package com.renvozo.library.abtesting.util;

import android.text.TextUtils;

public class ByteUtils {
    /**
     * @param b                字节数组
     * @param convertBigEndian 如果true则代表b中的字节是大端字节序，false则代表小端
     * @return int
     */
    public static int bytesToInt(byte[] b, boolean convertBigEndian) {
        // The big-endian path shifts the running value left one byte for each input byte, so
        // {0x01, 0x02} gives 0x0102 = 258. With more than four bytes, the earliest bytes are
        // pushed out of the int.
        if (convertBigEndian) {
            int val = 0;
            for (byte aB : b) {
                val <<= 8;
                // Masking with 0xff stops sign extension; without it, byte -1 would OR in
                // 0xFFFFFFFF.
                val |= aB & 0xff;
            }
            return val;
        }
        int val = 0;
        for (int i = 0; i < b.length; i++) {
            // In the little-endian path, byte i lands at bit 8*i, so {0x01, 0x02} gives 0x0201 =
            // 513.
            val += (b[i] & 0xff) << (i * 8);
        }
        return val;
    }

    /**
     * @param val              整数
     * @param convertBigEndian 如果true则把val转为大端字节序，false则转为小端
     * @return byte[]
     */
    public static byte[] intToBytes(int val, boolean convertBigEndian) {
        // The result always has four bytes. The loop index i walks from the least significant
        // byte, and in big-endian mode each byte is written from the end. So 258 gives {0, 0, 1,
        // 2} big-endian and {2, 1, 0, 0} little-endian.
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            int index = convertBigEndian ? 3 - i : i;
            bytes[index] = (byte) ((val >> (i * 8)) & 0xFF);
        }
        return bytes;
    }

    /**
     * 将hex字符串转换为byte数组
     *
     * @param hexString 十六进制字符串
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        int len = hexString.length();
        // An empty string or one of odd length returns null instead of a partial array.
        if (TextUtils.isEmpty(hexString) || len % 2 != 0) {
            return null;
        }

        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters forms one byte, with the first character as the high nibble:
            // "1f" gives 0x10 + 0x0f = 31.
            int hight = Character.digit(hexString.charAt(i), 16) << 4;
            int low = Character.digit(hexString.charAt(i + 1), 16);
            bytes[i / 2] = (byte) (hight + low);
        }
        return bytes;
    }

    public static byte[] concat(byte[]... bytesList) {
        int sumLen = 0;
        // Null entries are skipped in both passes, so concat(a, null, b) equals concat(a, b). The
        // first pass sizes the result exactly.
        for (byte[] bytes : bytesList) {
            if (bytes == null) {
                continue;
            }
            sumLen += bytes.length;
        }
        byte[] results = new byte[sumLen];
        int startIndex = 0;
        for (byte[] bytes : bytesList) {
            if (bytes == null) {
                continue;
            }
            //注意，系统提供了一个System.arraycopy方法，可以把byte数据从一个byte数组复制到另外一个byte数组中。
            System.arraycopy(bytes, 0, results, startIndex, bytes.length);
            startIndex += bytes.length;
        }
        return results;
    }

    public static String bytesToHexString(byte[] bytes, boolean hasPrefix) {
        String result = null;
        // Null or empty input returns null, not an empty string.
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking gives an unsigned value from 0 to 255. Integer.toHexString drops leading
                // zeros, so a one-digit result is padded with '0': 0x0a becomes "0a", or "0x0a "
                // with the prefix.
                String hex = Integer.toHexString(aByte & 0xFF);
                if (hasPrefix) {
                    sb.append("0x");
                }
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
                if (hasPrefix) {
                    sb.append(" ");
                }
            }
            return sb.toString();
        }
        return result;
    }
}
