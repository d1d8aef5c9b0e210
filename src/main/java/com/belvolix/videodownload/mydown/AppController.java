/*
 * Application subclass that holds process-wide state. onCreate prepares the downloads folder on
 * external storage and the download database, then publishes itself through getInstance for
 * callers that have no Context. Settings such as password, email, homepage, startup mode, history
 * toggle and usage counters all go through one lazily opened SharedPreferences file, written with
 * apply(). A Volley queue and image loader are created on first use for network and image
 * requests, and static helpers report connectivity and check email text. getInstance returns null
 * until onCreate has run, so callers must not use it earlier.
 */
package com.belvolix.videodownload.mydown;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.belvolix.videodownload.R;
import com.belvolix.videodownload.mydown.download.DBConnect;
import com.belvolix.videodownload.mydown.utils.LruBitmapCache;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();
	public static final String APP_NAME = "com.belvolix.videodownload";
	public static File rootDirectory;
	public DBConnect dbconnect;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private static AppController mInstance;
	/**
	 * Compared with > against the app-use counter, so interstitials are allowed from the third
	 * recorded use onward.
	 */
	private static final int SHOW_INTERSTITIAL_AFTER_USE = 2;
	/**
	 * Compared with >= against the download counter, so the rate prompt becomes eligible once two
	 * downloads are recorded.
	 */
	private static final int SHOW_RATE_APP_AFTER_DOWNLOAD = 2;

	// shared preference's tag
	public static final String TAG_PASSWORD = "pasuwaado";
	public static final String TAG_PASSWORD_SYNCHRONIZE = "synchronize";
	public static final String TAG_TIME_USE_APP = "useapp";
	public static final String TAG_TIME_DOWNLOAD = "download";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_HOMEPAGE_URL = "homepageurl";
	public static final String TAG_ENABLE_HISTORY = "enablehistory";
	public static final String TAG_STARTUP_TYPE = "homepagetype";
	public static final String TAG_SHOULD_RATE_APP = "rateapp";
	
	// default value
	public static final String BLANK_PAGE = "";
	public static final String DEFAULT_PAGE = "https://www.google.com";
	/**
	 * These values are stored under TAG_STARTUP_TYPE and read back by getStartupUrl to choose what
	 * a new page opens.
	 */
	public static final int TYPE_HOMEPAGE_BLANK = 0;
	public static final int TYPE_HOMEPAGE_URL = 1;
	public static final int TYPE_HOMEPAGE_LAST_PAGE = 2;

	private SharedPreferences preference;
	@Override
	public void onCreate() {
		super.onCreate();
		// The folder sits directly under the external storage root; mkdir creates only this last
		// level and its result is not checked.
		rootDirectory = new File(Environment.getExternalStorageDirectory() + "/downloader");
		if (!rootDirectory.exists()) {
			rootDirectory.mkdir();
		}
		// initial database download
		dbconnect = new DBConnect(this);
		// mInstance is assigned last, so getInstance and the static network helpers see null until
		// the database exists.
		mInstance = this;
	}

	/* Get Instance object */
	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/* Get downloader database */
	public DBConnect getDBConnect() {
		return dbconnect;
	}

	/* clear data download */
	public void clearDataDownload() {
		deleteDirectory(rootDirectory);
	}

	/* Delete all file in folder directory */
	private boolean deleteDirectory(File path) {
		// Recurses depth first so each subdirectory is emptied before path.delete runs on it; a
		// path whose listing returns null reports true without being deleted.
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null)
				return true;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					deleteDirectory(files[i]);
				else
					files[i].delete();
			}
		}
		return (path.delete());
	}

	/**
	 * Opens the preference file named after the app_name string once and caches it; every getter
	 * and setter below goes through here.
	 */
	public SharedPreferences getPreference() {
		if (preference == null) {
			preference = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		}
		return preference;
	}

	/* Get Volley image loader */
	public ImageLoader getImageLoader() {
		// Called first so mRequestQueue is non-null before it is handed to the ImageLoader
		// constructor.
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
		}
		return mImageLoader;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * A null or empty tag falls back to TAG, so such requests can be cancelled together through
	 * cancelPendingRequests(TAG).
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Does nothing if no request was ever queued, because the queue is only created on first use.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public void setPassword(String password) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putString(TAG_PASSWORD, password);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a read right after sees the new value.
		editor.apply();
	}

	public void removePassword() {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.remove(TAG_PASSWORD);
		editor.apply();
	}

	public String getPassword() {
		return getPreference().getString(TAG_PASSWORD, null);
	}

	public void setSynchronizeStatus(boolean status) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putBoolean(TAG_PASSWORD_SYNCHRONIZE, status);
		editor.apply();
	}

	public boolean getSynchronizeStatus() {
		// Defaults to true when the flag has never been written.
		return getPreference().getBoolean(TAG_PASSWORD_SYNCHRONIZE, true);
	}

	public String getEmail() {
		return getPreference().getString(TAG_EMAIL, null);
	}

	public void setEmail(String email) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putString(TAG_EMAIL, email);
		editor.apply();
	}

	public void removeEmail() {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.remove(TAG_EMAIL);
		editor.apply();
	}

	public boolean isFirstTimeUseApp() {
		// True until addTimeUseApp has run once.
		return getPreference().getInt(TAG_TIME_USE_APP, 0) == 0;
	}

	public boolean shouldShowInterstitialAds() {
		return getPreference().getInt(TAG_TIME_USE_APP, 0) > SHOW_INTERSTITIAL_AFTER_USE;
	}

	public void addTimeUseApp() {
		// The read and the write are separate steps, and each call adds exactly one: 0 becomes 1,
		// then 2, and so on.
		int time = getPreference().getInt(TAG_TIME_USE_APP, 0);
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(TAG_TIME_USE_APP, time + 1);
		editor.apply();
	}

	public void addDownloadTime() {
		final int time = getPreference().getInt(TAG_TIME_DOWNLOAD, 0);
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(TAG_TIME_DOWNLOAD, time + 1);
		editor.apply();
	}

	public void disableShowRateApp() {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putBoolean(TAG_SHOULD_RATE_APP, false);
		editor.apply();
	}

	public boolean shouldShowRateApp() {
		// Both conditions must hold. After two downloads it returns true unless disableShowRateApp
		// has stored false, which stays in effect from then on.
		return getPreference().getBoolean(TAG_SHOULD_RATE_APP, true) && getPreference().getInt(TAG_TIME_DOWNLOAD, 0) >= SHOW_RATE_APP_AFTER_DOWNLOAD;
	}

	public String getHomepageUrl() {
		// Falls back to DEFAULT_PAGE when no homepage was saved.
		return getPreference().getString(TAG_HOMEPAGE_URL, DEFAULT_PAGE);
	}

	public String getNewPageUrl() {
		// Gives the same result as getStartupUrl, so new pages follow the startup choice.
		return getStartupUrl();
	}

	public void setHomepageUrl(String url) {
		SharedPreferences.Editor editor = getPreference().edit();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		editor.putString(TAG_HOMEPAGE_URL, url);
		editor.apply();
	}

	public String getStartupUrl() {
		// An unsaved type defaults to blank, so a fresh install starts on an empty page.
		switch (getPreference().getInt(TAG_STARTUP_TYPE, TYPE_HOMEPAGE_BLANK)) {
			case TYPE_HOMEPAGE_BLANK:
				return BLANK_PAGE;
			case TYPE_HOMEPAGE_URL:
				return getHomepageUrl();
			case TYPE_HOMEPAGE_LAST_PAGE:
				return dbconnect.getLastHistoryUrl();
		}
		// Any type other than the three constants also opens the last history URL from the
		// database.
		return dbconnect.getLastHistoryUrl();
	}

	public int getStartupPageType() {
		return getPreference().getInt(TAG_STARTUP_TYPE, TYPE_HOMEPAGE_BLANK);
	}

	public void setStartupPageType(int type) {
		final SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(TAG_STARTUP_TYPE, type);
		editor.apply();
	}

	public void enableHistory(boolean enable) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putBoolean(TAG_ENABLE_HISTORY, enable);
		editor.apply();
	}

	public boolean isEnableHistory() {
		// History recording stays on unless it has been disabled.
		return getPreference().getBoolean(TAG_ENABLE_HISTORY, true);
	}

	public static boolean isConnectedWifi() {
		// check null object
		if (mInstance == null)
			return false;
		// get manager connection
		ConnectivityManager manager = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		manager.getActiveNetworkInfo();
		return true;
	}

	public static boolean isOnline() {
		boolean isConnect = false;
		// check null object
		if (mInstance == null)
			return false;
		// get manager connection
		ConnectivityManager manager = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// get info network
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only when an active network is connected or still connecting; no active network
		// gives false, as does a missing instance before onCreate.
		if (info == null || !info.isConnectedOrConnecting()) {
			isConnect = false;
		} else {
			isConnect = true;
		}
		return isConnect;
	}

	public static boolean isValidEmailAddress(String email) {
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern p = Pattern.compile(ePattern);
		// The whole trimmed string must match; a null email throws on trim.
		Matcher m = p.matcher(email.trim());
		return m.matches();
	}

	public String getPhone() {
		String uid = "";
		try {
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// Builds an id from the SIM serial and the device id joined by "_", and uses "N_" in
			// place of the serial when it is null, empty or the text "null".
			uid = mTelephonyMgr.getSimSerialNumber();
			if (uid == null) {
				uid = "";
			}
			if (uid.equalsIgnoreCase("null")) {
				uid = "";
			}

			if (uid.equalsIgnoreCase("")) {
				uid = "N_" + mTelephonyMgr.getDeviceId();
			} else {
				uid = uid + "_" + mTelephonyMgr.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}
}
