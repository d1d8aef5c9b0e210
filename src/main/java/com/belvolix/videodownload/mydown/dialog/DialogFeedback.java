/*
 * Collects an e-mail and a message, checks both, and posts them with the phone value from
 * AppController to the feedback action of the web service. The request goes through RequestJson,
 * whose callbacks land in a SettingsActivity.ResetRequestAdapter bound to the current activity.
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
import com.belvolix.videodownload.mydown.request.Request;
import com.belvolix.videodownload.mydown.request.RequestJson;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;

/* Sends the user's message to the web service and shows its answer. */
public class DialogFeedback extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Feedback");
        builder.setView(view);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Send", new SendClickListener(view));
        return builder.create();
    }

    class SendClickListener implements DialogInterface.OnClickListener {
        final View view;

        SendClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String email = DialogCreatePassword.text(view, R.id.email).trim();
            String message = DialogCreatePassword.text(view, R.id.message).trim();
            // Both fields are required here and checked after trimming: a blank message or an
            // invalid e-mail stops the send with a toast, and the dialog still closes.
            if (message.isEmpty() || !AppController.isValidEmailAddress(email)) {
                Toast.makeText(getActivity(), "Enter your e-mail and a message", Toast.LENGTH_LONG).show();
                return;
            }
            // true makes RequestJson send the parameters as a POST body.
            Request body = new Request(
                    "https://api.service.example/download/services/app.htm?action=feedback",
                    true
            );
            body.put("email", email);
            body.put("message", message);
            body.put("phone", AppController.getInstance().getPhone());
            // false turns off Volley's response cache, so every send reaches the server; the tag
            // feedback is passed to the adapter callbacks and to the request queue.
            RequestJson.newRequest(body, false, "feedback",
                    new SettingsActivity.ResetRequestAdapter(getActivity())
            ).request();
        }
    }
}
