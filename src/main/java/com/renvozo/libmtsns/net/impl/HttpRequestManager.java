/*
 * Runs form-encoded or multipart HTTP requests through the grace HttpManager and reports each
 * one's start, upload progress, result or error to a RequestListener. doRequest handles a batch of
 * RequestParams one after another on the calling thread; send calls it directly, and sendAsync
 * queues it on a fixed thread pool. Each in-flight request is recorded as a RequestTask in the
 * static tasks list. cancelTasks removes matching tasks from that list and cancels their
 * HttpRequest. doRequest reports an error only for a task that is still in the list, so a
 * cancelled request fails without an onError callback.
 */
package com.renvozo.libmtsns.net.impl;

import android.text.TextUtils;

import com.renvozo.grace.http.HttpConfig;
import com.renvozo.grace.http.HttpManager;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;
import com.renvozo.grace.http.callback.progress.ProgressRequestBody;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.net.model.RequestParams;
import com.renvozo.libmtsns.net.model.RequestTask;
import com.renvozo.libmtsns.net.api.NetService;
import com.renvozo.libmtsns.net.api.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpRequestManager implements NetService {
    private static volatile HttpRequestManager instance;
    /**
     * In-flight requests, shared by every caller. Every add, remove and iteration is done while
     * holding this list's monitor.
     */
    static ArrayList<RequestTask> tasks = new ArrayList<RequestTask>();
    private HttpManager client = new HttpManager();

    /**
     * Sets timeouts of 60 s for reads and 20 s for connects, and sizes the async pool to the
     * processor count, with at least one thread.
     */
    private HttpRequestManager() {
        HttpConfig config = new HttpConfig();
        config.setReadTimeout(60000L);
        config.setConnectTimeout(20000L);

        client.setConfig(config);

        int cpuNums = Runtime.getRuntime().availableProcessors();
        SNSLog.log("cpuNums:" + cpuNums);
        executor = Executors.newFixedThreadPool(Math.max(cpuNums, 1));

    }

    /**
     * If any value in the map is a File, the body is multipart: Files are added as file parts,
     * Strings as form fields, and values of any other type are left out. Otherwise every non-null
     * value is sent as a form field through toString. Null values are always skipped.
     */
    private HttpRequest fillRequestBody(HttpRequest request, RequestParams requestParams, RequestListener requestListener) {
        if (requestParams.params != null) {
            if (hasFileParam(requestParams.params)) {
                Set<String> keys = requestParams.params.keySet();
                for (Iterator it = keys.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    Object value = requestParams.params.get(key);
                    if (value != null) {
                        if (value instanceof File) {
                            request.putFile(key, (File) value);
                        } else if (value instanceof String) {
                            request.putFormField(key, (String) value);
                        }
                    }
                }
            } else {
                HashMap<String, Object> params = requestParams.params;
                if (params != null) {
                    Set<String> keys = params.keySet();
                    for (Iterator it = keys.iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        if (params.get(key) != null) {
                            request.putFormField(key, params.get(key).toString());
                        }
                    }
                }
            }
        }
        return request;
    }

    /**
     * Never throws. If the client throws, code stays 0 and body stays "", so doRequest treats the
     * exception as a failed request and passes it to onError.
     */
    private HttpResult execute(HttpRequest request) {
        HttpResult result = new HttpResult();
        try {
            HttpResponse response = client.execute(request);
            result.code = response.getCode();
            result.body = response.getBodyString();
        } catch (Exception e) {
            result.error = e;
            SNSLog.d(e.toString());
        }
        return result;
    }

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    private boolean hasFileParam(HashMap<String, Object> map) {
        Set<String> keys = map.keySet();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            if (map.get(key) instanceof File) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the params in order on the current thread. An entry with an empty URL is skipped. Both
     * a failed request and onResponse returning false end the whole batch early, and in either
     * case onFinish is not called. onFinish is called only after every entry has run through.
     */
    private void doRequest(final RequestListener listener, RequestParams... requestParams) {
        int count = requestParams.length;
        if (count <= 0) {
            SNSLog.d("Http Params error!");
            return;
        }

        for (int index = 0; index < count; ++index) {
            final RequestParams param = requestParams[index];
            // A missing URL skips only this entry and does not end the batch.
            if (TextUtils.isEmpty(param.url)) {
                SNSLog.d("request url is empty!");
                continue;
            }
            SNSLog.log("request url=" + param.url);
            final long startTime = System.currentTimeMillis();
            final HttpRequest request = new HttpRequest();
            request.setUrl(param.url);
            // Progress is wired up and a body is filled only when there are params, so a request
            // without params has neither a body nor progress callbacks.
            if (param.params != null) {
                final int i = index;
                request.setProgressListener(new ProgressRequestBody.ProgressListener() {
                    int lastProgress = -1;

                    @Override
                    public void onProgress(long current, long total) {
                        int percent = (int) (current * 100.0 / total);
                        // Maps this entry's percent into the range of the whole batch. For
                        // example, with count 2, index 1 and percent 50, the result is 50 + 25 =
                        // 75.
                        int progress = (int) (1.0 / count * i * 100 + 1.0 / count * percent);
                        // lastProgress starts at -1, so the first value is always reported, and
                        // after that a callback is sent only when the integer percent changes.
                        if (progress != lastProgress) {
                            if (listener != null) {
                                listener.onProgress(param.url, startTime, progress);
                            }
                            lastProgress = progress;
                        }
                    }
                });
                fillRequestBody(request, param, listener);
            }
            // The request's start time doubles as the task's id, and listener callbacks use it as
            // a key together with the URL.
            RequestTask task = new RequestTask(startTime, param.url, request);
            if (tasks == null) {
                tasks = new ArrayList<RequestTask>();
            }
            // onStart is called inside the lock, so a concurrent cancelTasks cannot remove this
            // task before the listener has seen it start.
            synchronized (tasks) {
                tasks.add(task);
                if (listener != null) {
                    listener.onStart(param.url, startTime);
                }
            }

            HttpResult result = execute(request);
            // A request counts as failed only when the code is not 200 and the body is empty. A
            // non-200 response that has a body goes to onResponse.
            if (result.code != 200 && TextUtils.isEmpty(result.body)) {
                if (tasks != null) {
                    synchronized (tasks) {
                        // If cancelTasks has already removed the task, the failure is not
                        // reported.
                        if (tasks.contains(task)) {
                            SNSLog.log("httpTasks.contains(task)");
                            tasks.remove(task);
                            if (listener != null) {
                                listener.onError(param.url, startTime, result.code, result.error);
                            }
                        } else {
                            SNSLog.log("httpTasks no contains(task)");
                        }
                    }
                }
                return;
            }
            // A successful task leaves the list before the listener runs, so a later cancel cannot
            // reach it.
            synchronized (tasks) {
                tasks.remove(task);
            }
            // With no listener, every response counts as accepted, and the batch goes on to the
            // next entry.
            if (listener == null || listener.onResponse(param.url, startTime, result.body)) {
                if (count <= 1) {
                    continue;
                }
                // When a batch has more than one entry, the loop waits one second after each
                // accepted response, including the last one.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    SNSLog.d(e.toString());
                }
            } else {
                return;
            }
        }
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * The matching and cancelling run on a new thread, so the caller returns at once. A task
     * matches if its start time equals startTime, or if url is non-empty and the task's URL equals
     * url or is the literal "ALL".
     */
    public void cancelTasks(final long startTime, final String url) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                if (tasks != null) {
                    synchronized (tasks) {
                        for (Iterator it = tasks.iterator(); it.hasNext(); ) {
                            RequestTask task = (RequestTask) it.next();
                            // With an empty url, only the start-time check can match.
                            if (task.startTime == startTime || (!TextUtils.isEmpty(url) && (url.equals(task.url) || "ALL".equals(task.url)))) {
                                it.remove();
                                HttpRequest request = task.request;
                                if (request != null) {
                                    request.cancel();
                                } else {
                                    SNSLog.w("shutdown " + task.url + " not exist");
                                }
                            }
                        }

                    }
                }
            }
        };
        thread.start();
    }

    @Override
    public void send(RequestListener requestListener, RequestParams... requestParams) {
        doRequest(requestListener, requestParams);
    }

    @Override
    public void cancel(String url) {
        // Passes 0 as the start time, so in practice tasks match by URL alone.
        cancelTasks(0, url);
    }

    private ExecutorService executor;

    @Override
    public void sendAsync(final RequestListener requestListener, final RequestParams... requestParams) {
        // Every call queues one whole doRequest batch on the pool. With several pool threads,
        // different batches may run at the same time.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doRequest(requestListener, requestParams);
            }
        });
    }

    /**
     * The default empty body makes an exception or an empty error response count as a failure in
     * doRequest.
     */
    private class HttpResult {
        public int code;
        public String body = "";
        public Exception error;
    }
}
