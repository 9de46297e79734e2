/*
 * Builds the binary body of the A/B request. It gathers the available identifiers into a JSON
 * object and encrypts it with the configured AES key. It then prefixes a header of request type 3,
 * total length, app key bytes and key version. Any failure is logged and the result is null.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteUtils;
import com.renvozo.library.analytics.TeemoCore;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.utils.DeviceUtils;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AbRequestBuilder {

    public static byte[] buildRequestBody() {
        try {
            SdkConfig config = SdkConfig.getInstance();

            Map<String, String> jsonMap = new HashMap<>();

            String gid = TeemoCore.getGid();
            if (!TextUtils.isEmpty(gid)) {
                jsonMap.put("gid", gid);
            }
            String mtAccount = DbHelper.getMeituAccount();
            if (!TextUtils.isEmpty(mtAccount)) {
                jsonMap.put("meitu_account", mtAccount);
            }
            // The IMEI is read from storage first; only when it is absent is it fetched from the
            // device, then stored for later calls.
            String imei = DbHelper.getString(config.getApplicationContext(),
                    StorageKeys.IMEI, null);
            if (TextUtils.isEmpty(imei)) {
                imei = DeviceUtils.DeviceIdUtil.getImei(config.getContext(), null);
                if (!TextUtils.isEmpty(imei)) {
                    DbHelper.putString(config.getApplicationContext(),
                            StorageKeys.IMEI, imei);
                }
            }

            if (!TextUtils.isEmpty(imei)) {
                jsonMap.put("imei", imei);
            }

            // Empty identifiers are left out, so the JSON may be an empty object.
            String body = new JSONObject(jsonMap).toString();
            ABTestingLogger.info("ABTestingRequest", body);

            byte[] keyBytes = ByteUtils.hexStringToBytes(config.getAesKey());
            byte[] data = body.getBytes("utf-8");
            byte[] encrypt = AesCipher.encrypt(data, keyBytes);

            // packageLen is the ciphertext length plus 14 fixed bytes for the header fields placed
            // before it; for example, a 48-byte ciphertext gives 62.
            int bodyLen = encrypt.length;
            // 包协议版本 + 报文长度 + 固定包体 = 共多少byte长度
            int packageLen = bodyLen + 14;

            byte[] requestType = new byte[] {3};
            byte[] packageLenBytes = ByteUtils.intToBytes(packageLen, true);
            byte[] appId = ByteUtils.hexStringToBytes(config.getAppKey());
            byte[] version = new byte[] {(byte) config.getAppKeyVersion()};

            // The fields are joined in this fixed order: type, length, app key, key version, then
            // ciphertext.
            return ByteUtils.concat(requestType, packageLenBytes, appId, version, encrypt);
        } catch (Exception e) {
            ABTestingLogger.error("ABTestingRequest", e.toString());
        }
        return null;
    }
}
