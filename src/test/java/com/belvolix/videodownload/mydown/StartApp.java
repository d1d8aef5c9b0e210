/*
 * Starts whichever activity the manifest marks as launcher, then prints what appears on it: the
 * toolbar title, address bar, loaded URL, drawer items, the permissions requested, any screen
 * opened on start with its text, the web service URL and the latest dialog. It runs in the test
 * runner only to get a Robolectric environment, and it asserts nothing.
 */
package com.belvolix.videodownload.mydown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvolix.videodownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/* Not a test: starts the app's launcher activity under Robolectric and prints what the screen shows.
   Run: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The MAIN/LAUNCHER intent is limited to the app's package, so only its own launcher is
        // found.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + launcher.activityInfo.name);
        // The class is built from the resolved name, so this follows whatever activity the
        // manifest makes the launcher.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Address bar: \"" + ((TextView) activity.findViewById(R.id.address)).getText() + "\" (hint: "
                + ((TextView) activity.findViewById(R.id.address)).getHint() + ")");
        System.out.println("WebView loaded: \"" + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl() + "\"");
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer item: " + drawer.getItem(i).getTitle());
        }
        System.out.println("Permissions asked: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // On a first start this is the Help screen; it is null when the start opens nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Screen opened: " + (next == null ? "none" : next.getComponent().getClassName()));
        if (next != null) {
            Activity help = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Prints the first child of the close button's parent, the text shown above the
            // button, then the button's label.
            System.out.println("It shows: " + ((TextView) ((android.view.ViewGroup) help.findViewById(R.id.close).getParent()).getChildAt(0)).getText()
                    + "\n  [" + ((TextView) help.findViewById(R.id.close)).getText() + "]");
        }
        // The api.url system property, when set, replaces the default service URL.
        System.out.println("Web service: " + System.getProperty("api.url", "https://api.service.example"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog, if the start showed one.
        System.out.println("Dialog: " + (dialog == null ? "none" : dialog));
    }
}
