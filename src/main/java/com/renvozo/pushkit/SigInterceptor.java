/*
 * OkHttp interceptor that signs outgoing requests. computeSignature gathers the query parameter
 * values and, for POST forms, the form values, then passes them with the path and app id to
 * SigEntity.generatorSig. intercept appends the resulting sig, sig_time and sig_version as query
 * parameters on GET, or as extra form fields on POST.
 */
package com.renvozo.pushkit;

import android.content.Context;

import com.renvozo.secret.SigEntity;

import java.io.IOException;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SigInterceptor implements Interceptor {
    /**
     * Returns {sig, sig_time, sig_version}, or null when the request is null or no signature
     * entity could be produced.
     */
    private String[] computeSignature(final Request request) {
        if (request == null) {
            return null;
        }

        // With HTTP signing turned off in PushConfig, the fixed values "false", "0", "0" are still
        // appended.
        if (!PushConfig.getInstance().isUseHttpSig()) {
            return new String[]{"false", "0", "0"};
        }

        final String method = request.method();
        final HttpUrl url = request.url();
        final Set<String> paramNames = url.queryParameterNames();
        final int querySize = url.querySize();
        final RequestBody body = request.body();
        // Form values are counted only for POST requests with a FormBody; other bodies add nothing
        // to the signed values.
        final int postSize = ("POST".equals(method) && body instanceof FormBody) ? ((FormBody) body).size() : 0;
        String[] params = new String[querySize + postSize];
        int i = 0;

        for (String param : paramNames) {
            params[i++] = url.queryParameter(param);
        }

        if (postSize > 0) {
            FormBody formBody = (FormBody) request.body();
            for (int j = 0; j < postSize; ++j) {
                params[i++] = formBody.value(j);
            }
        }

        // The leading slash is stripped, so "/api/bind" is signed as "api/bind".
        String path = url.encodedPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        SigEntity sigEntity = null;
        try {
            Context context = PushEnvironment.appContext;
            // Values are signed in order: query values first, then form values by index. Any
            // failure is logged and leads to an unsigned request.
            sigEntity = SigEntity.generatorSig(path, params, PushHelper.getAppId(context), context);
        } catch (Throwable t) {
            PushHelper.getLogger().info("pushInterceptor errors.", t);
        }
        if (sigEntity == null) {
            return null;
        }

        String[] sigResult = {sigEntity.sig, sigEntity.sigTime, sigEntity.sigVersion};
        return sigResult;
    }

    @Override
    public Response intercept(Interceptor.Chain chain)
            throws IOException {

        final Request request = chain.request();

        final Request.Builder requestBuilder = request.newBuilder();

        final String[] sigResult = computeSignature(request);

        // A null result comes from a null request or a signature that could not be made, in which
        // case the request proceeds unchanged.
        if (sigResult != null && sigResult.length == 3) {
            final String method = request.method();
            // Methods other than GET and POST pass through without signature fields.
            if ("GET".equals(method)) {
                HttpUrl sigUrl = request.url().newBuilder().addQueryParameter("sig", sigResult[0]).addQueryParameter("sig_time", sigResult[1]).addQueryParameter("sig_version", sigResult[2]).build();
                requestBuilder.url(sigUrl);
            } else if ("POST".equals(method)) {
                // The form is rebuilt field by field because a FormBody cannot be modified; the
                // three signature fields go after the existing ones.
                FormBody.Builder newFormbuilder = new FormBody.Builder();

                FormBody formBody = (FormBody) request.body();
                for (int i = 0, n = formBody.size(); i < n; ++i) {
                    newFormbuilder.add(formBody.name(i), formBody.value(i));
                }

                newFormbuilder.add("sig", sigResult[0]).add("sig_time", sigResult[1]).add("sig_version", sigResult[2]);

                requestBuilder.post(newFormbuilder.build());
            }
        }

        return chain.proceed(requestBuilder.build());
    }
}
