/*
 * Tests the private download list and its password: creating and confirming it, changing it from
 * Settings, and Reset all. Downloads are added with mode 0 (public) or 1 (private), and each has a
 * real file under the app's root directory so that Reset all can be checked to delete only the
 * private files. Choosing private in the mode spinner opens either the create dialog or the
 * confirm dialog, depending on whether a password is stored. The options menu is rebuilt each time
 * it is read, so it reflects the current state.
 */
package com.belvolix.videodownload.mydown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.download.ListClipDownloadAdapter;
import com.belvolix.videodownload.mydown.model.ItemDownload;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/* The private list, creating, confirming and changing the password, Reset all. */
public class PasswordTest extends AppTestBase {
    private ManageVideoActivity screen;

    /**
     * Creates an empty file and a database row with the given mode, and returns the file so the
     * test can check whether it still exists.
     */
    private File addDownload(String name, int mode) throws Exception {
        File file = new File(AppController.rootDirectory, name);
        assertTrue(file.createNewFile());
        ItemDownload item = new ItemDownload();
        item.setName(name);
        item.setPath(file.getPath());
        item.setMode(mode);
        app().getDBConnect().addItemDownload(item);
        return file;
    }

    /**
     * Selecting item 1, private, brings up the password dialog that the caller fills in.
     */
    private Dialog choosePrivate() {
        ((Spinner) screen.findViewById(R.id.video_mode)).setSelection(1);
        return dialog();
    }

    private ListClipDownloadAdapter list() {
        return (ListClipDownloadAdapter) ((ListView) screen.findViewById(R.id.list_video)).getAdapter();
    }

    private boolean menuShows(int id) {
        // A fresh menu, built from scratch, shows which password items the screen displays in its
        // current state.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    private void createPassword(Dialog dialog, String password, String again, String email) {
        type(dialog, R.id.password, password);
        type(dialog, R.id.password_again, again);
        type(dialog, R.id.email, email);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void privateListAsksToCreateThenToConfirmThePassword() throws Exception {
        addDownload("public.mp4", 0);
        addDownload("private", 1);
        screen = open(R.id.ic_drawer_download, ManageVideoActivity.class);
        assertTrue(menuShows(R.id.action_create_password));
        assertFalse(menuShows(R.id.action_change_password) || menuShows(R.id.action_forget_password));

        // The two entries differ, so the list stays in mode 0.
        createPassword(choosePrivate(), "1234", "1243", "");
        assertEquals(0, list().getMode());
        // Without a dot in the domain the e-mail is refused, and an empty password is refused too;
        // neither stores anything.
        createPassword(choosePrivate(), "1234", "1234", "me@mail");
        createPassword(choosePrivate(), "", "", "");
        assertNull("differing, bad e-mail or empty: nothing saved", app().getPassword());
        createPassword(choosePrivate(), "1234", "1234", "me@mail.example");
        assertEquals("1234", app().getPassword());
        assertEquals("me@mail.example", app().getEmail());
        // Creating a password leaves the synchronize status false.
        assertFalse(app().getSynchronizeStatus());
        // Once a password exists, only the forget item shows in the menu until the private list is
        // opened.
        assertFalse(menuShows(R.id.action_create_password) || menuShows(R.id.action_change_password));
        assertTrue(menuShows(R.id.action_forget_password));

        Dialog confirm = choosePrivate();
        type(confirm, R.id.password, "9999");
        // A wrong password keeps the public list.
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list().getMode());
        confirm = choosePrivate();
        type(confirm, R.id.password, "1234");
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list().getMode());
        // The private list shows only the mode 1 row.
        assertEquals(1, list().getCount());
        assertEquals("private", list().getItem(0).getName());
        assertTrue(menuShows(R.id.action_change_password));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        app().setPassword("1234");
        app().setSynchronizeStatus(true);
        SettingsActivity settings = open(R.id.ic_drawer_setting, SettingsActivity.class);
        // The tries: a wrong old password, new entries that differ, and finally a valid change.
        String[][] tries = {{"1111", "5678", "5678"}, {"1234", "5678", "8765"}, {"1234", "5678", "5678"}};
        for (String[] attempt : tries) {
            settings.findViewById(R.id.change_password).performClick();
            Dialog dialog = dialog();
            type(dialog, R.id.old_password, attempt[0]);
            type(dialog, R.id.password, attempt[1]);
            type(dialog, R.id.password_again, attempt[2]);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            // A reference check on the array: only the last try may change the password.
            if (attempt != tries[2]) {
                assertEquals("1234", app().getPassword());
            }
        }
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", app().getPassword());
        // A changed password also clears the synchronize status.
        assertFalse(app().getSynchronizeStatus());
    }

    @Test
    public void resetAllRemovesPrivateDataOnly() throws Exception {
        app().setPassword("1234");
        app().setEmail("me@mail.example");
        File kept = addDownload("public.mp4", 0);
        File removed = addDownload("private", 1);
        screen = open(R.id.ic_drawer_download, ManageVideoActivity.class);
        shadowOf(screen).clickMenuItem(R.id.action_reset_factory);
        Dialog confirm = dialog();
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // The reset's result comes back later, so the test waits for the alert that follows the
        // confirmation.
        Dialog prompt = waitForAlert(confirm);
        assertNull(app().getPassword());
        assertNull(app().getEmail());
        assertFalse(removed.exists());
        assertTrue(kept.exists());
        // Only the private rows and files are removed; the public download stays.
        assertEquals(0, app().getDBConnect().getAllItemDownloads(1).size());
        assertEquals(1, app().getDBConnect().getAllItemDownloads(0).size());
        // OK on the prompt after the reset offers to create a new password right away.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertNotNull("offers a new password", dialog().findViewById(R.id.password_again));

        app().setPassword("1234");
        SettingsActivity settings = open(R.id.ic_drawer_setting, SettingsActivity.class);
        // Settings hides Create password while a password exists and shows it again after Reset
        // all.
        assertEquals(View.GONE, settings.findViewById(R.id.create_password).getVisibility());
        settings.findViewById(R.id.reset_all).performClick();
        confirm = dialog();
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        waitForAlert(confirm);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.create_password).getVisibility());
    }
}
