/*
 * Start-up screen. It fetches the device's advertising id in the background, retrying every second
 * on failure, then logs in through JsonManager and opens Act_Main. Each task posts a Message whose
 * what is its result code to mMainHandler, which starts the next step on the main thread.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import lib.comm.CommonFunction;
import lib.utils.FileManager;
import lib.utils.JsonManager;

public class Act_Init
	extends Activity {
	private String TAG = "Act_Init";
	CommonFunction mCF = null;
	Activity act = null;

	FileManager fileManager;
	int localVersion, webVersion, result;
	String adId = null;
	JsonManager jsonManager;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_init);
		act = this;
		result = 0;

		mCF = new CommonFunction(act);
		if (this.mCF.chkNetwork() == false) {
			// Without network no task is started and the screen stays as it is.
			return;
		}
		
		jsonManager = new JsonManager(act);
		fileManager = new FileManager(act);

		new getAdId().execute();
	}

	class getAdId extends AsyncTask<Void, Void, Integer> {
		/**
		 * 220 is kept when the id is fetched; an exception changes it to 320, which the handler
		 * answers with a retry.
		 */
		int result = 220;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				adId = AdvertisingIdClient.getAdvertisingIdInfo(act).getId();
				mCF.setAdId(adId);
			} catch (Exception e) {
				e.printStackTrace();
				result = 320;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Message message = Message.obtain();
			message.what = result;
			// A failed fetch is tried again after a second, not at once.
			mMainHandler.sendMessageDelayed(message, result == 320 ? 1000 : 0);
		}
	}

	/**
	 * Created while the activity is being built, so it handles messages on the main thread, where
	 * tasks may be started and activities opened.
	 */
	Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
				// fetch the advertising id again
				case 320:
					new getAdId().execute();
					break;

				// advertising id fetched, log in
				case 220:
					new doLoginTask().execute();
					break;
				// open the main screen
				case 310:
					intent = new Intent (act, Act_Main.class);
					startActivity(intent);
					finish();
					break;
				case 210:
					intent = new Intent (act, Act_Main.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	};

	class doLoginTask extends AsyncTask<Void, Void, Integer> {
		int result;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return jsonManager.doLogin();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Message message = Message.obtain();
			message.what = result;
			// The login result reaches the handler one second later.
			mMainHandler.sendMessageDelayed(message, 1000);
		}
	}
}
