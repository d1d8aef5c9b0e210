/*
 * Confirms the address the password will go to, then on OK asks SettingsActivity to have the web
 * service send it. Which SettingsActivity routine runs depends on AppController's synchronize
 * flag, which the create and change dialogs clear after saving a password.
 */
package com.belvolix.videodownload.mydown.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.AppController;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;

/* Has the web service send the password to the stored e-mail. */
public class DialogForgetPassword extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Forget Password");
        // The address is read once, when the dialog is built.
        builder.setMessage("Your password will be sent to " + AppController.getInstance().getEmail());
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("OK", new SendClickListener());
        return builder.create();
    }

    class SendClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The create and change dialogs set this flag to false, so after any local password
            // change notSynchronizePass runs until something sets it back.
            if (AppController.getInstance().getSynchronizeStatus()) {
                SettingsActivity.synchronizePass(getActivity());
            } else {
                SettingsActivity.notSynchronizePass(getActivity());
            }
        }
    }
}
