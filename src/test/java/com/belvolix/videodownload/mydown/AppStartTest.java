/*
 * Drives the launcher screen under Robolectric through the first start, a refused storage
 * permission, Back, and the drawer's Help, Rate, Other apps and Downloads items. Every test starts
 * DownloadActivity through the base class, then checks the intents, dialogs and WebView state that
 * it leaves behind. Started activities are read from a queue and removed as they are read, so each
 * test clears or consumes the intents it doesn't check.
 */
package com.belvolix.videodownload.mydown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.belvolix.videodownload.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/* Start, Help, Rate, Other apps and Exit, and the banners. */
public class AppStartTest extends AppTestBase {
    @Test
    public void firstStartShowsBrowserOpensHelpAndAsksStorage() {
        DownloadActivity activity = startBrowser();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.adView));
        // The drawer menu holds nine items; adding or removing one must change this count.
        assertEquals(9, ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().size());
        // Nothing is loaded on a first start, so the shadow records an empty URL.
        assertEquals("", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ActivityHelp help = next(activity, ActivityHelp.class);
        help.findViewById(R.id.close).performClick();
        assertTrue(help.isFinishing());
        // This drops any intent still queued, so the check below sees only what the second start
        // opens.
        shadowOf(activity).clearNextStartedActivities();

        // Storage is granted before the second start, so that start doesn't take the permission
        // path, and Help must not appear even then.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull("help opens on the first start only", shadowOf(startBrowser()).getNextStartedActivity());
    }

    @Test
    public void refusedStorageOffersGrantOrExit() {
        DownloadActivity activity = startBrowser();
        // Request code 100 with a denied result stands for the user refusing the permission.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = dialog();
        assertEquals("Access to external storage is denied.", text(dialog, android.R.id.message));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button asks again, with the same code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An empty result, as when a request is interrupted, still brings back the refusal dialog,
        // whose negative button ends the activity.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoPageAsksToExit() {
        DownloadActivity activity = startBrowser();
        // While the page has history, Back steps the WebView back one page instead of asking to
        // exit.
        shadowOf((WebView) activity.findViewById(R.id.webview)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf((WebView) activity.findViewById(R.id.webview)).getGoBackInvocations());
        shadowOf((WebView) activity.findViewById(R.id.webview)).setCanGoBack(false);
        activity.onBackPressed();
        Dialog dialog = dialog();
        assertEquals("Do you want to exit app?", text(dialog, android.R.id.message));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensHelpRateAndOtherApps() {
        // Granting storage first keeps the start from requesting it, so only the Help intent is
        // queued.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadActivity activity = startBrowser();
        // Consumes the Help intent from the first start, so the next read sees the drawer's
        // intent.
        shadowOf(activity).getNextStartedActivity();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.ic_drawer_help, 0);
        next(activity, ActivityHelp.class);
        drawer.getMenu().performIdentifierAction(R.id.ic_drawer_rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // Rate opens the store's market URI for the app's own package.
        assertEquals("market://details?id=com.belvolix.videodownload", rate.getDataString());
        drawer.getMenu().performIdentifierAction(R.id.ic_drawer_other_app, 0);
        // Other apps is only checked for a VIEW action, not for its target.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        drawer.getMenu().performIdentifierAction(R.id.ic_drawer_download, 0);
        assertNotNull("banner", next(activity, ManageVideoActivity.class).findViewById(R.id.adView));
    }
}
