// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier), whose id comes
// from the device's Play services, not here: a random UUID made once and kept in the device's storage.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	static final String PREFS = "adid";
	static final String KEY_ID = "id";

	/**
	 * The same id on every call on one device, made on the first call.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return new Info(id);
	}

	public static final class Info {
		final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
