/*
 * Runs a paged video search over one TcpClient connection while the screen is in the foreground.
 * Pressing Enter records the key in the search history and posts SEARCH_START. The handler then
 * shows a progress dialog and doSearch sends a JSON request. The TcpClient listener keeps each
 * reply in recv and posts SEARCH_RECV, so recvSearch parses it on the handler's thread and fills
 * videoList, which videoAdapter displays. lockListView decides when reaching the bottom may
 * request more. The connection is built in onResume and dropped in onPause.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.net.Socket;
import java.util.ArrayList;

import lib.ad.AdManager;
import lib.adapter.VideoAdapter;
import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.VideoData;
import lib.utils.JsonManager;
import lib.utils.TcpClient;
import lib.utils.TinyDB;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search screen that sends queries through a TcpClient connection and lists each search's videos.
 * Scrolling to the bottom asks the server for more, until the server's end.
 */
public class Act_Search extends AppCompatActivity {

    String TAG = "Act_Search";
    CommonFunction mCF = null;

    Activity act = null;
    int memberId = 0;

    String searchKey = "";          // 검색 키워드 저장 변수

    AdManager admob;

    ActionBar actionBar;            // 액션바

    // 코어
    JsonManager jsonManager;        // JsonManager

    AutoCompleteTextView atSearch;  // 자동완성뷰
    ArrayAdapter<String> atAdapter; // 자동완성에 입력된 문자가 표시될 어댑터
    ListView lvSearch;          // 검색 결과 ListView

    /**
     * Raw list of past search keys loaded from searchDB. The same list object is handed to
     * atAdapter as its dropdown items.
     */
    ArrayList searchList;           // 검색 데이터 리스트
    TinyDB searchDB;                // 검색 DB

    ArrayList<VideoData> videoList;            // 비디오 리스트
    /**
     * Staging list. recvSearch fills it from one reply, copies it into videoList and empties it,
     * so it is empty between replies.
     */
    ArrayList<VideoData> getVideoList;         // 검색 결과를 가져온 비디오 리스트
    VideoAdapter videoAdapter;                 // 비디오 어댑터

    /******* 소켓 통신 변수 *******/
    JSONArray jarray;
    JSONObject jreq;        // 전송 JSON
    JSONObject jres;        // 응답 JSON
    String userInput;
    /**
     * Latest raw reply text. The TcpClient listener writes it, and recvSearch reads it once the
     * SEARCH_RECV message is handled.
     */
    String recv;
    TcpClient tcpClient = null;

    // 검색 조건문
    static final int SEARCH_START = 100;
    /**
     * SEARCH_START and SEARCH_MORE go out as the request's type and come back as the reply's type.
     * SEARCH_END only arrives in replies, and SEARCH_RECV is used only as a local handler message.
     */
    static final int SEARCH_END = 200;
    static final int SEARCH_MORE = 300;
    static final int SEARCH_RECV = 400;

    /**
     * Starts locked, so the empty list cannot ask for more pages before the first search. While it
     * is true, reaching the bottom sends nothing.
     */
    boolean lockListView = true;

    VideoData video;

