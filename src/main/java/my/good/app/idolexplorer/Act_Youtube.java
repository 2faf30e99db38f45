/*
 * Searches YouTube for the text passed in the intent and lists the matching videos page by page; a
 * tap opens the player screen. onCreate builds an empty list and its adapter, initView wires the
 * list and prepares a single search query, and each doGetVideoTask runs that query off the UI
 * thread and appends the page on it. The shared nextToken and lockListView fields tie the tasks
 * together: lockListView stops a second fetch from starting while one is running, and nextToken
 * moves the reused query on to the following page.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.ad.AdManager;
import lib.adapter.VideoAdapter;
import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.VideoData;
import lib.db.VideoDBHelper;

public class Act_Youtube extends AppCompatActivity {

    static String TAG = "Frag_Youtube";
    CommonFunction mCF = null;
    VideoDBHelper videoDBHelper;
    ListView listView;
    VideoAdapter videoAdapter;
    Activity act = null;
    int memberId = 0;
    AdManager admob;
    String key = "";
    String searchKey;
    /**
     * Starts true so that scrolling cannot start a fetch before the first page arrives;
     * onPostExecute clears it, and the scroll listener sets it again before each new task.
     */
    boolean lockListView = true;

    private YouTube youtube;
    private YouTube.Search.List query;
    private ArrayList<VideoData> videoList;
    /**
     * Null before the first page and after the last one. Each response replaces it with its
     * next-page token.
     */
    String nextToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_youtube);

        act = this;

        mCF = new CommonFunction(act);
        // Without a network nothing below runs, so no list, query or fetch is set up.
        if(!mCF.chkNetwork()) return;

        initAd();

        Intent it = getIntent();
        try {
            searchKey = it.getStringExtra(JSON.SEARCH);
        }catch(Exception e){
            searchKey = "KPOP";
        }

        videoDBHelper = new VideoDBHelper(act);

        videoList = new ArrayList<>();

        // The adapter is given this list object, and later pages are appended to the same object
        // rather than replacing it.
        videoAdapter = new VideoAdapter(act, videoList);

        initView();

        new doGetVideoTask().execute();
    }


    void initAd(){
        admob = AdManager.getInstance();
        admob.setActivity(this);
        admob.runBannerAd();
    }

    void initView(){
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The player gets the whole loaded list with type 2, which it plays directly, and
                // the tapped position as its start index.
                Intent intent = new Intent(act, Act_Youtube_Player.class);
                intent.putExtra(JSON.INDEX, i);
                intent.putExtra(JSON.TYPE, 2);
                intent.putParcelableArrayListExtra(JSON.ARRAY, videoList);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires when the last row is on screen: with 20 rows and 8 visible, firstVisibleItem
            // 12 gives 12 >= 20 - 8. The totalItemCount check skips an empty list.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is reached
                if ((firstVisibleItem >= (totalItemCount-visibleItemCount)) && (totalItemCount != 0)) {
                    // No next-page token after the last page: nothing more to fetch.
                    if(!lockListView && nextToken != null) {
                        lockListView = true;
                        new doGetVideoTask().execute();
                    }
                }
            }
        });

        HttpRequestInitializer initializer = new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {

            }
        };
        try{
            // The root URL is passed through Common.at. The query built below is kept and reused
            // by every fetch, and only its page token changes.
            youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), initializer).setApplicationName(act.getString(R.string.app_name)).setRootUrl(Common.at(YouTube.DEFAULT_ROOT_URL)).build();
            query = youtube.search().list("id,snippet");
            query.setKey(Common.GOOGLE_YOUTUBE_KEY);
            query.setType("video");
            query.setMaxResults(Common.GOOGLE_YOUTUBE_NUMBER);
            query.setQ(searchKey);
        } catch (IOException e) {
            Log.e(TAG, "Fail to init YouTube data" + e);
        }
 }

    /**
     * Each instance fetches one page; a new task is created for every fetch because an AsyncTask
     * can be executed only once.
     */
    class doGetVideoTask extends AsyncTask<Void, String, Void>{
        ArrayList<VideoData> pageList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. On the first run the token is null, so the
            // query asks for the first page.
            if(nextToken != null){
                Log.e(TAG, "setPageToken=" + nextToken);
                query.setPageToken(nextToken);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SearchListResponse response = query.execute();
                List<SearchResult> results = response.getItems();

                // Null after the last page, which stops the scroll listener from starting any
                // further fetch.
                nextToken = response.getNextPageToken();

                Log.e(TAG, "getNextPageToken=" + nextToken);

                VideoData data;
                String temp[];
                for(SearchResult singleVideo : results) {
                    data = new VideoData();

                    data.setTitle(singleVideo.getSnippet().getTitle());
                    // Keeps only the date part, the text before 'T'; a value with no 'T' is kept
                    // whole.
                    temp = singleVideo.getSnippet().getPublishedAt().toString().split("T");
                    if(temp.length > 1){
                        data.setDateTime(temp[0]);
                    }else{
                        data.setDateTime(singleVideo.getSnippet().getPublishedAt().toString());
                    }
                    data.setName(singleVideo.getSnippet().getDescription());
                    data.setImgUrl(singleVideo.getSnippet().getThumbnails().getDefault().getUrl());
                    data.setVideoId(singleVideo.getId().getVideoId());

                    // Rows are staged here. onPostExecute appends them to the list the adapter
                    // holds, on the UI thread.
                    pageList.add(data);
                }

            } catch (IOException ex) {
                // On failure the page stays empty, and onPostExecute still unlocks the list.
                Log.e(TAG, "Fail to get YouTube data" + ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, so the adapter's list is only ever changed there.
            lockListView = false;
            videoList.addAll(pageList);
            videoAdapter.notifyDataSetChanged();
        }
    }
}
