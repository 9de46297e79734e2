/*
 * Logs each request and its response status with the elapsed time, and resumes registered
 * downloads. putSavePath registers a request by url. The next interception of that url resumes the
 * download with a Range header when the request carries the RFBP header and the stored record
 * shows bytes written.
 */
package com.renvozo.grace.http.utils.interceptor;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.utils.DownloadRecord;
import com.renvozo.grace.http.utils.HttpLogger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录请求与响应；下载请求有未完成的断点记录时，从已写入的位置续传（Range）。
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * Keyed by url, so a second registration for the same url replaces the first.
     */
    private final ConcurrentHashMap<String, HttpRequest> downloads = new ConcurrentHashMap<>();

    public void putSavePath(HttpRequest request, String savePath) {
        HttpLogger.INSTANCE.logMessage("download", request.getUrl() + " -> " + savePath);
        downloads.put(request.getUrl(), request);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Removal makes each registration serve one interception. A registration matches only when
        // getUrl equals okhttp's string form of the request url.
        HttpRequest download = downloads.remove(url);
        if (download != null && request.header("RFBP") != null) {
            DownloadRecord record = new DownloadRecord(download.getContext());
            JSONObject json = record.getRecord(url);
            record.close();
            // E.g. write 1024 gives "bytes=1024-", the rest of the file from byte 1024 on; a zero
            // or absent write sends the request unchanged.
            if (json != null && json.optLong("write", 0) > 0) {
                request = request.newBuilder().header("Range", "bytes=" + json.optLong("write") + "-").build();
            }
        }
        long start = System.currentTimeMillis();
        HttpLogger.INSTANCE.logMessage("-->", request.method() + " " + url);
        Response response = chain.proceed(request);
        HttpLogger.INSTANCE.logMessage("<--", response.code() + " " + url + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
