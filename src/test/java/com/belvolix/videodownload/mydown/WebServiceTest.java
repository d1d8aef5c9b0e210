/*
 * Runs the forget-password and feedback dialogs against the local ApiServer, which each test
 * starts on a fresh port and stops afterwards, with the api.url property pointing the app at it.
 * The helpers that open screens, find and click dialogs and read alerts come from AppTestBase.
 * Each start builds a new ApiServer with an empty password store, so every test begins with no
 * registered e-mails.
 */
package com.belvolix.videodownload.mydown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/* Forget password and Feedback through the web service's stand-in on this machine. */
public class WebServiceTest extends AppTestBase {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the real port is read back from the server's
        // address.
        server = ApiServer.start(0);
        System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so this server's address does not leak into later tests.
        System.clearProperty("api.url");
    }

    /**
     * Clicks forget-password, confirms its dialog and returns the message of the alert that
     * follows.
     */
    private String forget(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.forget_password).performClick();
        Dialog dialog = dialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return text(waitForAlert(dialog), android.R.id.message);
    }

    @Test
    public void forgetPasswordRegistersThenResets() throws Exception {
        app().setPassword("p@ss word");
        app().setEmail("me@mail.example");
        app().setSynchronizeStatus(false);
        SettingsActivity settings = open(R.id.ic_drawer_setting, SettingsActivity.class);
        assertEquals("Your password was sent to me@mail.example.", forget(settings));
        app().setEmail("other@mail.example");
        app().setSynchronizeStatus(true);
        // With synchronize status true, the app should send only reset, so the never-registered
        // e-mail is unknown.
        assertEquals("reset alone, with no register", "The e-mail other@mail.example is unknown.", forget(settings));
        // With the server gone, the request fails and the app shows its own connection error.
        server.stop(0);
        assertEquals("Error connect to Internet.\nPlease check your Internet Connection.", forget(settings));
    }

    @Test
    public void feedbackNeedsAMessageAndShowsTheAnswer() throws Exception {
        DownloadActivity activity = startBrowser();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.ic_drawer_feedback, 0);
        Dialog dialog = dialog();
        type(dialog, R.id.email, "me@mail.example");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter your e-mail and a message", ShadowToast.getTextOfLatestToast());
        // The same dialog is still current, so the missing message stopped the send.
        assertSame("nothing sent", dialog, dialog());

        drawer.getMenu().performIdentifierAction(R.id.ic_drawer_feedback, 0);
        dialog = dialog();
        type(dialog, R.id.email, "me@mail.example");
        type(dialog, R.id.message, "Please add a dark theme");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Thank you for your feedback.", text(waitForAlert(dialog), android.R.id.message));
    }
}
