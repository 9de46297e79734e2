/*
 * Posts the built A/B request body to the configured URL with OkHttp and passes the status and raw
 * response bytes to an AbCallback. A call is made only when ABTestingManager.checkRequestable
 * passes and the request body is non-empty. In sync mode the call blocks the calling thread. In
 * async mode OkHttp enqueues it, and the callback runs on OkHttp's thread.
 */
package com.renvozo.library.abtesting;

import java.io.IOException;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.net.HttpClientFactory;
import com.renvozo.library.analytics.sdk.net.HttpConstants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class ABTestingRequester {
    /**
     * Wraps the raw response bytes so that the caller can get the decoded payload.
     */
    AbResponse buildPayload(byte[] body) {
        return new AbResponse(body);
    }

    void requestCode(final AbCallback callback, boolean sync) {
        if (!ABTestingManager.checkRequestable()) {
            return;
        }

        byte[] requestBody = AbRequestBuilder.buildRequestBody();
        if (requestBody == null || requestBody.length == 0) {
            ABTestingLogger.warn("ABTestingAPI", "ABTesting requestContent=null");
            return;
        }

        String abApi = SdkConfig.getInstance().getAbTestingUrl();
        ABTestingLogger.info("ABTestingAPI", "requestABTestingCode url=" + abApi);

        OkHttpClient client = HttpClientFactory.getClient();
        Request request = new Request.Builder()
                .url(abApi)
                .post(RequestBody.create(HttpConstants.MEDIA_TYPE, requestBody))
                .build();
        // In sync mode, any exception, including one from reading the body, is passed to onError.
        if (sync) {
            try {
                Response response = client.newCall(request).execute();
                callback.onResult(
                        new AbCallback.AbResult(response.code(), response.body().bytes())
                );
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e);
            }
        } else {
            // In async mode, an IOException raised while reading the body is sent through
            // onFailure, so it reaches onError the same way a network failure does.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        callback.onResult(
                                new AbCallback.AbResult(response.code(), response.body().bytes())
                        );
                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                }
            });
        }
    }
}
