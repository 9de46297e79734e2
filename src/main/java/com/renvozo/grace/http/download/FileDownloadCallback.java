/*
 * Streams a successful HTTP response into a local file and can resume an earlier download of the
 * same URL. onResponse checks the status and derives the full file size from the headers. It then
 * looks up a per-URL DownloadRecord entry that holds the expected size and the bytes already
 * written, seeks the file to that offset and appends the body chunk by chunk, updating the record
 * after each chunk. Subclasses receive onStart, then onProgress per chunk, then onFinish, or
 * onError on failure. A record whose written count reaches the file size is removed.
 */
package com.renvozo.grace.http.download;

import android.text.TextUtils;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;
import com.renvozo.grace.http.callback.HttpCallback;
import com.renvozo.grace.http.utils.DownloadRecord;
import com.renvozo.grace.http.utils.HttpFileUtils;
import com.renvozo.grace.http.utils.HttpLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Response;
import okio.BufferedSource;

import org.json.JSONObject;

/**
 * 文件下载回调
 */

@SuppressWarnings("all")
public abstract class FileDownloadCallback extends HttpCallback {
    private static final String TAG = "";

    private String fileSavePath = "";

    /**
     * Each read fills at most 256 * 1024 = 262144 bytes, which also sets how often the record is
     * updated and progress is reported.
     */
    private int bufferSize = 256 * 1024;

    public FileDownloadCallback(String fileSavePath) {
        this.fileSavePath = fileSavePath;

        HttpLogger.INSTANCE.logMessage(TAG, "fileSavePath: " + fileSavePath);
    }

    /**
     * Returns the full file size, or -1 when the headers don't give it.
     */
    private long getContentLength(Response response) {
        //若存在 Range头，则说明来自续传时请求，此时 Content-Length 为从 Range开始的Bytes大小
        //因此改用 Content-Range 头来获取 httpFileSize
        String value;

        // Without a Range header, Content-Length is the whole file. With one, the total follows
        // the slash in Content-Range, e.g. 'bytes 500-999/1000' gives 1000, parsed with
        // Long.valueOf.
        if (response.request().header("Range") == null) {
            value = response.header("Content-Length");
            if (value == null) return -1;

        } else {
            value = response.header("Content-Range");

            if (value != null && value.contains("/")) {
                value = value.substring(value.indexOf("/") + 1, value.length());
            } else {
                return -1;//说明文件服务器不支持 Range
            }
        }

        return Long.valueOf(value);
    }

