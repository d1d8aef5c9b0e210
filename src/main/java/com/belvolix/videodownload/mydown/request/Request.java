/*
 * Describes one web service call, which RequestJson turns into a Volley request: a url, a method
 * flag and a mutable map of parameters filled with put.
 */
package com.belvolix.videodownload.mydown.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/* A request to the web service: its url, whether to POST, and its parameters. */
public class Request {
    private final String url;
    private final boolean post;
    /**
     * A HashMap, so a repeated key keeps its last value and parameter order is not kept.
     */
    private final Map<String, String> params = new HashMap<>();

    public Request(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public boolean isPost() {
        return post;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Form-encodes text as UTF-8, turning a space into +; if UTF-8 were unsupported, the text is
     * returned unchanged.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
