/*
 * Downloads one video per PUT intent: it parses the JSON detail extra into an ItemDownload,
 * records it in DBConnect to get an id, streams the url to the item's path, then stores the final
 * size and broadcasts SUCCESS. IntentService runs these on one worker thread in arrival order, so
 * later intents wait. Listeners match broadcasts by the index extra, which is the database id.
 */
package com.belvolix.videodownload.mydown.download;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.belvolix.videodownload.mydown.AppController;
import com.belvolix.videodownload.mydown.model.ItemDownload;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/* Saves the video of each PUT intent, one at a time, and broadcasts START, UPDATE and SUCCESS. */
public class DownloadService extends IntentService {
    private static final String ACTION = "com.belvolix.downloadvideo.mydownloader.service.download.";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null || !(ACTION + "PUT").equals(intent.getAction())) {
            return;
        }
        ItemDownload item = new Gson().fromJson(intent.getStringExtra("detail"), ItemDownload.class);
        DBConnect db = AppController.getInstance().getDBConnect();
        // The long row id is narrowed to int; every broadcast carries it as index.
        item.setId((int) db.addItemDownload(item));
        sendBroadcast(new Intent(ACTION + "START").putExtra("index", item.getId()));
        try {
            URLConnection connection = new URL(item.getUrl()).openConnection();
            // This is -1 when the server sends no length, and that value is broadcast as size.
            int size = connection.getContentLength();
            int downloaded = 0;
            long lastUpdate = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(item.getPath())) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloaded += count;
                    // At most one UPDATE per 500 ms; lastUpdate starts at 0, so the first chunk
                    // always reports.
                    if (System.currentTimeMillis() - lastUpdate >= 500) {
                        lastUpdate = System.currentTimeMillis();
                        sendBroadcast(new Intent(ACTION + "UPDATE").putExtra("index", item.getId())
                                .putExtra("downloaded", downloaded).putExtra("size", size));
                    }
                }
            }
            item.setProgress(2);
            // Bytes to MB: 5,242,880 bytes gives 5.0.
            item.setSize((float) downloaded / 1024 / 1024);
            db.updateItemDownload(item);
            sendBroadcast(new Intent(ACTION + "SUCCESS").putExtra("index", item.getId()).putExtra("size", item.getSize()));
        } catch (IOException e) {
            Log.e("DownloadService", "download failed: " + item.getUrl(), e);
        }
    }
}
