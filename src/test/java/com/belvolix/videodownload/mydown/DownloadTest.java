/*
 * Tests finding videos, the download dialog, DownloadService and the Downloads list. A local HTTP
 * server serves a known byte array at /clip.mp4; every other path gets 404. Downloads go from the
 * dialog's queued service intent to a Robolectric-built DownloadService, whose onHandleIntent runs
 * on the test thread, so the file and the database row are final when the helper returns. The list
 * test sends the service's broadcasts by hand and reads the first visible row.
 */
package com.belvolix.videodownload.mydown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.download.DownloadService;
import com.belvolix.videodownload.mydown.model.ItemDownload;
import com.belvolix.videodownload.mydown.utils.AccentRemover;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/* A found video, Open, Download through DownloadService, the Downloads screen. */
public class DownloadTest extends AppTestBase {
    /**
     * Prefix of the broadcast actions the service sends and the Downloads screen listens to;
     * START, UPDATE and SUCCESS follow it.
     */
    private static final String ACTION = "com.belvolix.downloadvideo.mydownloader.service.download.";
    /**
     * The download's body; at 300000 bytes the service has room to send UPDATE broadcasts before
     * it finishes.
     */
    private final byte[] video = new byte[300000];
    private HttpServer server;

    @Before
    public void serveVideo() throws Exception {
        // One non-zero byte lets the byte-for-byte check tell the downloaded file from any other
        // 300000-byte file of zeros.
        video[7] = 42;
        // Port 0 takes a free port, which url() reads back, so tests don't collide on a fixed
        // port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops the server without delay so the next test can open its own.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void videoLinkOrPageScriptOpensTheDialogAndOpenPlays() {
        DownloadActivity activity = startBrowser();
        WebView webview = activity.findViewById(R.id.webview);
        // A page must be open first; links inside it are then judged as videos or not.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, "http://site.example/");
        // A link ending in .mp4 is intercepted and opens the download dialog showing its URL.
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://site.example/movie.mp4");
        Dialog dialog = dialog();
        assertEquals("http://site.example/movie.mp4", text(dialog, R.id.message));
        assertNotEquals("only Open plays it", "http://site.example/movie.mp4", shadowOf(webview).getLastLoadedUrl());
        shadowOf(activity).clearNextStartedActivities();
        // The negative button is Open, which plays the URL in PlayVideoActivity without
        // downloading it.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://site.example/movie.mp4", next(activity, PlayVideoActivity.class).getIntent().getStringExtra("path"));

        shadowOf(webview).getWebViewClient().onPageStarted(webview, "http://site.example/page.html", null);
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://site.example/page.html");
        // The latest dialog is still the earlier one, so the .html link raised none.
        assertSame("a page is no video", dialog, dialog());
        ((DownloadActivity.JavaScriptInterface) shadowOf(webview).getJavascriptInterface("_VideoEnabledWebView"))
                .notifyVideoEnd(new String[]{"http://site.example/a.webm"});
        assertNotSame(dialog, dialog());
        assertEquals("http://site.example/a.webm", text(dialog(), R.id.message));
    }

    private ItemDownload download(DownloadActivity activity, String path) {
        // Calls the dialog directly with the server URL, skipping the WebView.
        activity.downloadDialog(url(path));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called on the test thread, so the download has finished when this line
        // returns.
        Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        List<ItemDownload> rows = app().getDBConnect().getAllItemDownloads(0);
        // The newest download is the last row of mode 0.
        return rows.get(rows.size() - 1);
    }

    @Test
    public void downloadSavesTheFileMarksItDoneAndAsksToRateOnce() throws Exception {
        DownloadActivity activity = startBrowser();
        ItemDownload item = download(activity, "/clip.mp4");
        assertTrue(item.getPath().startsWith(AppController.rootDirectory.getPath() + "/"));
        assertArrayEquals(video, Files.readAllBytes(new File(item.getPath()).toPath()));
        // Progress 2 marks a finished download; a failed one stays at 0, as checked below.
        assertEquals(2, item.getProgress());
        // Size is stored in megabytes: 300000 / 1024 / 1024 is about 0.286.
        assertEquals(300000f / 1024 / 1024, item.getSize(), 0.001);
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // Every broadcast carries the row id as index, which the Downloads screen uses to find
            // the row.
            assertEquals(item.getId(), broadcast.getIntExtra("index", -1));
            actions.add(broadcast.getAction().replace(ACTION, ""));
        }
        assertEquals("START", actions.get(0));
        assertTrue(actions.contains("UPDATE"));
        assertEquals("SUCCESS", actions.get(actions.size() - 1));

