/*
 * Parses a binary A/B response in its constructor. The first four bytes give the total package
 * length and the next two give a status code. Status 1 means the rest is AES-encrypted data, which
 * is decrypted with the configured key into data; other statuses are logged with a message.
 * getData stays null whenever parsing, the length check or decryption fails.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteUtils;
import com.renvozo.library.analytics.sdk.content.SdkConfig;

class AbResponse {
    private int packageLen;
    private int statusCode;
    private String data;

    AbResponse(byte[] content) {
        // Fewer than six bytes cannot hold the header, so the fields stay zero and data stays
        // null.
        if (content == null || content.length < 6) {
            ABTestingLogger.error("ABTestingResponse", "ABTesting response is illegal");
            return;
        }

        byte[] bytes1 = new byte[] {content[0], content[1], content[2], content[3]};
        byte[] bytes2 = new byte[] {content[4], content[5]};
        packageLen = ByteUtils.bytesToInt(bytes1, true);
        statusCode = ByteUtils.bytesToInt(bytes2, true);

        // The hex dump and header values are logged only when the manager reports itself enabled.
        if (ABTestingManager.isEnabled()) {
            String hex = ByteUtils.bytesToHexString(content, true);
            ABTestingLogger.info("ABTestingResponse", hex);
            ABTestingLogger.info("ABTestingResponse",
                    "packageLen=" + packageLen + ", statusCode=" + statusCode);
        }

        String errorInfo = "";
        if (statusCode == 1) {
            // The payload is everything after the six header bytes; for example, packageLen 38
            // gives 32 bytes of ciphertext. The declared length must equal the received length,
            // otherwise the payload is dropped.
            int dataLen = packageLen - 4 - 2;
            if (packageLen != content.length) {
                ABTestingLogger.info("ABTestingResponse", "ABTesting data is null");
                return;
            }

            byte[] realData = new byte[dataLen];
            System.arraycopy(content, 6, realData, 0, dataLen);
            try {
                String keyHex = SdkConfig.getInstance().getAesKey();
                byte[] keyBytes = ByteUtils.hexStringToBytes(keyHex);
                this.data = AesCipher.decrypt(realData, keyBytes);
            } catch (Exception e) {
                errorInfo = e.toString();
            }

        } else {
            String message = "";
            // Known error statuses get a readable message; unknown ones are logged with an empty
            // message.
            switch (statusCode) {
                case 200:
                    message = "协议解析错误";
                    break;
                case 201:
                    message = "上报协议版本号不正常";
                    break;
                case 202:
                    message = "上报AES秘钥版本号错误";
                    break;
                case 203:
                    message = "上报数据body解析失败";
                    break;
                case 100:
                    message = "服务器内部错误";
                    break;
                default:
                    break;
            }
            errorInfo = "status error:" + statusCode + " message:" + message;

        }

        if (!TextUtils.isEmpty(errorInfo)) {
            ABTestingLogger.error("ABTestingResponse", errorInfo);
        }
    }

    public String getData() {
        return data;
    }
}
