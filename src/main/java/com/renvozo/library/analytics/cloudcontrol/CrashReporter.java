/*
 * Chains onto the process's existing default uncaught-exception handler. On a crash it builds a
 * provider URI carrying the process id, the exception message and the stack trace, passes it to a
 * delete call, and then hands the exception to the earlier handler. reportCrash is static, so
 * callers with a config can also report an exception directly.
 */
package com.renvozo.library.analytics.cloudcontrol;

import android.content.ContentResolver;
import android.net.Uri;

import com.renvozo.library.analytics.core.provider.ProviderUris;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.logging.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Whatever default handler existed when this object was built; when it is null, the crash is
     * only reported.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void reportCrash(SdkConfig config, Throwable ex) {
        // The current process id becomes the key query parameter.
        String id = String.valueOf(android.os.Process.myPid());
        String url = ProviderUris.getUri(config.getContext(), "crash");
        String msg = null;
        String details = null;
        if (ex != null) {
            ByteArrayOutputStream result = null;
            try {
                msg = ex.getMessage();
                result = new ByteArrayOutputStream();
                final PrintWriter printWriter = new PrintWriter(result, true);
                // The stack trace is printed into an in-memory buffer and turned into a string for
                // the detail parameter.
                ex.printStackTrace(printWriter);
                printWriter.flush();
                details = new String(result.toByteArray());
                printWriter.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (result != null) {
                        result.close();
                    }
                } catch (IOException ignoredE) {
                    // empty
                }
            }
        }

        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("key", id);
        // Summary and detail are added only together: an exception whose message is null sends
        // just the key, even though its stack trace was captured.
        if (msg != null && details != null) {
            builder.appendQueryParameter("summary", msg).appendQueryParameter("detail", details);
        }
        Uri uri = builder.build();

        try {
            ContentResolver contentResolver = config.getContext().getContentResolver();
            if (contentResolver != null) {
                // The report travels as the query of a delete call on the crash URI. Exceptions
                // here are caught so the earlier handler still runs.
                contentResolver.delete(uri, null, null);
            } else {
                DebugLog.warn("UncaughtExceptionHandler", "contentResolver is null, abort");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        SdkConfig config = SdkConfig.getInstance();
        // The report is skipped when no config instance exists, but the crash is still forwarded.
        if (config != null) {
            reportCrash(config, ex);
        }
        if (defaultHandler != null) {
            try {
                defaultHandler.uncaughtException(thread, ex);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
