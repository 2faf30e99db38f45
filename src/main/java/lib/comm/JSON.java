/*
 * Holds string constants only: the keys read from and written to JSON, then three file names. Code
 * that builds or parses a message has to use the same key the server does, so changing a value
 * here changes what is sent and looked up.
 */
package lib.comm;

/**
 * Field names of the JSON that the app and its servers exchange, and the cache file names that
 * FileManager keeps images under.
 */
public class JSON {
	public static final String VERSION = "version";
	public static final String RESULT = "result";
	public static final String STATUS = "status";
	/**
	 * USER_KEY, ABOUT, AD_ID and STATUS match the strings CommonFunction stores preferences under,
	 * but they are separate constants, so changing one leaves the other as it is.
	 */
	public static final String USER_KEY = "user_key";
	public static final String NAME = "name";
	public static final String ABOUT = "about";
	public static final String AD_ID = "ad_id";
	public static final String ARRAY = "array";
	public static final String RANK = "rank";
	public static final String TITLE = "title";
	public static final String VIDEO_ID = "video_id";
	public static final String URL = "url";
	public static final String MSG_KEY = "msg_key";
	public static final String FROM_KEY = "from_key";
	public static final String FROM_NAME = "from_name";
	public static final String MSG_TIME = "msg_time";
	public static final String MSG_BODY = "msg_body";
	public static final String CNT = "cnt";
	public static final String INDEX = "index";
	public static final String MEMBER_ID = "member_id";
	public static final String MEMBER_NAME = "member_name";
	public static final String TIME = "time";
	public static final String TEXT = "text";
	public static final String TYPE = "type";
	public static final String SEARCH = "search";

	/**
	 * These three are file names, not JSON keys.
	 */
	public static final String PROFILE = "profile.png";
	public static final String BOARD = "board.jpg";
	public static final String TALK = "talk.jpg";
}
