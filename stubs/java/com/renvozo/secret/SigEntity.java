package com.renvozo.secret;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's request signer (a native library with its own key). It holds no real
 * key: sig is the MD5 of the path, the parameter values, the app's key and the time.
 */
public class SigEntity {
    public String sig;
    public String sigTime;
    public String sigVersion;

    public static SigEntity generatorSig(String path, String[] params, String key, Context context) {
        SigEntity entity = new SigEntity();
        entity.sigTime = Long.toString(System.currentTimeMillis());
        entity.sigVersion = "1";
        StringBuilder text = new StringBuilder(path);
        for (String param : params) {
            text.append(param);
        }
        text.append(key).append(entity.sigTime);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            entity.sig = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return entity;
    }
}
