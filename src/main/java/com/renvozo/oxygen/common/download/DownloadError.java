/*
 * Carries a numeric code and a message for a failed download; only the code has a getter.
 */
package com.renvozo.oxygen.common.download;

public class DownloadError {

    private int code = 0;
    private String message = "";

    public DownloadError(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public int getCode() {
        return this.code;
    }
}
