/*
 * Hosts an in-app browser that finds video links on loaded pages and offers to play or download
 * them, with a navigation drawer, an address bar with suggestions, bookmarks, history, a banner
 * and interstitial ads. Page loads flow through MyWebViewClient: onPageFinished records history
 * and injects a script that gathers video sources and calls JavaScriptInterface.notifyVideoEnd,
 * which posts one downloadDialog per URL to the main thread. Choosing Download serializes an
 * ItemDownload with Gson and hands it to DownloadService. The client's runScript flag is shared by
 * page start, link interception and page finish, so the scan runs at most once per page. Drawer
 * actions show interstitials on a schedule kept as counters in default shared preferences.
 */
package com.belvolix.videodownload.mydown;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.dialog.DialogFeedback;
import com.belvolix.videodownload.mydown.download.DBConnect;
import com.belvolix.videodownload.mydown.download.DownloadService;
import com.belvolix.videodownload.mydown.history.WebHistoryActivity;
import com.belvolix.videodownload.mydown.model.ItemDownload;
import com.belvolix.videodownload.mydown.model.WebDetail;
import com.belvolix.videodownload.mydown.request.Request;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;
import com.belvolix.videodownload.mydown.utils.AccentRemover;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Keeps the WebView, address bar and drawer as fields so the inner listener classes below can
 * reach them directly through the outer instance.
 */
public class DownloadActivity extends AppCompatActivity {
    public static final String TAG = "XMOB Download";
    /**
     * Preference key for the counter behind showInterstitial; data is stored under the string
     * value, which differs from the constant's name.
     */
    public static final String INTERSTITIAL_COUNT = "START_GAME_COUNT";
    /**
     * Preference key for the separate counter behind showInterstitialHistory, which only the New
     * page drawer item uses.
     */
    public static final String NEW_PAGE = "NEW_PAGE";
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request made by
     * this activity.
     */
    private static final int REQUEST_PERMISSION_CODE = 100;
    /**
     * Shared by the bookmark, history and settings screens; onActivityResult treats any RESULT_OK
     * under this code as carrying a url extra to load.
     */
    private static final int CODE_HISTORY = 6591;
    public NavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    AutoCompleteTextView address;
    ListSuggestAdapter addressAdapter;
    WebView webview;
    InterstitialAd mInterstitialAd;
    /**
     * Last text submitted in the address bar, encoded with Request.encode before any scheme is
     * added; onReceivedError reuses it as a search query.
     */
    private String textUserType;
    private Toolbar toolbar;

