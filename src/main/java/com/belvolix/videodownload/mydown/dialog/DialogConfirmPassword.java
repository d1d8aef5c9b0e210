/*
 * Gates an action behind the stored password: newInstance attaches an OnPassword callback, and the
 * OK or Cancel buttons report to it. Every close through a button ends in exactly one callback,
 * success only when the typed text equals AppController's password.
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

/* Asks for the password; tells OnPassword whether it was right. */
public class DialogConfirmPassword extends DialogFragment {
    /**
     * Set only by newInstance; the listeners call it without a null check, so the dialog must be
     * built through that factory.
     */
    private OnPassword onPassword;

    public interface OnPassword {
        void onPasswordSuccess();

        void onPasswordCancel();
    }

    public static DialogConfirmPassword newInstance(OnPassword onPassword) {
        DialogConfirmPassword dialog = new DialogConfirmPassword();
        dialog.onPassword = onPassword;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Enter Password");
        builder.setView(view);
        // Unlike the other password dialogs, Cancel here has a listener, so the caller learns the
        // gate was not passed.
        builder.setNegativeButton("Cancel", new CancelClickListener());
        builder.setPositiveButton("OK", new ConfirmClickListener(view));
        return builder.create();
    }

    class ConfirmClickListener implements DialogInterface.OnClickListener {
        final View view;

        ConfirmClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Exact, case-sensitive comparison with no trimming, so a trailing space makes the
            // password wrong.
            if (DialogCreatePassword.text(view, R.id.password).equals(AppController.getInstance().getPassword())) {
                onPassword.onPasswordSuccess();
            } else {
                Toast.makeText(getActivity(), "Wrong password", Toast.LENGTH_LONG).show();
                // A wrong password reports cancel as well, so callers handle it like the user
                // backing out.
                onPassword.onPasswordCancel();
            }
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onPassword.onPasswordCancel();
        }
    }
}
