/*
 * Callbacks RequestJson makes with the request's tag and final url: start before queueing, then
 * success or fail.
 */
package com.belvolix.videodownload.mydown.request;

public interface RequestAdapter {
    void onRequestStart(String tag, String url);

    void onRequestSuccess(String tag, String url, String result);

    void onRequestFail(String tag, String url, String error);
}
