/*
 * Holds the message text carried in an answer from the web service.
 */
package com.belvolix.videodownload.mydown.model;

/* The web service's answer. */
public class DetailObject {
    public String message;
}
