package lib.data;

import lib.comm.Common;

/**
 * A user shown on the user home screen.
 */
public class UserData {
	String TAG = "UserData";

	int userKey;
	String name;
	String about;

	public void setUserKey(int userKey) { this.userKey = userKey; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getAbout() { return about; }
	public void setAbout(String about) { this.about = about; }

	/** The user's picture. */
	public String getUrl() { return Common.url_photo + userKey; }
}
