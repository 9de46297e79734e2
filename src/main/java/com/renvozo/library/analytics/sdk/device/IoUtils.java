/*
 * Closes a possibly null Closeable, ignoring any IOException the close throws.
 */
package com.renvozo.library.analytics.sdk.device;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
