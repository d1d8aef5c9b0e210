/*
 * Shows a form of old, new and repeated password; on OK the listener checks the old password
 * against AppController, then the new pair, and saves only when both pass. Each outcome ends in a
 * toast.
 */
package com.belvolix.videodownload.mydown.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.AppController;

/* Changes the password of the private list; the old one must match. */
public class DialogChangePassword extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Change Password");
        builder.setView(view);
        builder.setNegativeButton("Cancel", null);
        // The listener keeps the inflated view so it reads the fields at click time; the dialog
        // closes on OK even when a check fails.
        builder.setPositiveButton("OK", new ChangeClickListener(view));
        return builder.create();
    }

    class ChangeClickListener implements DialogInterface.OnClickListener {
        final View view;

        ChangeClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String password = DialogCreatePassword.text(view, R.id.password);
            AppController app = AppController.getInstance();
            String message;
            // The old password is checked first: with a wrong old password, a mismatch in the new
            // pair is never reported.
            if (!DialogCreatePassword.text(view, R.id.old_password).equals(app.getPassword())) {
                message = "The old password is wrong";
            } else if (password.isEmpty() || !password.equals(DialogCreatePassword.text(view, R.id.password_again))) {
                message = "Enter the same new password twice";
            } else {
                app.setPassword(password);
                // Clears the flag that DialogForgetPassword reads to pick between
                // SettingsActivity.synchronizePass and notSynchronizePass.
                app.setSynchronizeStatus(false);
                message = "Password changed";
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
