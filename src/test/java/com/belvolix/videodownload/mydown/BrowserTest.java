/*
 * Tests the browser screen: address entry and search fallback, history recording, bookmarks and
 * suggestions, the history and bookmark screens, settings for the new page, and refresh. The
 * shadow WebView only records loads, so the tests call the WebViewClient callbacks by hand and
 * then read the database or the last loaded URL. Each test keeps its activity in a field that the
 * webview helper reads.
 */
package com.belvolix.videodownload.mydown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.download.DBConnect;
import com.belvolix.videodownload.mydown.history.WebHistoryActivity;
import com.belvolix.videodownload.mydown.model.WebDetail;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/* Browse, suggestions, history, bookmarks, refresh, new page and settings. */
public class BrowserTest extends AppTestBase {
    /**
     * Set at the start of each test; webview() and finishPage read it, so they must not be called
     * before that.
     */
    private DownloadActivity activity;

    private WebView webview() {
        return activity.findViewById(R.id.webview);
    }

    /**
     * The shadow WebView fires no client callbacks, so onPageFinished is called here; that
     * callback is where the app records history.
     */
    private void finishPage(String url) {
        webview().loadUrl(url);
        shadowOf(webview()).getWebViewClient().onPageFinished(webview(), url);
    }

    @Test
    public void typedAddressLoadsAndFailedLoadSearches() {
        activity = startBrowser();
        AutoCompleteTextView address = activity.findViewById(R.id.address);
        address.setText("video site");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://video site", shadowOf(webview()).getLastLoadedUrl());
        // A host lookup failure makes the app search for the typed text, with the space encoded as
        // '+'.
        shadowOf(webview()).getWebViewClient().onReceivedError(webview(), WebViewClient.ERROR_HOST_LOOKUP, "", "http://video site");
        assertEquals("https://www.google.com/search?q=video+site", shadowOf(webview()).getLastLoadedUrl());
        address.setText("https://secure.example/");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An address that already has a scheme is loaded unchanged.
        assertEquals("https://secure.example/", shadowOf(webview()).getLastLoadedUrl());
    }

    @Test
    public void historyKeepsOneRowPerUrlNewestFirstWhileOn() {
        activity = startBrowser();
        DBConnect db = app().getDBConnect();
        finishPage("http://a.example/");
        finishPage("http://b.example/");
        finishPage("http://a.example/");
        // Visiting a.example again leaves two rows, not three: a repeat URL updates its row and
        // moves it to the top.
        assertEquals(2, db.getAllHistory().size());
        assertEquals("http://a.example/", db.getAllHistory().get(0).getUrl());
        // While history is off, finished pages are not recorded.
        app().enableHistory(false);
        finishPage("http://c.example/");
        assertFalse(db.containItemHistory("http://c.example/"));
    }

    @Test
    public void bookmarkSavesOnceAndSuggestionsMatchTitleOrUrl() {
        activity = startBrowser();
        // Loaded without finishPage, so this page does not go into history and can't add to the
        // suggestion count below.
        webview().loadUrl("http://clips.example/page");
        shadowOf(activity).clickMenuItem(R.id.action_add_to_bookmark);
        Dialog dialog = dialog();
        type(dialog, R.id.title, "Funny clips");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app().getDBConnect().containItemBookmark("http://clips.example/page"));
        shadowOf(activity).clickMenuItem(R.id.action_add_to_bookmark);
        // A second add of the same URL only shows a toast, and the count below stays at one.
        assertEquals("URL \u0111\u00e3 t\u1ed3n t\u1ea1i in bookmark", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app().getDBConnect().getAllBookmark().size());

        finishPage("http://news.example/");
        AutoCompleteTextView address = activity.findViewById(R.id.address);
        address.setText("funny");
        // The suggestion filter publishes its results on the main looper, so the looper must run
        // before the adapter is read.
        idle();
        // Only the bookmark matches, through its title "Funny clips" against the lowercase
        // "funny"; news.example matches neither by title nor by URL.
        assertEquals(1, address.getAdapter().getCount());
        // The click listener reads the row through the AdapterView it is given, so a list is made
        // that shares the suggestion adapter.
        ListView list = new ListView(activity);
        list.setAdapter(address.getAdapter());
        address.getOnItemClickListener().onItemClick(list, null, 0, 0);
        assertEquals("http://clips.example/page", shadowOf(webview()).getLastLoadedUrl());
        address.setText("news.ex");
        idle();
        // Here the match is on the URL of a history row.
        assertEquals("http://news.example/", ((WebDetail) address.getAdapter().getItem(0)).getUrl());
    }

    @Test
    public void historyAndBookmarkScreensLoadTheTappedEntry() {
        activity = startBrowser();
        finishPage("http://old.example/");
        finishPage("http://new.example/");
        // The bookmark goes straight into the database; the dialog path is covered by the test
        // above.
        WebDetail bookmark = new WebDetail();
        bookmark.setTitle("Saved");
        bookmark.setUrl("http://saved.example/");
        app().getDBConnect().addItemBookmark(bookmark);
        shadowOf(activity).clearNextStartedActivities();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Both drawer items open WebHistoryActivity; the same loop checks each list and the URL
        // expected from its first row.
        int[] items = {R.id.ic_drawer_history, R.id.ic_drawer_bookmark};
        String[] expected = {"http://new.example/", "http://saved.example/"};
        for (int i = 0; i < 2; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            WebHistoryActivity screen = next(activity, WebHistoryActivity.class);
            ListView list = screen.findViewById(R.id.list);
            // Row 0 of history is the newest visit, new.example.
            list.performItemClick(null, 0, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // Robolectric does not return the screen's result to the browser, so it is handed over
            // by hand with the request code 6591.
            activity.onActivityResult(6591, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
            assertEquals(expected[i], shadowOf(webview()).getLastLoadedUrl());
        }
    }

    @Test
    public void settingsChooseTheNewPageAndHistory() {
        // Android restores Settings alone when it restarts the app's process there.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = startBrowser();
        finishPage("http://last.example/");
        shadowOf(activity).clearNextStartedActivities();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.ic_drawer_setting, 0);
        SettingsActivity settings = next(activity, SettingsActivity.class);

        settings.findViewById(R.id.homepage_setup).performClick();
        Dialog dialog = dialog();
        type(dialog, R.id.url, "home.example");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The startup choices in list order: a blank page, the homepage, and the last visited URL.
        String[] urls = {"", "http://home.example", "http://last.example/"};
        for (int type = 0; type < 3; type++) {
            settings.findViewById(R.id.startup_page).performClick();
            dialog = dialog();
            ((AlertDialog) dialog).getListView().performItemClick(null, type, type);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            drawer.getMenu().performIdentifierAction(R.id.ic_drawer_new_page, 0);
            assertEquals(urls[type], shadowOf(webview()).getLastLoadedUrl());
        }

        ((Switch) settings.findViewById(R.id.enable_history)).setChecked(false);
        assertFalse(app().isEnableHistory());
        settings.findViewById(R.id.clear_history).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // With no history left, the last history URL reads as an empty string.
        assertEquals("", app().getDBConnect().getLastHistoryUrl());

        shadowOf(activity).clickMenuItem(R.id.action_refresh_page);
        // Refresh reloads the current page once, rather than loading a URL again.
        assertEquals(1, shadowOf(webview()).getReloadInvocations());
    }
}
