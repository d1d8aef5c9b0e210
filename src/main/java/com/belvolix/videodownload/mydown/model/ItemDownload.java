/*
 * A download's record as stored in the download table and passed as JSON to DownloadService; the
 * codes below are what the adapters and the service test for.
 */
package com.belvolix.videodownload.mydown.model;

public class ItemDownload {
    /**
     * The download table's row id, assigned by DBConnect.addItemDownload, not by the caller.
     */
    private int id;
    private String name;
    private String url;
    private String path;
    // 0 waiting, 1 downloading, 2 done
    private int progress;
    // 0 public, 1 private
    private int mode;
    // in MB
    private float size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
