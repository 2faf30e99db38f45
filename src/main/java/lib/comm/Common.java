package lib.comm;

import java.net.URI;

/**
 * Addresses and keys of the outside services. The system property idolexplorer.server (for example
 * http://127.0.0.1:8080) points every outside address at that server; without it each address
 * stays as written.
 */
public class Common {
	public static final String SERVER = System.getProperty("idolexplorer.server");

	/** The url with its scheme and host replaced by the server setting, when there is one. */
	public static String at(String url) {
		return SERVER == null ? url : url.replaceFirst("^[a-z]+://[^/]+", SERVER);
	}

	/** The host of the server setting, when there is one. */
	public static String host(String host) {
		return SERVER == null ? host : URI.create(SERVER).getHost();
	}

	static final String url_server = at("http://api.example/app/");

	public static final String url_getVersion = url_server + "getVersion";
	public static final String url_doLogin = url_server + "doLogin";
	public static final String url_doJoinFile = url_server + "doJoinFile";
	public static final String url_updateProfile = url_server + "updateProfile";
	public static final String url_updatePhoto = url_server + "updatePhoto";
	public static final String url_updateProfileFile = url_server + "updateProfileFile";
	public static final String url_getChartList = url_server + "getChartList";
	public static final String url_getUserData = url_server + "getUserData";
	public static final String url_getUserBoardList = url_server + "getUserBoardList";
	public static final String url_getBoardList = url_server + "getBoardList";
	public static final String url_doWriteBoard = url_server + "doWriteBoard";
	public static final String url_doReport = url_server + "doReport";
	public static final String url_doWriteComment = url_server + "doWriteComment";
	public static final String url_getCommentList = url_server + "getCommentList";
	public static final String url_doWithdraw = url_server + "doWithdraw";
	/** A user's uploaded picture is this address followed by the user key. */
	public static final String url_photo = url_server + "photo/";

	public static final String GOOGLE_YOUTUBE_KEY = "YOUTUBE_API_KEY";
	/** Results asked for in one page of a YouTube search. */
	public static final long GOOGLE_YOUTUBE_NUMBER = 10;
}
