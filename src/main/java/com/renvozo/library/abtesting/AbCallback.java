/*
 * Callback pair for an A/B request: onError receives the failure, and onResult receives an
 * AbResult holding the status code and the raw response bytes.
 */
package com.renvozo.library.abtesting;

public interface AbCallback {

    void onError(Exception e);

    void onResult(AbResult result);

    class AbResult {
        int code;
        byte[] data;

        public AbResult(int statusCode, byte[] bytes) {
            this.code = statusCode;
            this.data = bytes;
        }

        int getCode() {
            return code;
        }

        byte[] getData() {
            return data;
        }
    }
}
