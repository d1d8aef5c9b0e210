/*
 * Shows the help layout and closes the screen when its close view is tapped, returning to whatever
 * activity started it.
 */
package com.belvolix.videodownload.mydown;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belvolix.videodownload.R;

/* How to use the app; opened on the first start and from the drawer's Help. */
public class ActivityHelp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The close view must exist in activity_help, or findViewById returns null and this line
        // throws.
        findViewById(R.id.close).setOnClickListener(new CloseClickListener());
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
}
