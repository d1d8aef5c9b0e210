/*
 * Shows a form of password, repeat and e-mail; on OK it checks the pair, then the e-mail if one
 * was typed, stores both in AppController and refreshes the host screen. The static text helper is
 * shared by the other dialogs of this package to read their fields.
 */
package com.belvolix.videodownload.mydown.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.AppController;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;

/* Creates the password of the private list, with an optional e-mail to get it back. */
public class DialogCreatePassword extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Create Password");
        builder.setView(view);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("OK", new CreateClickListener(view));
        return builder.create();
    }

    /**
     * Returns the field's raw text, untrimmed; the id must name an EditText in the given view, or
     * the cast or the null lookup throws.
     */
    static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    class CreateClickListener implements DialogInterface.OnClickListener {
        final View view;

        CreateClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String password = text(view, R.id.password);
            // The e-mail is trimmed but the password is not, so spaces around a password count.
            String email = text(view, R.id.email).trim();
            FragmentActivity activity = getActivity();
            if (password.isEmpty() || !password.equals(text(view, R.id.password_again))) {
                Toast.makeText(activity, "Enter the same password twice", Toast.LENGTH_LONG).show();
            } else if (!email.isEmpty() && !AppController.isValidEmailAddress(email)) {
                Toast.makeText(activity, "The e-mail address is not valid", Toast.LENGTH_LONG).show();
            } else {
                AppController app = AppController.getInstance();
                app.setPassword(password);
                // With no e-mail typed, any e-mail stored earlier is kept.
                if (!email.isEmpty()) {
                    app.setEmail(email);
                }
                app.setSynchronizeStatus(false);
                // A SettingsActivity host updates its password display; any other host rebuilds
                // its options menu to reflect the new password.
                if (activity instanceof SettingsActivity) {
                    ((SettingsActivity) activity).updatePasswordStatus();
                } else {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }
    }
}