    //关闭资源
    private void closeResponse(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
            }
        }
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public abstract void onStart(long httpFileSize, long httpContentLength);
    public abstract void onProgress(long httpFileSize, long httpContentLength, long receivingSize);
    public abstract void onError(HttpRequest request, int statusCode, Exception e);
    public abstract void onFinish(long httpFileSize, long httpContentLength, long receivedSize);

    @Override
    public final void onFailure(HttpRequest request, Exception e) {
        onError(getRequest(), -1, e);
    }

    @Override
    public final void onResponse(HttpResponse httpResponse) {
        Response response = httpResponse.getResponse();
        
        // A non-2xx response closes the body and reports its status code without touching the
        // record or the file.
        if (!response.isSuccessful()) {
            closeResponse(response);

            onError(getRequest(), response.code(), new Exception("statusCode is : " + response.code()));
            return;
        }

        final long httpFileSize = getContentLength(response);
        // For a Range request this is only the remaining bytes, e.g. 500 for bytes 500-999 of a
        // 1000-byte file.
        final long httpContentLength = response.body().contentLength();

        HttpLogger.INSTANCE.logMessage(TAG, "[httpFileSize/httpContentLength][" + httpFileSize + "/" + httpContentLength + "]");

        DownloadRecord record = new DownloadRecord(getRequest().getContext());

        long recordOfWrite = 0;

        JSONObject recordJSON = record.getRecord(httpResponse.getUrl());

        if (recordJSON == null) {
            // On the first download of this URL, the record starts at 0 written bytes.
            record.insertRecord(httpResponse.getUrl(), httpFileSize, 0);
        } else {
            long recordOfFileSize = recordJSON.optLong("filesize", 0);
            recordOfWrite = recordJSON.optLong("write", 0);

            HttpLogger.INSTANCE.logMessage(TAG, "[recordOfFileSize/recordOfWrite][" + recordOfFileSize + "/" + recordOfWrite + "]");

            //判断是否需要抛错（断点续传判断失败）
            String exceptionTip = "";
            // Resuming is refused when the stored write count exceeds the stored size, when the
            // size changed on the server, or when either size is unknown. A non-empty tip drops
            // the record and reports an error.
            if (recordOfWrite > recordOfFileSize) {
                exceptionTip = "";
            } else if (recordOfFileSize != httpFileSize) {
                exceptionTip = "";
            } else if (recordOfFileSize < 0) {
                exceptionTip = "";
            } else if (httpFileSize < 0) {
                exceptionTip = "";
            }
            if (!TextUtils.isEmpty(exceptionTip)) {
                record.removeRecord(httpResponse.getUrl());
                record.close();

                closeResponse(response);

                onError(getRequest(), response.code(), new Exception("FileCallBackException[" + exceptionTip + "][httpFileSize/httpContentLength/recordOfFileSize/recordOfWrite][" + httpFileSize + "/" + httpContentLength + "/" + recordOfFileSize + "/" + recordOfWrite + "]"));
                return;
            }
        }

        //为 false 时最后不回调 onFinish
        boolean callOnFinish = true;

        //执行到下面则说明：
        //1.要么 已有该Url的下载记录，且之前下载的参数符合继续下载的条件
        //2.要么 无下载记录，也就是之前未下载过

        RandomAccessFile randomFile = null;
        long tempReceivedSize = 0;//当前已下载的大小（start->end）
        long receivedSize;//在断点续传时 receivedSize = 之前已下载的大小（0->start） + 当前已下载的大小（start->end）
        BufferedSource is = null;
        int readLen;
        byte[] buffer = new byte[getBufferSize()];
        try {
            // A download that starts from the beginning replaces an older file at the path.
            if (recordOfWrite == 0 && HttpFileUtils.exists(getFileSavePath())) {
                HttpFileUtils.delete(getFileSavePath());
            }
            File localFile = new File(getFileSavePath());

            randomFile = new RandomAccessFile(localFile, "rw");

            //跳过已经下载好的部分
            randomFile.seek(recordOfWrite);
            HttpLogger.INSTANCE.logMessage(TAG, "RandomAccessFile Seek to :" + recordOfWrite);

            onStart(httpFileSize, httpContentLength);

            is = response.body().source();

            // BufferedSource.read returns -1 at the end of the stream, which ends the loop.
            while ((readLen = is.read(buffer)) > 0) {

                randomFile.write(buffer, 0, readLen);//保存到文件
                tempReceivedSize += readLen;
                // The record stores the absolute position, e.g. 1000 resumed plus 262144 read
                // gives 263144, so a later attempt seeks there.
                receivedSize = tempReceivedSize + recordOfWrite;

                //断点续传
                record.updateRecord(httpResponse.getUrl(), httpFileSize, receivedSize);

                // Progress and onFinish receive only this session's bytes, not the absolute
                // position.
                onProgress(httpFileSize, httpContentLength, tempReceivedSize);//更新进度
            }
        } catch (FileNotFoundException e) {
            // A failed open or read suppresses onFinish, while the record keeps the last written
            // position for a later resume.
            callOnFinish = false;
            onError(getRequest(), response.code(), e);
        } catch (IOException e) {
            callOnFinish = false;
            onError(getRequest(), response.code(), e);
        } finally {
            // Cleanup runs on both success and failure, and the response and file are closed
            // before the record is checked.
            closeResponse(response);

            try {
                if (randomFile != null)
                    randomFile.close();
            } catch (IOException e) {
                onError(getRequest(), response.code(), e);
                callOnFinish = false;
            }

            JSONObject recordTmp = record.getRecord(httpResponse.getUrl());

            // The defaults -1 and -2 differ, so a record missing either key is never treated as
            // complete.
            if (recordTmp != null && recordTmp.optLong("filesize", -1) == recordTmp.optLong("write", -2)) {
                HttpLogger.INSTANCE.logMessage(TAG, "File Download Finish : " + httpResponse.getUrl());
                record.removeRecord(httpResponse.getUrl());
            }

            record.close();

            // onFinish fires only when no IOException occurred while reading or closing.
            if (callOnFinish) {
                onFinish(httpFileSize, httpContentLength, tempReceivedSize);
            }
        }
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
