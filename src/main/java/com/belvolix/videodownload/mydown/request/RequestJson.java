/*
 * Turns a Request into a Volley StringRequest: request rewrites the host, reports start to the
 * adapter, sets caching and retry, and queues it through AppController. One ResponseListener
 * serves as both success and error listener, forwarding to the same adapter with the tag and
 * rewritten url.
 */
package com.belvolix.videodownload.mydown.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvolix.videodownload.mydown.AppController;

import java.util.Map;

/* Sends a Request through Volley and hands the answer's text to a RequestAdapter. */
public class RequestJson {
    private static final String API_HOST = "https://api.service.example";
    private final Request request;
    private final boolean cache;
    private final String tag;
    private final RequestAdapter adapter;
    /**
     * Volley's default timeout unless timeout is called first.
     */
    private int timeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;

    private RequestJson(Request request, boolean cache, String tag, RequestAdapter adapter) {
        this.request = request;
        this.cache = cache;
        this.tag = tag;
        this.adapter = adapter;
    }

    public static RequestJson newRequest(Request request, boolean cache, String tag, RequestAdapter adapter) {
        return new RequestJson(request, cache, tag, adapter);
    }

    /**
     * Must come before request, which reads the field when it builds the retry policy; returns
     * this for chaining.
     */
    public RequestJson timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void request() {
        // the system property api.url points the app at another server, such as the stand-in on this machine
        String url = request.getUrl().replace(API_HOST, System.getProperty("api.url", API_HOST));
        // Start fires before queueing, with the rewritten url, so it reaches the adapter even if
        // the request later fails.
        adapter.onRequestStart(tag, url);
        BodyRequest body = new BodyRequest(url, new ResponseListener(url));
        body.setShouldCache(cache);
        body.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(body, tag);
    }

    class BodyRequest extends StringRequest {
        BodyRequest(String url, ResponseListener listener) {
            // Volley sends getParams as a form body only for POST; for GET the params are not
            // added to the url.
            super(request.isPost() ? Method.POST : Method.GET, url, listener, listener);
        }

        @Override
        protected Map<String, String> getParams() {
            return request.getParams();
        }
    }

    class ResponseListener implements Response.Listener<String>, Response.ErrorListener {
        final String url;

        ResponseListener(String url) {
            this.url = url;
        }

        @Override
        public void onResponse(String response) {
            adapter.onRequestSuccess(tag, url, response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The error's toString text; a null error gives the string null.
            adapter.onRequestFail(tag, url, String.valueOf(error));
        }
    }
}
