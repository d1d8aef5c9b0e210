/*
 * Settings screen that reads and writes preferences held by the AppController singleton: homepage
 * URL, startup page type, history recording, clearing history, password setup and a full reset of
 * private downloads. onCreate binds each settings row to a small listener class, which opens an
 * AlertDialog, writes the choice back to AppController and refreshes the row's title. The password
 * rows are switched by updatePasswordStatus, based on whether a password is stored. The static
 * helpers take the hosting activity or context as a parameter, so they do not depend on a
 * SettingsActivity instance. notSynchronizePass posts a register request and, on success, chains
 * into the reset request of synchronizePass. resetAll deletes private downloads on a background
 * task and then refreshes whichever supported activity started it.
 */
package com.belvolix.videodownload.mydown.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.AppController;
import com.belvolix.videodownload.mydown.ManageVideoActivity;
import com.belvolix.videodownload.mydown.dialog.DialogChangePassword;
import com.belvolix.videodownload.mydown.dialog.DialogCreatePassword;
import com.belvolix.videodownload.mydown.dialog.DialogForgetPassword;
import com.belvolix.videodownload.mydown.model.DetailObject;
import com.belvolix.videodownload.mydown.model.ItemDownload;
import com.belvolix.videodownload.mydown.request.Request;
import com.belvolix.videodownload.mydown.request.RequestAdapter;
import com.belvolix.videodownload.mydown.request.RequestJson;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {
    /**
     * The order must match getStartupPageType values. Index 0 is blank, 1 is home and 2 is last
     * visited. A stored value outside 0..2 throws at setText and at the OK handler.
     */
    private static String[] LIST_STARTUP_TYPE = new String[]{"Blank Page", "Home Page", "Last visited page"};
    /**
     * Title views that the dialog listeners rewrite after a save, so the row shows the new value
     * without reloading the screen.
     */
    private TextView homepagesetupTit;
    private TextView startuppageTit;
    /**
     * Two alternative password rows. createPassword is shown when no password exists;
     * configPassword holds the change and forget actions when one does.
     */
    private View createPassword;
    private View configPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below; otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar was just given the toolbar. Enabling
        // home-as-up is what makes android.R.id.home reach onOptionsItemSelected.
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("Setting");
        homepagesetupTit = (TextView) findViewById(R.id.homepage_setup_tit);
        findViewById(R.id.homepage_setup).setOnClickListener(new HomepageUrlClickListener());
        String url = AppController.getInstance().getHomepageUrl();
        // Only a non-empty stored URL replaces the title, so an unset homepage keeps the layout's
        // own text.
        if (!url.equals("")) {
            homepagesetupTit.setText(url);
        }
        startuppageTit = (TextView) findViewById(R.id.startup_page_tit);
        startuppageTit.setText(LIST_STARTUP_TYPE[AppController.getInstance().getStartupPageType()]);
        findViewById(R.id.startup_page).setOnClickListener(new StartupPageClickListener());
        Switch enableHistory = (Switch) findViewById(R.id.enable_history);
        // The saved state is applied before the listener is attached, so setChecked here does not
        // call enableHistory again.
        enableHistory.setChecked(AppController.getInstance().isEnableHistory());
        enableHistory.setOnCheckedChangeListener(new HistoryToggleListener());
        findViewById(R.id.clear_history).setOnClickListener(new ClearHistoryClickListener());
        createPassword = findViewById(R.id.create_password);
        createPassword.setOnClickListener(new CreatePasswordClickListener());
        configPassword = findViewById(R.id.password_setted);
        findViewById(R.id.change_password).setOnClickListener(new ChangePasswordClickListener());
        findViewById(R.id.forget_password).setOnClickListener(new ForgetPasswordClickListener());
        findViewById(R.id.reset_all).setOnClickListener(new ResetAllClickListener());
        // Must run after createPassword and configPassword are assigned above, since it
        // dereferences both fields.
        updatePasswordStatus();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Requests from the emulator are marked as test requests; on other devices this is an
        // ordinary ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Exactly one of the two password rows is visible after each call. A null password means none
     * is set. Reset calls this again so the rows match the cleared state.
     */
    public void updatePasswordStatus() {
        if (AppController.getInstance().getPassword() == null) {
            createPassword.setVisibility(View.VISIBLE);
            configPassword.setVisibility(View.GONE);
        } else {
            createPassword.setVisibility(View.GONE);
            configPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes the activity; the item is still passed to super, and its
        // return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of these three helpers shows a dialog fragment with a null tag through the given
     * activity's support fragment manager. They exist as static methods so that activities other
     * than this one can open the same dialogs.
     */
    public static void createPassword(AppCompatActivity activity) {
        DialogCreatePassword dialogCreatePassword = new DialogCreatePassword();
        dialogCreatePassword.show(activity.getSupportFragmentManager(), null);
    }

    public static void changePassword(AppCompatActivity activity) {
        DialogChangePassword dialogChangePassword = new DialogChangePassword();
        dialogChangePassword.show(activity.getSupportFragmentManager(), null);
    }

    public static void forgetPassword(AppCompatActivity activity) {
        DialogForgetPassword dialogForgetPassword = new DialogForgetPassword();
        dialogForgetPassword.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Registers the stored email and the encoded stored password with the service. Only a
     * successful response leads on to synchronizePass, so the reset request is sent only after
     * registration succeeds.
     */
    public static void notSynchronizePass(final Context context) {
        AppController appController = AppController.getInstance();
        Request body = new Request(
                "https://api.service.example/download/services/app.htm?action=register",
                true
        );
        body.put("email", appController.getEmail());
        body.put("password", Request.encode(appController.getPassword()));
        RequestJson.newRequest(body, false, "register",
                new SyncRegisterAdapter(context)
        ).request();
    }

    /**
     * Shows no progress while registering. Success ignores the response body and starts the reset
     * request with the same context; failure shows a plain connection alert, which needs a context
     * that can display dialogs.
     */
    static class SyncRegisterAdapter implements RequestAdapter {
        final Context context;
        SyncRegisterAdapter(Context context) {
            this.context = context;
        }
        @Override public void onRequestStart(String tag, String url) {}

        @Override
        public void onRequestSuccess(String tag, String url, String result) {
            SettingsActivity.synchronizePass(context);
        }

        @Override public void onRequestFail(String tag, String url, String error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setMessage("Error connect to Internet.\nPlease check your Internet Connection.");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    /**
     * Sends only the email to the reset action. The 60000 timeout is set on the request before
     * request() starts it, and the result is handled by ResetRequestAdapter.
     */
    public static void synchronizePass(final Context context) {
        AppController appController = AppController.getInstance();
        Request body = new Request(
                "https://api.service.example/download/services/app.htm?action=reset",
                true
        );
        body.put("email", appController.getEmail());
        RequestJson.newRequest(body, false, "reset",
                new ResetRequestAdapter(context)
        ).timeout(60000).request();
    }

    /**
     * Owns a progress dialog for one request. The dialog is created in onRequestStart and
     * dismissed in both the success and the failure callback, so those callbacks depend on
     * onRequestStart having run first.
     */
    public static class ResetRequestAdapter implements RequestAdapter {

        ProgressDialog dialog;
        final Context context;

        public ResetRequestAdapter(Context context) {
            this.context = context;
        }
        @Override
        public void onRequestStart(String tag, String url) {
            Log.v("XMOB Request", url);
            dialog = new ProgressDialog(context);
            dialog.setTitle("Processing");
            dialog.show();
        }

        @Override
        public void onRequestSuccess(String tag, String url, String result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            // The response is parsed as JSON into a DetailObject, and its message is shown to the
            // user as the outcome of the reset.
            DetailObject detailObject = new Gson().fromJson(result, DetailObject.class);
            builder.setTitle("Notice");
            builder.setMessage(detailObject.message);
            builder.setPositiveButton("OK", null);
            builder.show();
            // The progress dialog is dismissed only after the result alert is shown, so the screen
            // is never left without either dialog.
            dialog.dismiss();
        }

        @Override
        public void onRequestFail(String tag, String url, String error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setMessage("Error connect to Internet.\nPlease check your Internet Connection.");
            builder.setPositiveButton("OK", null);
            builder.show();
            dialog.dismiss();
        }
    }

    /**
     * Asks for confirmation first. Only the "Reset All" button starts any deletion; Cancel has a
     * null listener and only closes the dialog.
     */
    public static void resetAll(AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle("Warning");
        builder.setMessage("Your private data will be removed. Do you want continue to reset?");
        builder.setPositiveButton("Reset All", new ResetAllConfirmListener(activity));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Keeps the activity that asked for the reset, so the task can show dialogs on it and refresh
     * it afterwards.
     */
    static class ResetAllConfirmListener implements DialogInterface.OnClickListener {
        final AppCompatActivity activity;
        ResetAllConfirmListener(AppCompatActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // A new task is created on every confirmation, because an AsyncTask instance can be
            // executed only once.
            new ResetDataTask().execute();
        }
        /**
         * The progress dialog is shown on the UI thread in onPreExecute, the deletion runs in
         * doInBackground, and onPostExecute, back on the UI thread, reports the Boolean result.
         */
        class ResetDataTask extends AsyncTask<Void, Void, Boolean> {
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(activity);
                // Not cancelable, so the user cannot dismiss the progress dialog while files and
                // rows are still being deleted.
                dialog.setCancelable(false);
                dialog.setTitle("Delete Private Video");
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Deletes each file before its rows, using the same argument 1 in both calls.
                    // A false return from File.delete is ignored. Password and email are cleared
                    // once the rows are gone, so updatePasswordStatus in onPostExecute shows the
                    // create-password row again; an exception keeps them and reports the failure.
                    for (ItemDownload item : AppController.getInstance().getDBConnect().getAllItemDownloads(1)) {
                        File file = new File(item.getPath());
                        file.delete();
                    }
                    AppController.getInstance().getDBConnect().deleteAllItemDownloads(1);
                    AppController.getInstance().removePassword();
                    AppController.getInstance().removeEmail();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                dialog.dismiss();
                // The activity is refreshed before the result is checked, so its UI is brought up
                // to date even after a failure. Only ManageVideoActivity and SettingsActivity are
                // refreshed; any other activity just gets the message.
                if (activity instanceof ManageVideoActivity) {
                    ((ManageVideoActivity) activity).updateUIReset();
                } else if (activity instanceof SettingsActivity) {
                    ((SettingsActivity) activity).updatePasswordStatus();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                if (!res) {
                    // On failure only a button-less message is shown, and the method returns
                    // before the create-password prompt.
                    builder.setMessage("Reset Failed.").show();
                    return;
                }
                builder.setMessage("Reset Success.\nDo you want to create new password?");
                // "Yes" opens the create-password dialog on the same activity that started the
                // reset.
                builder.setPositiveButton("Yes", new CreatePasswordPromptListener());
                builder.setNegativeButton("No", null);
                builder.show();
                super.onPostExecute(res);
            }
            class CreatePasswordPromptListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DialogCreatePassword dialogCreatePassword = new DialogCreatePassword();
                    dialogCreatePassword.show(activity.getSupportFragmentManager(), null);
                }
            }
        }
    }

    /**
     * Opens an edit dialog prefilled with the current homepage URL. Nothing is saved unless OK is
     * pressed.
     */
    class HomepageUrlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle);
            View v = getLayoutInflater().inflate(R.layout.dialog_change_homepage_url, null);
            EditText editText = (EditText) v.findViewById(R.id.url);
            editText.setText(AppController.getInstance().getHomepageUrl());
            builder.setTitle("Set HomePage Url");
            builder.setView(v);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("OK", new HomepageUrlSaveListener(editText));
            builder.show();
        }
        class HomepageUrlSaveListener implements DialogInterface.OnClickListener {
            final EditText edit;
            HomepageUrlSaveListener(EditText edit) {
                this.edit = edit;
            }
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text is stored exactly as typed, with no validation. The title is set even
                // when the text is empty, unlike onCreate, which keeps the layout text for an
                // empty URL.
                AppController.getInstance().setHomepageUrl(edit.getText().toString());
                homepagesetupTit.setText(edit.getText().toString());
            }
        }
    }

    class StartupPageClickListener implements View.OnClickListener {
        /**
         * Pending choice shared by the choice listener and the OK listener. It is reloaded from
         * AppController each time the dialog opens, so a selection followed by Cancel is
         * discarded.
         */
        private int type;

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle);
            builder.setTitle("Choose New Page Type");
            // Example: the stored value is 2 and the user taps "Blank Page", so type becomes 0; OK
            // stores 0 and the title shows "Blank Page". If Cancel is pressed instead, 2 stays
            // stored and the next open preselects it again.
            type = AppController.getInstance().getStartupPageType();
            builder.setSingleChoiceItems(SettingsActivity.LIST_STARTUP_TYPE, type, new StartupPageChoiceListener());
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("OK", new StartupPageOkListener());
            builder.show();
        }
        class StartupPageChoiceListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Fires on every tap in the list, but only records the index; nothing is saved
                // until OK.
                type = i;
            }
        }
        class StartupPageOkListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppController.getInstance().setStartupPageType(type);
                startuppageTit.setText(LIST_STARTUP_TYPE[type]);
            }
        }
    }

    class HistoryToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Every toggle is written through at once, with no confirmation and no undo.
            AppController.getInstance().enableHistory(b);
        }
    }

    class ClearHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle);
            builder.setMessage("Do you want to clear all browser data in history?");
            builder.setNegativeButton("Cancel", null);
            // History rows are cleared only from the OK button; Cancel leaves the database
            // untouched.
            builder.setPositiveButton("OK", new ClearHistoryConfirmListener());
            builder.show();
        }

        class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppController.getInstance().getDBConnect().clearAllHistory();
            }
        }
    }

    /**
     * The password and reset row listeners below are thin wrappers that pass this activity to the
     * matching static helper. Because resetAll gets a SettingsActivity, the reset task can call
     * back into updatePasswordStatus.
     */
    class CreatePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SettingsActivity.createPassword(SettingsActivity.this);
        }
    }

    class ChangePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SettingsActivity.changePassword(SettingsActivity.this);
        }
    }

    class ForgetPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SettingsActivity.forgetPassword(SettingsActivity.this);
        }
    }

    class ResetAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SettingsActivity.resetAll(SettingsActivity.this);
        }
    }
}