    // 핸들러 이벤트
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SEARCH_START:
                    mCF.startProgressDialog();
                    // Stays locked until a reply arrives, so scrolling over the old results cannot
                    // send SEARCH_MORE for the new key.
                    lockListView = true;
                    doSearch(SEARCH_START);
                    break;
                case SEARCH_MORE:
                    // No lock is set here, because onScroll already set it before posting this
                    // message.
                    mCF.startProgressDialog();
                    doSearch(SEARCH_MORE);
                    break;
                case SEARCH_RECV:
                    mCF.stopProgressDialog();
                    // Any reply unlocks paging again; SEARCH_END locks it until the next search.
                    lockListView = false;
                    recvSearch();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // onPause always comes before onStop and onDestroy, so those later calls usually find
        // tcpClient null and do nothing. onResume builds a new client.
        closeSocket();
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeSocket();
    }

    /**
     * Does nothing when no client exists, so the repeated calls from the three lifecycle methods
     * have no effect. Exceptions from disconnect are swallowed, and in that case tcpClient is not
     * nulled.
     */
    void closeSocket(){
        try{
            if(tcpClient!=null) {
                tcpClient.disconnect();
                tcpClient = null;
            }
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again after every return from the background, rebuilding the
        // client that onPause dropped.
        initSocket();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);

        // 기본 변수 초기화
        act = this;
        mCF =  new CommonFunction(act);

        // 네트워크 체크
        if(!mCF.chkNetwork()){
            // Returning here leaves the action bar, lists and views unset, but onResume still runs
            // and opens the connection.
            return;
        }

        initAd();

        // 액션바 초기화
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.search);

        jsonManager = new JsonManager(act);

        videoList = new ArrayList<VideoData>();
        getVideoList = new ArrayList<VideoData>();
        videoAdapter = new VideoAdapter(act, videoList);

        jreq = new JSONObject();
        jres = new JSONObject();

        // 초기화 실행
        initSearchDB();
        initView();
    }

    void initAd(){
        admob = AdManager.getInstance();
        admob.setActivity(this);
        admob.runBannerAd();
    }
    
    /**
     * Builds and connects a client only when none exists, so repeated onResume calls keep a single
     * connection. The listener forwards each reply to the handler instead of parsing it inside the
     * callback.
     */
    void initSocket(){

        if(tcpClient==null) {

            tcpClient = new TcpClient(Common.host("203.0.113.10"), 8000);
            tcpClient.setOnTcpClientListener(new TcpClient.OnCallBackListener() {
                @Override
                public void onConnect(Socket socket) {

                }

                @Override
                public void onReceive(String jsonStr) {
                    // recv holds one reply at a time. The message carries no data and only signals
                    // that recv is ready.
                    recv = jsonStr;
                    Message msg = Message.obtain();
                    msg.what = SEARCH_RECV;
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(Socket socket, String error) {

                }
            });
            tcpClient.connect();

        }

    }

    /**
     * 저장 검색 데이터 초기화
     */
    void initSearchDB(){
        searchDB = new TinyDB(act);
        searchList = searchDB.getListString(JSON.SEARCH);
        atAdapter = new ArrayAdapter<>(act, android.R.layout.simple_dropdown_item_1line, searchList);
    }

    /**
     * Adds searchKey unless it is already present, compared ignoring case. At exactly 10 entries
     * the key is appended and the oldest is removed, so the list stays at 10: with a through j
     * stored, entering k leaves b through k. After any change the whole list is written back to
     * searchDB.
     */
    void handleSearchHistory(){
        boolean check = false;
        for(int i = 0 ; i < searchList.size() ; i++){
            if(searchKey.equalsIgnoreCase((String)searchList.get(i))){
                check = true;
            }
        }
        if(!check){
            if(searchList.size() == 10){
                searchList.add(searchKey);
                searchList.remove(0);
            }else{
                searchList.add(searchKey);
            }
            searchDB.remove(JSON.SEARCH);
            searchDB.putListString(JSON.SEARCH, searchList);
        }
    }

    /**
     * 뷰 초기화
     */
    public void initView(){

        // 자동완성뷰 초기화
        atSearch = (AutoCompleteTextView)findViewById(R.id.at_search);
        atSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter acts, so one press starts one search. Returning
                // true consumes the key, and the history is updated before the request is posted.
                if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    searchKey = atSearch.getText().toString();
                    handleSearchHistory();

                    Message msg = Message.obtain();
                    msg.what = SEARCH_START;
                    handler.sendMessage(msg);
                    return true;
                } else{
                    return false;
                }
            }
        });
        atSearch.setAdapter(atAdapter);
        atSearch.setThreshold(0);

        lvSearch = (ListView)findViewById(R.id.lv_search);
        lvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {}

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount
                    , int totalItemCount) {

                // 스크롤 상태에 따라 아래로 갔을떄
                if (firstVisibleItem >= totalItemCount - visibleItemCount &&
                        totalItemCount != 0 && !lockListView) {
                    Log.e(TAG, "call search more!!!!");
                    // onScroll keeps firing while the list sits at the bottom, so locking before
                    // posting stops each event from queueing another SEARCH_MORE until a reply
                    // unlocks it.
                    lockListView = true;
                    Message msg = Message.obtain();
                    msg.what = SEARCH_MORE;
                    handler.sendMessage(msg);
                }
            }
        });

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player gets the whole current result list plus the tapped position, with
                // type fixed at 2.
                Intent intent = new Intent(act, Act_Youtube_Player.class);
                intent.putExtra(JSON.INDEX, position);
                intent.putExtra(JSON.TYPE, 2);
                intent.putParcelableArrayListExtra(JSON.ARRAY, videoList);
                startActivity(intent);
            }
        });
        lvSearch.setAdapter(videoAdapter);
    }

    /**
     * 검색 시작
     */
    void doSearch(int searchType){

        switch (searchType){
            case SEARCH_START:
                try{
                    jreq.put(JSON.TYPE, SEARCH_START);
                    // The key stays in jreq, so a later SEARCH_MORE repeats it. It goes out as
                    // typed.
                    jreq.put(JSON.SEARCH, searchKey);
                    tcpClient.send(jreq.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case SEARCH_MORE:
                try{
                    // Only the type changes. JSON.SEARCH still holds the key from the last
                    // SEARCH_START.
                    jreq.put(JSON.TYPE, SEARCH_MORE);
                    tcpClient.send(jreq.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Parses recv and branches on the reply's type field. Types other than the three handled here
     * are ignored. Malformed JSON or a missing type throws, and the exception is only printed.
     */
    void recvSearch(){
        try{
            jres = new JSONObject(recv);
            switch (jres.getInt(JSON.TYPE)){
                case SEARCH_END:
                    // The server's end marker: no more pages of this search. Results already listed
                    // stay, and the connection stays for the next search.
                    lockListView = true;
                    break;

                case SEARCH_START:
                    // A new search's first reply replaces the earlier results; follow-up replies
                    // append.
                    videoList.clear();
                case SEARCH_MORE:
                    // Each item needs a title, URL, name and video id. getString throws when any
                    // of them is missing, which ends parsing of this reply.
                    jarray = jres.getJSONArray(JSON.ARRAY);
                    for(int i = 0 ; i < jarray.length() ; i++){
                        JSONObject json = jarray.getJSONObject(i);
                        video = new VideoData();
                        video.setTitle(json.getString(JSON.TITLE));
                        video.setImgUrl(json.getString(JSON.URL));
                        video.setName(json.getString(JSON.NAME));
                        video.setVideoId(json.getString(JSON.VIDEO_ID));
                        getVideoList.add(video);
                    }

                    // Parsed items are appended after the existing ones, so successive SEARCH_MORE
                    // pages build up in the order they arrive.
                    for(int i = 0 ; i < getVideoList.size() ; i++){
                        videoList.add(getVideoList.get(i));
                    }
                    getVideoList.clear();
                    // The adapter was built on videoList itself, so it only needs to be told the
                    // list changed.
                    videoAdapter.notifyDataSetChanged();
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 액션바 메뉴 선택 이벤트
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves the same as the back button.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
