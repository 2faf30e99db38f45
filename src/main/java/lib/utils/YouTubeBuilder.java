/*
 * Builds YouTube Data API search requests for videos that match a keyword. The YouTube client is
 * created on the first call to build and reused by later calls. Each call makes a fresh
 * Search.List request, sets its part, API key, type, result count and query text, and returns it
 * unexecuted for the caller to run.
 */
package lib.utils;

import android.app.Activity;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;

import lib.comm.Common;

import my.good.app.idolexplorer.R;

public class YouTubeBuilder {

    String TAG = "YouTubeBuilder";

    private Activity act = null;
    private YouTube youtube;
    private YouTube.Search.List query;

    public YouTubeBuilder(Activity activity) {
        act = activity;
    }

    /**
     * If creating the request throws IOException, the error is logged and the request from the
     * previous call is returned, or null if no earlier call succeeded.
     */
    public YouTube.Search.List build(long maxResults, String keyword) {
        try {

            if (youtube == null) {
                // This object is used to make YouTube Data API requests. The last
                // argument is required, but since we don't need anything
                // initialized when the HttpRequest is initialized, we override
                // the interface and provide a no-op function.
                youtube = new com.google.api.services.youtube.YouTube
                        .Builder(new NetHttpTransport(), new JacksonFactory(),
                        new HttpRequestInitializer() {
                            @Override
                            public void initialize(HttpRequest request) throws IOException { }
                        })
                        .setApplicationName(act.getString(R.string.app_name))
                        .setRootUrl(Common.at(YouTube.DEFAULT_ROOT_URL))
                        .build();
            }

            query = youtube.search().list("id,snippet");
            query.setKey(Common.GOOGLE_YOUTUBE_KEY);
            // Setting the type to video limits results to videos, leaving out channels and
            // playlists.
            query.setType("video");
            query.setMaxResults(maxResults);
            query.setQ(keyword);

        } catch (IOException e) {
            Log.e(TAG,"Fail to init YouTube data" + e);
        }
        return query;
    }
}