    /**
     * Created in createInterstitial and requested again by InterstitialReloadListener each time an
     * ad is closed.
     */
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        AppController.getInstance().getPreference();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The banner request marks the emulator as a test device, so emulator runs receive test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);

        // Must be created before the drawer listener below can run, because every drawer item ends
        // in showInterstitial or showInterstitialHistory, which call interstitial.show().
        createInterstitial();


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes first for every item, including unrecognised ids that fall
                // through to default.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.ic_drawer_download:
                        showInterstitial();
                        Intent intent = new Intent(DownloadActivity.this, ManageVideoActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ic_drawer_new_page:
                        // New page uses its own counter with a period of two, so it is not tied to
                        // the every-third schedule of the other items.
                        showInterstitialHistory();
                        // The address bar shows the startup URL immediately; onPageStarted will
                        // set it again once the load begins.
                        address.setText(AppController.getInstance().getStartupUrl());
                        webview.loadUrl(AppController.getInstance().getStartupUrl());
                        break;
                    case R.id.ic_drawer_bookmark: {
                        showInterstitial();
                        Intent i = new Intent(DownloadActivity.this, WebHistoryActivity.class);
                        // Type 1 is passed for the bookmark item and 0 for history; both use
                        // CODE_HISTORY, so a chosen entry returns through onActivityResult and is
                        // loaded.
                        i.putExtra("type", 1);
                        startActivityForResult(i, CODE_HISTORY);
                        break;
                    }
                    case R.id.ic_drawer_history: {
                        showInterstitial();
                        Intent i = new Intent(DownloadActivity.this, WebHistoryActivity.class);
                        i.putExtra("type", 0);
                        startActivityForResult(i, CODE_HISTORY);
                        break;
                    }
                    case R.id.ic_drawer_setting: {
                        showInterstitial();
                        Intent i = new Intent(DownloadActivity.this, SettingsActivity.class);
                        // Settings also uses CODE_HISTORY, so a RESULT_OK from it is handled by
                        // the same url-loading branch in onActivityResult.
                        startActivityForResult(i, CODE_HISTORY);
                        break;
                    }
                    case R.id.ic_drawer_help:
                        showInterstitial();
                        Intent intentA = new Intent(DownloadActivity.this, ActivityHelp.class);
                        startActivity(intentA);
                        break;
                    case R.id.ic_drawer_feedback:
                        showInterstitial();
                        showFeedback();
                        break;

                    case R.id.ic_drawer_rate:
                        showInterstitial();
                        goToApp();
                        break;

                    case R.id.ic_drawer_other_app: {
                        showInterstitial();
                        goToStore();
                        break;
                    }
                    default:
                        break;
                }
                // Returning false after clearing the check means no drawer item stays highlighted
                // after a tap.
                menuItem.setChecked(false);
                return false;
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        // The same string resource is used for both the open and close descriptions; syncState
        // then aligns the toolbar icon with the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new DrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        address = (AutoCompleteTextView) findViewById(R.id.address);
        // The suggestion dropdown is anchored to the toolbar view rather than to the text field
        // itself.
        address.setDropDownAnchor(R.id.toolbar);
        // AddressTextWatcher fills or filters the suggestion adapter while typing, and
        // SuggestItemClickListener loads the chosen entry.
        address.setOnItemClickListener(new SuggestItemClickListener());
        address.addTextChangedListener(new AddressTextWatcher());
        webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        // JavaScript is required because onPageFinished injects the video-scanning script into
        // each page.
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Pages cannot open new windows from script, keeping navigation inside this single
        // WebView.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // This name must match the _VideoEnabledWebView object that the injected script calls when
        // it finishes collecting video sources.
        webview.addJavascriptInterface(new JavaScriptInterface(), "_VideoEnabledWebView");
        webview.setWebViewClient(new MyWebViewClient(this));
        address.setOnEditorActionListener(new AddressEditorActionListener());
        webview.loadUrl(AppController.getInstance().getStartupUrl());
        // The storage permission is checked after the first page load has been started, so
        // browsing begins while the request or rationale dialog is shown.
        checkGrantPermission();
        // The first-use check runs before addTimeUseApp is called for this launch.
        if(AppController.getInstance().isFirstTimeUseApp()){
            Intent intentA = new Intent(DownloadActivity.this, ActivityHelp.class);
            startActivity(intentA);
        }

        AppController.getInstance().addTimeUseApp();
    }

    public void goToStore() {
        // The market: scheme is tried first; with no app to handle it, startActivity throws
        // ActivityNotFoundException and the web store search opens instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Placeholder Publisher")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Placeholder Publisher")));
        }
    }

    public void showInterstitial() {
        // Increments a persisted counter on every call and shows the interstitial on every third:
        // a stored 5 becomes 6, 6 % 3 == 0, so the ad shows. apply() writes to disk asynchronously
        // but updates the in-memory value at once, so the next call reads 6.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int counter = settings.getInt(INTERSTITIAL_COUNT, 0);
        SharedPreferences.Editor editor = settings.edit();
        counter++;
        Log.i("COUNT: ", "" + counter);
        editor.putInt(INTERSTITIAL_COUNT, counter);
        editor.apply();
        if (counter % 3 == 0) {
            displayInterstitial();
        }
    }

    public void showInterstitialHistory() {
        // Same scheme with its own key and a period of two: a stored 0 becomes 1 and shows
        // nothing, then 1 becomes 2 and the ad shows.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int counter = settings.getInt(NEW_PAGE, 0);
        SharedPreferences.Editor editor = settings.edit();
        counter++;
        editor.putInt(NEW_PAGE, counter);
        editor.apply();
        if (counter % 2 == 0) {
            displayInterstitial();
        }
    }

    public void createInterstitial() {
        // Any exception during setup is logged and swallowed, so onCreate continues building the
        // rest of the screen.
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // Reloading on close keeps a fresh ad requested for the next scheduled show, since a
            // loaded interstitial is shown once.
            interstitial.setAdListener(new InterstitialReloadListener());
            loadInterstitial();
        } catch (Exception e) {
            Log.i("show ads", "fail!!");
        }
    }

    public void loadInterstitial() {
        // Unlike the banner request, this one carries no test-device entry.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        interstitial.show();
    }

    public void goToApp() {
        // Any Exception, not only ActivityNotFoundException, falls back to the web listing for
        // this app's package name.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void checkGrantPermission() {
        // Only the write permission is checked here, but both write and read are requested
        // together, so grantResults[0] in onRequestPermissionsResult refers to the write
        // permission.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The dialog cannot be cancelled, forcing a choice between Grant, which requests
                // again, and Exit App, which finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle("Could not use app");
                builder.setMessage("Access to external storage is denied.");
                builder.setPositiveButton("Grant", new RationaleGrantListener());
                builder.setNegativeButton("Exit App", new RationaleExitListener());
                builder.setCancelable(false);
                builder.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Grant requests again and the outcome returns here, so denial leads to this
                    // dialog repeatedly until the permission is granted or the user exits.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Could not use app");
                    builder.setMessage("Access to external storage is denied.");
                    builder.setPositiveButton("Grant", new PermissionRetryListener());
                    builder.setNegativeButton("Exit App", new PermissionExitListener());
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == CODE_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                // Whichever screen returns under CODE_HISTORY with RESULT_OK is expected to put
                // the chosen address in the url extra.
                webview.loadUrl(data.getStringExtra("url"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's page history first; the exit prompt appears only when there is
        // no earlier page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            showExitAlert();
        }
    }

    public void showAddToBookmarkDialog() {
        // Title and URL come from the page currently shown; if the URL is already bookmarked a
        // toast is shown instead of the dialog.
        String title = webview.getTitle();
        String url = webview.getUrl();
        DBConnect db = AppController.getInstance().getDBConnect();
        if (db.containItemBookmark(url)) {
            Toast.makeText(DownloadActivity.this, "URL đã tồn tại in bookmark", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_bookmark_black_24dp);
            builder.setTitle("Add to Bookmark");
            // A null listener makes Cancel only dismiss the dialog.
            builder.setNegativeButton("Cancel", null);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_bookmark, null);
            EditText titleEditText = (EditText) dialogView.findViewById(R.id.title);
            TextView addressEditText = (TextView) dialogView.findViewById(R.id.address);
            titleEditText.setText(title);
            addressEditText.setText(url);
            builder.setView(dialogView);
            // The listener keeps the field views rather than their text, so a title edited in the
            // dialog is what gets saved.
            builder.setPositiveButton("Add", new BookmarkAddListener(titleEditText, addressEditText, db));
            builder.show();
        }
    }

    private void showFeedback() {
        new DialogFeedback().show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh_page: {
                webview.reload();
                break;
            }
            case R.id.action_add_to_bookmark: {
                showAddToBookmarkDialog();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void showExitAlert() {
        // Yes finishes the activity; Cancel only dismisses the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Do you want to exit app?");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

            class EmptyRunnable implements Runnable {
                @Override
                public void run() {

                }
            }
        });

        builder.show();
    }

    public void downloadDialog(String url) {
        // Shown both for intercepted video links and once per URL found by the page scan, so a
        // page with three videos opens three stacked dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Do you want to download video");
        // Open passes the remote URL to PlayVideoActivity as its path extra, without downloading
        // anything.
        builder.setNegativeButton("Open", new OpenClickListener(url));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download, null);
        TextView tv = (TextView) dialogView.findViewById(R.id.message);
        tv.setText(url);
        builder.setView(dialogView);
        builder.setPositiveButton("Download", new DownloadClickListener(url));
        builder.show();
    }

    public void download(String url, int type, String title) {
        // The ItemDownload is sent as JSON under the detail extra with the PUT action string, so
        // DownloadService must parse the same field layout.
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("com.belvolix.downloadvideo.mydownloader.service.download.PUT");
        ItemDownload item = new ItemDownload();
        item.setUrl(url);
        String name;
        // The timestamp is computed on every call but used as the file name only for type 1, and
        // then without an extension.
        String nameYT = String.valueOf(System.currentTimeMillis());
        String videoName =  AccentRemover.getNameFromTitle(title);
        Log.i("videoname", videoName);
        // Type 1 files are named by the current time in milliseconds; any other type uses the
        // title-derived name plus .mp4, so a title giving the name clip is stored as clip.mp4
        // under rootDirectory.
        if (type == 1) {
            name = nameYT;
        } else {
            name = videoName + ".mp4";
        }
        // The stored name is always the title-derived one, even when the file path uses the
        // timestamp.
        item.setName(videoName);
        item.setPath(AppController.rootDirectory.getPath() + "/" + name);
        item.setProgress(0);
        item.setMode(type);
        Gson gson = new Gson();
        String json = gson.toJson(item);
        intent.putExtra("detail", json);
        startService(intent);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The address field's window token identifies the whole window, so the keyboard closes
        // whichever view currently holds focus.
        imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
    }

    public class MyWebViewClient extends WebViewClient {
        DownloadActivity activity;

        /**
         * True once the scan script has been injected for the current page or a video link was
         * intercepted; cleared on each page start, so each new page is scanned at most once.
         */
        public boolean runScript = false;

        public MyWebViewClient(DownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            boolean value = true;
            String ext;
            String type;

            // A URL ending in .mp4 yields mp4, whose MIME type video/mp4 contains video, so the
            // download dialog is shown instead of navigating.
            ext = MimeTypeMap.getFileExtensionFromUrl(url);
            if (ext == null) {
                value = true;
            } else {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (type != null && type.toLowerCase().contains("video")) {
                    downloadDialog(url);
                    // Setting the flag here stops a later onPageFinished from scanning again
                    // before the next page starts.
                    runScript = true;
                    value = true;
                } else {
                    view.loadUrl(url);
                }
            }
            return value;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            // Resetting here is what allows the scan script to run once for the page now starting.
            runScript = false;
            // The bar follows every navigation, including redirects; setText also fires
            // AddressTextWatcher, so each page start runs a suggestion query for the new URL.
            address.setText(url);
            address.clearFocus();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppController app = AppController.getInstance();
            DBConnect db = app.getDBConnect();
            // Empty URLs are not recorded.
            if (!url.equals("")) {
                if (app.isEnableHistory()) {
                    // An existing entry for the URL is deleted before the insert, so each URL is
                    // stored once with the page's current title.
                    if (db.containItemHistory(url)) {
                        db.deleteHistory(url);
                    }
                    WebDetail detail = new WebDetail();
                    detail.setTitle(view.getTitle());
                    detail.setUrl(url);
                    db.addItemHistory(detail);
                }
            }
            if (!runScript) {
                Log.v(TAG, "onPageFinished : " + url);
                // Collects the sources of all <video> elements and passes them to JavaScriptInterface
                String js = "javascript:var vids = document.getElementsByTagName('video');" +
                        "var listsrc = [];" +
                        "for (var i =0; i< vids.length ; i++ ) {" +
                        " if (vids[i].src.length >0) {" +
                        "listsrc[listsrc.length]=vids[i].src;" +
                        "} else {" +
                        " var sources = vids[i].getElementsByTagName('source');" +
                        "if (sources.length > 0) listsrc[listsrc.length]=sources[0].src;" +
                        "} " +
                        "} " +
                        "_VideoEnabledWebView.notifyVideoEnd( listsrc );";
                Log.v(TAG, js);
                // Loading a javascript: URL runs the script inside the current page instead of
                // navigating; the flag set right after keeps later finishes for this page from
                // injecting again.
                webview.loadUrl(js);
                runScript = true;

            }
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error outside a search results page, the browser falls back to a search
            // for the last text typed; the failingUrl check stops a failing search page from
            // starting yet another search.
            boolean isSearchPage = failingUrl.contains("https://www.google.com/search?");
            if (!isSearchPage) {
                webview.loadUrl("https://www.google.com/search?q=" + textUserType);
            }
        }
    }

    /**
     * Methods exposed here are called by page script on a WebView background thread, not the UI
     * thread, which is why dialogs are posted to the main looper.
     */
    public class JavaScriptInterface {
        // Called by the script injected in onPageFinished
        @JavascriptInterface
        public void notifyVideoEnd(final String[] listurl)
        {
            Log.d(TAG, "GOT total Video : " + listurl.length);
            // Pages without videos pass an empty array and no dialog appears.
            if (listurl.length > 0) {
                for (int i = 0; i < listurl.length; i++) {
                    // Each URL gets its own Runnable holding the array and its index, so dialogs
                    // are queued one per video in page order.
                    new Handler(Looper.getMainLooper()).post(new UrlDialogRunnable(listurl, i));
                }
            }
        }

        class UrlDialogRunnable implements Runnable {
            final String[] listUrl;
            final int index;

            UrlDialogRunnable(String[] listUrl, int index) {
                this.listUrl = listUrl;
                this.index = index;
            }

            @Override
            public void run() {
                downloadDialog(listUrl[index]);
            }
        }
    }

    class SuggestItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            WebDetail detail = (WebDetail) parent.getItemAtPosition(position);
            address.setText(detail.getUrl());
            webview.loadUrl(detail.getUrl());
            hideKeyboard();
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Overriding onDrawerClosed and onDrawerOpened without calling super replaces the base class's
     * handling of those events with empty bodies.
     */
    class DrawerToggle extends ActionBarDrawerToggle {

        DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }
    }

    class AddressTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            AppController app = AppController.getInstance();
            DBConnect db = app.getDBConnect();
            ArrayList<WebDetail> list = db.getListSuggest(s.toString());
            if (addressAdapter == null) {
                addressAdapter = new ListSuggestAdapter(DownloadActivity.this, list);
                address.setAdapter(addressAdapter);
            } else {
                addressAdapter.getFilter().filter(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class AddressEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE is handled; returning false lets the default editor action
            // handling run as well.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String url = address.getText().toString();
                textUserType = Request.encode(url);
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                webview.loadUrl("");
                webview.loadUrl(url);
                hideKeyboard();
                drawerLayout.closeDrawers();
            }

            return false;
        }
    }

    /**
     * Asks for both storage permissions again from the rationale dialog; the outcome arrives in
     * onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
     */
    class RationaleGrantListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(DownloadActivity.this, new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE);
        }
    }

    class RationaleExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Retries the same request after a denial, so the result again reaches
     * onRequestPermissionsResult and may reopen its dialog.
     */
    class PermissionRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(DownloadActivity.this, new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE);
        }
    }

    class PermissionExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Closing an ad that carries this listener finishes the activity; the other callbacks only log
     * and defer to AdListener.
     */
    class ExitAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            Log.v("XMOB", "onAdClosed");
            finish();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Log.v("XMOB", "onAdFailedToLoad :" + i);
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdLoaded() {
            Log.v("XMOB", "onAdLoaded");
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            Log.v("XMOB", "onAdOpened");
            super.onAdOpened();
        }
    }

    /**
     * Downloads with type 0, so the file name comes from the current page title plus .mp4 rather
     * than from the video URL.
     */
    class DownloadClickListener implements DialogInterface.OnClickListener {
        final String url;

        DownloadClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            download(url, 0, webview.getTitle());
            // The download count is updated before shouldShowRateApp is asked, so this download
            // already counts toward the prompt.
            AppController.getInstance().addDownloadTime();
            if (AppController.getInstance().shouldShowRateApp()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Rate Our App");
                // The prompt cannot be cancelled; Later only dismisses it, while Rate and No,
                // thanks both call disableShowRateApp.
                builder.setCancelable(false);
                builder.setMessage("If you love our app, please take a moment to rate it");
                builder.setNegativeButton("No, thanks", new NoThanksRateListener());
                builder.setNeutralButton("Later", null);
                builder.setPositiveButton("Rate", new RateAppClickListener());
                builder.show();
            }
        }

        class RateAppClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is disabled before the store opens, so it is not offered again even
                // if the store page fails to open.
                AppController.getInstance().disableShowRateApp();
                String packageName = getApplicationContext().getPackageName();
                Log.v("XMOB", packageName);
                goToApp();
            }
        }

        class NoThanksRateListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppController.getInstance().disableShowRateApp();
            }
        }
    }

    class OpenClickListener implements DialogInterface.OnClickListener {
        final String url;

        OpenClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(DownloadActivity.this, PlayVideoActivity.class);
            intent.putExtra("path", url);
            startActivity(intent);
        }
    }

    /**
     * The duplicate check ran before the dialog opened; this listener inserts whatever title and
     * address the dialog's views hold when Add is pressed.
     */
    class BookmarkAddListener implements DialogInterface.OnClickListener {
        final EditText titleEditText;
        final TextView addressEditText;
        final DBConnect db;

        BookmarkAddListener(EditText titleEditText, TextView addressEditText, DBConnect db) {
            this.titleEditText = titleEditText;
            this.addressEditText = addressEditText;
            this.db = db;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            WebDetail item = new WebDetail();
            item.setTitle(titleEditText.getText().toString());
            item.setUrl(addressEditText.getText().toString());
            db.addItemBookmark(item);
        }
    }

    /**
     * Requests a new ad after each close, since a loaded interstitial can be shown only once.
     */
    class InterstitialReloadListener extends AdListener {
        @Override
        public void onAdClosed() {
            loadInterstitial();
        }
    }
}
