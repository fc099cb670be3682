package com.cymetro.mondeerscale.net.http;

import com.cymetro.mondeerscale.net.task.ApiException;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP call to a fixed url with the params a subclass builds.
 */
public abstract class HttpRequest {
    private static final OkHttpClient client = new OkHttpClient();

    private final HttpConstants.HttpMethod method;
    private final String url;

    public HttpRequest(HttpConstants.HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    protected abstract RequestParams buildParams();

    /**
     * Blocks until the reply arrives, so it must run off the main thread. Returns the reply body;
     * a network failure or a non-2xx status throws ApiException.
     */
    public String send() throws ApiException {
        Request.Builder request = new Request.Builder();
        if (method == HttpConstants.HttpMethod.GET) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : buildParams().values.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            request.url(query.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : buildParams().values.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            request.url(url).post(form.build());
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException("HTTP " + response.code() + " " + response.message());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}
