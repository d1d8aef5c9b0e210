/*
 * Shared helpers for the Robolectric tests: starting the browser activity, following the intents
 * it queues, and reading or answering dialogs. Tests usually call startBrowser or open, act on the
 * screen, then call next to build the activity the last intent named. dialog and click pump the
 * main looper first, because the app posts dialog work to it. waitForAlert polls for results that
 * come back later.
 */
package com.belvolix.videodownload.mydown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.videodownload.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/* Helpers shared by the tests: start screens, read and answer dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The app's singleton, through which tests reach the database and the stored settings.
     */
    static AppController app() {
        return AppController.getInstance();
    }

    static DownloadActivity startBrowser() {
        // setup() runs the activity through create, start and resume, so its views, drawer and
        // first-start work are ready.
        return Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    /* Starts the app and opens a screen from its drawer. */
    static <T extends Activity> T open(int item, Class<T> type) {
        DownloadActivity browser = startBrowser();
        // Clears the intent queued at start, such as Help, so that next reads the intent the
        // drawer item queues.
        shadowOf(browser).clearNextStartedActivities();
        ((NavigationView) browser.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return next(browser, type);
    }

    /* The screen that the activity started last, started in turn. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the queued intent names a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built with the same intent, so its extras, such as path, reach it as on a
        // device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        // Runs every task posted to the main looper, such as dialog shows, filter results and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Idles first, so a dialog that was only posted is shown before the latest one is read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idles after the click so that what the button triggers, such as a next dialog, has
        // happened before the test checks.
        idle();
    }

    /* Waits for an alert other than the given one, pumping the main looper for Volley's answers. */
    static Dialog waitForAlert(Dialog old) throws InterruptedException {
        // Polls every 50 ms for up to 10 seconds, about 200 tries, before failing.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            Dialog dialog = dialog();
            // The identity check skips the confirmation that is still the latest dialog until the
            // new alert appears.
            if (dialog != old && dialog instanceof AlertDialog && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        fail("no alert");
        // fail throws, so this return only satisfies the method's declared type.
        return null;
    }
}
