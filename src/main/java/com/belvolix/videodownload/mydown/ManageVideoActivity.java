/*
 * Screen that lists downloaded clips from the download database, split into a public list and a
 * password-protected private list chosen by a spinner whose positions equal the mode numbers.
 * Switching to private goes through a create-password or confirm-password dialog; once a password
 * is confirmed in this activity, later switches skip the prompt. While the screen is resumed, a
 * broadcast receiver applies start, progress and success events from the download service to rows
 * of the mode on screen, and tapping a finished clip opens the player. The options menu offers
 * password actions that depend on whether a password and an email exist and on the current mode.
 */
package com.belvolix.videodownload.mydown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.dialog.DialogConfirmPassword;
import com.belvolix.videodownload.mydown.dialog.DialogCreatePassword;
import com.belvolix.videodownload.mydown.download.ListClipDownloadAdapter;
import com.belvolix.videodownload.mydown.model.ItemDownload;
import com.belvolix.videodownload.mydown.setting.SettingsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ManageVideoActivity extends AppCompatActivity {
	/**
	 * Mode numbers serve as spinner positions and as the mode passed to getAllItemDownloads.
	 */
	private static final int MODE_PUBLIC = 0;
	private static final int MODE_PRIVATE = 1;
	private ListView listView;
	private ListClipDownloadAdapter adapter;
	private Spinner spinner;
	/**
	 * Set only by a successful password confirmation and never cleared, so it lasts for the life
	 * of this activity instance.
	 */
	private boolean isVerifyPassword = false;
	// receive download's status
	private final BroadcastReceiver downloadReceiver = new DownloadStatusReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_manager);
		listView = (ListView) findViewById(R.id.list_video);
		// The list always starts in public mode.
		adapter = new ListClipDownloadAdapter(ManageVideoActivity.this, AppController.getInstance().getDBConnect().getAllItemDownloads(MODE_PUBLIC), MODE_PUBLIC );
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		// add spinner item
		spinner = (Spinner) findViewById(R.id.video_mode);
		// The entry order must match MODE_PUBLIC and MODE_PRIVATE, because the listener uses the
		// position as the mode.
		spinner.setAdapter(new ArrayAdapter<>(ManageVideoActivity.this, R.layout.item_mode, new String[]{"Public", "Private"}));
		spinner.setOnItemSelectedListener(new ModeSpinnerListener());

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvolix.downloadvideo.mydownloader.service.download.START");
		filter.addAction("com.belvolix.downloadvideo.mydownloader.service.download.UPDATE");
		filter.addAction("com.belvolix.downloadvideo.mydownloader.service.download.SUCCESS");
		// Registered here and unregistered in onPause, so events arrive only while the screen is
		// in front; the two calls must stay paired, because unregistering a receiver that is not
		// registered throws.
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_private_download, menu);
		// Without a password only create is offered. With one, create is hidden, change appears
		// only in private mode and forget only when an email is saved; this relies on adapter
		// having been set in onCreate.
		if (AppController.getInstance().getPassword() == null) {
			menu.findItem(R.id.action_change_password).setVisible(false);
			menu.findItem(R.id.action_forget_password).setVisible(false);
		} else {
			menu.findItem(R.id.action_create_password).setVisible(false);
			if (adapter.getMode() == MODE_PUBLIC) {
				menu.findItem(R.id.action_change_password).setVisible(false);
			}

			if (AppController.getInstance().getEmail() == null) {
				menu.findItem(R.id.action_forget_password).setVisible(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create_password:
				SettingsActivity.createPassword(this);
				break;
			case R.id.action_change_password:
				SettingsActivity.changePassword(this);
				break;
			case R.id.action_forget_password:
				SettingsActivity.forgetPassword(this);
				break;
			case R.id.action_reset_factory:
				SettingsActivity.resetAll(this);
				break;
			// The up arrow just finishes, returning to the previous activity.
			case android.R.id.home:		// return last activity
				finish();
				break;
		}
		// Every case still passes through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Matches each event to a list item by its "index" extra and ignores events for unknown ids or
	 * for items of the other mode.
	 */
	class DownloadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//extract our message from intent
			String action = intent.getAction();
			if (action.equals("com.belvolix.downloadvideo.mydownloader.service.download.UPDATE")) {
				int ID = intent.getIntExtra("index", -1);
				// Byte counts become megabytes by dividing by 1024 twice; for example 5242880
				// gives 5.0.
				float downloadedByte = ((float)intent.getIntExtra("downloaded", 0)) / 1024 / 1024;
				float totalSizeByte = ((float)intent.getIntExtra("size", 0)) / 1024 / 1024;

				ItemDownload item = adapter.getItemByID(ID);
				if (item == null) {
					//unknown error - invalid id
					return;
				}

				if (item.getMode() != adapter.getMode()) return; //not this mode, don't update

				final int index = adapter.getData().indexOf(item);
				// Percentage for the progress bar: 5 MB of 20 MB gives 25.
				int downloadProgress = (int)(100 * downloadedByte / totalSizeByte);

				// getChildAt takes a position relative to the first visible row, so rows scrolled
				// off screen yield null and are skipped; progress events change only the row's
				// view, not the adapter data.
				View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
				if (view != null){
					TextView label = (TextView) view.findViewById(R.id.item_clip_local_progress_title);
					label.setText(String.format("%.1fMB/%.1fMB", downloadedByte, totalSizeByte));
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_clip_local_downloadprogress);
					progressBar.setProgress(downloadProgress);
				}
			} else if (action.equals("com.belvolix.downloadvideo.mydownloader.service.download.SUCCESS")) {
				int ID = intent.getIntExtra("index", -1);
				// A success event carries the final size as a float extra, which is stored on the
				// item.
				float size = intent.getFloatExtra("size", 0);
				ItemDownload item = adapter.getItemByID(ID);
				if (item == null) {
					//unknown error - invalid id
					return;
				}

				if (item.getMode() != adapter.getMode()) return; //not this mode, don't update

				final int index = adapter.getData().indexOf(item);
				// Progress value 2 marks a finished download; ItemClickListener opens only items
				// in this state.
				adapter.getItem(index).setProgress(2);
				adapter.getItem(index).setSize(size);
				// Invalidating makes the list rebuild its rows from the updated item data.
				adapter.notifyDataSetInvalidated();
			} else if (action.equals("com.belvolix.downloadvideo.mydownloader.service.download.START")) {
				int ID = intent.getIntExtra("index", -1);
				ItemDownload item = adapter.getItemByID(ID);
				if (item == null) {
					//unknown error - invalid id
					return;
				}

				if (item.getMode() != adapter.getMode()) return; //not this mode, don't update

				final int index = adapter.getData().indexOf(item);
				// Progress value 1 marks a download in progress.
				adapter.getItem(index).setProgress(1);
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	class ModeSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			final int mode = position;
			// Private mode has three outcomes: no password opens the create dialog, an unconfirmed
			// password opens the confirm dialog, and a confirmed one switches lists directly. In
			// the first two the spinner is put back on public, so it never shows private before
			// access is granted.
			if (mode == MODE_PRIVATE) {
				if(AppController.getInstance().getPassword() == null) { //no password created
					DialogCreatePassword fragmentCreatePassword = new DialogCreatePassword();
					fragmentCreatePassword.show(getSupportFragmentManager(), null);
					spinner.setSelection(MODE_PUBLIC);
				} else if (!isVerifyPassword) {
					spinner.setSelection(MODE_PUBLIC);
					// The callback keeps the requested mode and switches once the password is
					// accepted.
					DialogConfirmPassword.newInstance(new PasswordConfirmCallback(mode)).show(getSupportFragmentManager(), null);
				} else {
					// This guard keeps a selection that fires again, such as one caused by the
					// setSelection below, from reloading the same list.
					if (mode != adapter.getMode()) {
						adapter.changeData(mode, AppController.getInstance().getDBConnect().getAllItemDownloads(mode));
						spinner.setSelection(mode);
						// Rebuilds the menu so the password items match the new mode.
						supportInvalidateOptionsMenu();
					}
				}
			} else {
				// Public mode needs no password.
				if (mode != adapter.getMode()) {
					adapter.changeData(mode, AppController.getInstance().getDBConnect().getAllItemDownloads(mode));
					spinner.setSelection(mode);
					supportInvalidateOptionsMenu();
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}

		// switches to the chosen mode once the password is confirmed
		class PasswordConfirmCallback implements DialogConfirmPassword.OnPassword{
			/**
			 * Requested mode, applied in onPasswordSuccess.
			 */
			final int mode;

			PasswordConfirmCallback(final int mode) {
				this.mode = mode;
			}
			@Override
			public void onPasswordSuccess() {
				// Marks the activity as verified, so later private selections skip the dialog.
				isVerifyPassword = true;
				if (mode != adapter.getMode()) {
					adapter.changeData(mode, AppController.getInstance().getDBConnect().getAllItemDownloads(mode));
					spinner.setSelection(mode);
					supportInvalidateOptionsMenu();
				}
			}

			@Override
			public void onPasswordCancel() {
				// Cancelling keeps the spinner on public, matching the list still shown.
				spinner.setSelection(MODE_PUBLIC);
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ItemDownload item = (ItemDownload)parent.getItemAtPosition(position);

			// Only finished downloads (progress 2) are opened; tapping any other item does
			// nothing.
			if (item.getProgress() == 2) {
				Intent intent = new Intent(ManageVideoActivity.this, PlayVideoActivity.class);
				// The player receives the stored file path under the "path" extra.
				intent.putExtra("path", item.getPath());
				startActivity(intent);
			}
		}
	}

	// switch back to the public list
	public void updateUIReset() {
		// Does nothing when the list is already public, and leaves isVerifyPassword unchanged.
		if (adapter.getMode() != MODE_PUBLIC) {
			adapter.changeData(MODE_PUBLIC, AppController.getInstance().getDBConnect().getAllItemDownloads(MODE_PUBLIC));
			spinner.setSelection(MODE_PUBLIC);
			supportInvalidateOptionsMenu();
		}
	}
}