        // No context is set up for /missing.mp4, so the server answers 404 and the download fails.
        ItemDownload failed = download(activity, "/missing.mp4");
        assertEquals("a failed download is not done", 0, failed.getProgress());
        // The rate prompt comes up after this second download, whether or not it succeeded.
        Dialog rate = dialog();
        assertEquals("If you love our app, please take a moment to rate it", text(rate, android.R.id.message));
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        download(activity, "/clip.mp4");
        // After No, thanks, a third download shows no new prompt, so the latest dialog is the
        // dismissed one.
        assertFalse("No, thanks stops it", dialog().isShowing());
    }

    /**
     * Idles so the posted broadcast has updated the list, then reads the status text of the first
     * visible row.
     */
    private static String state(ListView list) {
        idle();
        return ((TextView) list.getChildAt(0).findViewById(R.id.item_clip_local_progress_title)).getText().toString();
    }

    @Test
    public void downloadsScreenFollowsTheBroadcastsAndPlaysDone() {
        // Gson's lenient parser accepts single quotes and bare field names.
        ItemDownload item = new Gson().fromJson("{name:'clip',url:'http://v/c.mp4',path:'/sdcard/clip.mp4'}", ItemDownload.class);
        int id = (int) app().getDBConnect().addItemDownload(item);
        // 25 rows in all, so the list scrolls and the check at the end can work on a row that is
        // not the first.
        for (int i = 1; i < 25; i++) {
            app().getDBConnect().addItemDownload(item);
        }
        ManageVideoActivity screen = open(R.id.ic_drawer_download, ManageVideoActivity.class);
        ListView list = screen.findViewById(R.id.list_video);
        assertEquals("Waiting", state(list));
        screen.sendBroadcast(new Intent(ACTION + "START").putExtra("index", id));
        assertEquals("Downloading", state(list));
        // 1 << 20 is 1048576 bytes, 1.0MB, of 2 << 20, 2.0MB, which also puts the progress bar at
        // 50.
        screen.sendBroadcast(new Intent(ACTION + "UPDATE").putExtra("index", id).putExtra("downloaded", 1 << 20).putExtra("size", 2 << 20));
        assertEquals("1.0MB/2.0MB", state(list));
        View row = list.getChildAt(0);
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.item_clip_local_downloadprogress)).getProgress());
        // A click before SUCCESS must not start the player.
        list.performItemClick(row, 0, id);
        assertNull("not done yet", shadowOf(screen).getNextStartedActivity());
        // SUCCESS carries the size in megabytes as a float, shown as "2.0MB".
        screen.sendBroadcast(new Intent(ACTION + "SUCCESS").putExtra("index", id).putExtra("size", 2f));
        assertEquals("2.0MB", state(list));
        list.performItemClick(list.getChildAt(0), 0, id);
        assertEquals("/sdcard/clip.mp4", next(screen, PlayVideoActivity.class).getIntent().getStringExtra("path"));
        // Scrolls so the row at position 10, id + 10 since the rows were added in order, is the
        // first child.
        list.setSelection(10);
        idle();
        screen.sendBroadcast(new Intent(ACTION + "UPDATE").putExtra("index", id + 10).putExtra("downloaded", 1 << 20).putExtra("size", 2 << 20));
        // The update for id + 10 must land on the first visible child, so the screen finds rows by
        // what is on screen now and not by child index.
        assertEquals("the scrolled list's top row", "1.0MB/2.0MB", state(list));
    }

    @Test
    public void fileNamesLoseAccentsAndForbiddenCharacters() {
        // After trimming, ':' and '/' become '_', the accents go, and both capital stroked Ds
        // become D.
        assertEquals("Phim hay_ Da Lat_2024 Dep", AccentRemover.getNameFromTitle(" Phim hay: \u0110\u00e0 L\u1ea1t/2024 \u0110\u1eb9p"));
        // Null gives a timestamp, never an empty name.
        assertFalse(AccentRemover.getNameFromTitle(null).isEmpty());
    }
}
