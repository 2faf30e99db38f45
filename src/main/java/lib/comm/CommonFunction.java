package lib.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import my.good.app.idolexplorer.R;

/**
 * Functions the screens share: the account kept in SharedPreferences (user key 0 means no account,
 * text values are "" when nothing is stored), the network check, the progress dialog and a few
 * addresses.
 */
public class CommonFunction {
	String TAG = "CommonFunction";

	static final String PREF_NAME = "account";
	static final String USER_KEY = "user_key";
	static final String USER_NAME = "user_name";
	static final String ABOUT = "about";
	static final String AD_ID = "ad_id";
	static final String STATUS = "status";
	static final String LAST_LOGIN_DAY = "last_login_day";

	Activity act;
	SharedPreferences pref;
	ProgressDialog progressDialog;

	public CommonFunction(Activity act) {
		this.act = act;
		this.pref = act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/*--------------------------------------------------
	 * Account
	--------------------------------------------------*/
	public int getUserKey() { return pref.getInt(USER_KEY, 0); }
	public void setUserKey(int userKey) { pref.edit().putInt(USER_KEY, userKey).apply(); }

	/** getName and getUserName read the same stored name; storing null removes it. */
	public String getUserName() { return pref.getString(USER_NAME, ""); }
	public void setUserName(String name) { pref.edit().putString(USER_NAME, name).apply(); }
	public String getName() { return getUserName(); }
	public void setName(String name) { setUserName(name); }

	public String getAbout() { return pref.getString(ABOUT, ""); }
	public void setAbout(String about) { pref.edit().putString(ABOUT, about).apply(); }

	public String getAdId() { return pref.getString(AD_ID, ""); }
	public void setAdId(String adId) { pref.edit().putString(AD_ID, adId).apply(); }

	public int getStatus() { return pref.getInt(STATUS, 0); }
	public void setStatus(int status) { pref.edit().putInt(STATUS, status).apply(); }

	/** The day of month the chart was last loaded from the server; 0 before the first time. */
	public int getLastLoginDay() { return pref.getInt(LAST_LOGIN_DAY, 0); }
	public void setLastLoginDay(int day) { pref.edit().putInt(LAST_LOGIN_DAY, day).apply(); }

	/*--------------------------------------------------
	 * Network and progress
	--------------------------------------------------*/
	/** True when a network is connected; otherwise a toast tells the user and it gives false. */
	public boolean chkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) return true;
		Toast.makeText(act, R.string.network_error, Toast.LENGTH_SHORT).show();
		return false;
	}

	public void startProgressDialog() {
		if (progressDialog == null) progressDialog = new ProgressDialog(act);
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	/*--------------------------------------------------
	 * Text and addresses
	--------------------------------------------------*/
	/** "yyyy-MM-dd HH:mm:ss" from the server as "yyyy.MM.dd HH:mm"; text that does not parse comes back as it is. */
	public String getDate(String serverTime) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			SimpleDateFormat out = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
			return out.format(in.parse(serverTime));
		} catch (Exception e) {
			return serverTime;
		}
	}

	public String getProfileUrl() {
		return Common.url_photo + getUserKey();
	}

	/** The store page of this app. */
	public String getPackageUrl() {
		return "https://play.google.com/store/apps/details?id=" + act.getPackageName();
	}

	/** Ends the app: finishes every activity of its task. */
	public void endService() {
		act.finishAffinity();
	}
}
