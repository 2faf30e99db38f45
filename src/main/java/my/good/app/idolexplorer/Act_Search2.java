/*
 * Runs a video lookup that makes one request and gets one reply per search, over a plain blocking
 * Socket. Pressing Enter appends the key to the stored history and posts SEARCH_START. The handler
 * shows a progress dialog and starts a SearchThread. That thread opens the connection if needed,
 * writes the request as a length-prefixed UTF-8 frame, blocks on a framed reply, parses its videos
 * into getVideoList and posts SEARCH_END. The handler then moves those videos into videoList for
 * the adapter. The socket and its streams are shared fields that closeSocket drops.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import lib.adapter.VideoAdapter;
import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.VideoData;
import lib.utils.JsonManager;
import lib.utils.TinyDB;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Search2 extends AppCompatActivity {

    String TAG = "Act_Search";
    CommonFunction mCF = null;

    Activity act = null;
    int memberId = 0;

    String searchKey = "";          // 검색 키워드 저장 변수

    ActionBar actionBar;            // 액션바

    // 코어
    JsonManager jsonManager;        // JsonManager

    AutoCompleteTextView atSearch;  // 자동완성뷰
    ArrayAdapter<String> atAdapter; // 자동완성에 입력된 문자가 표시될 어댑터
    ListView lvSearch;          // 검색 결과 ListView

    ArrayList searchList;           // 검색 데이터 리스트
    TinyDB searchDB;                // 검색 DB

    ArrayList<VideoData> videoList;            // 비디오 리스트
    ArrayList<VideoData> getVideoList;         // 검색 결과를 가져온 비디오 리스트
    VideoAdapter videoAdapter;                 // 비디오 어댑터

    /******* 소켓 통신 변수 *******/
    JSONArray jarray;
    JSONObject jreq;        // 전송 JSON
    JSONObject jres;        // 응답 JSON
    /**
     * Both streams wrap the current socket. initSocket creates them only when they are missing,
     * and closeSocket nulls them together with the socket.
     */
    DataInputStream inputStream;        // 소켓 입력 스트림
    DataOutputStream outputStream;      // 소켓 출력 스트림
    Socket socket = null;
    String userInput;
    /**
     * Written and parsed on SearchThread, not on the main thread.
     */
    String recv;
    /**
     * Holds the most recent search thread. Each SEARCH_START replaces this reference with a new
     * thread.
     */
    SearchThread searchThread;
    SwipeRefreshLayout swipeRefreshLayout; //스와이프 생성

    // 검색 조건문
    static final int SEARCH_START = 100;
    /**
     * SEARCH_END is a local message from SearchThread meaning its work is over, whether it
     * succeeded or failed.
     */
    static final int SEARCH_END = 200;
    static final int SEARCH_MORE = 300;

    VideoData video;

    // 핸들러 이벤트
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SEARCH_START:
                    mCF.startProgressDialog();
                    // Network I/O cannot run on the main thread, so each search gets its own
                    // thread.
                    searchThread = new SearchThread(SEARCH_START);
                    searchThread.start();
                    break;
                case SEARCH_END:
                    mCF.stopProgressDialog();
                    // Each reply replaces the earlier search's videos.
                    videoList.clear();
                    // SearchThread finished filling getVideoList before it posted this message, so
                    // the list is complete when copied. Clearing it leaves it ready for the next
                    // search.
                    for(int i = 0 ; i < getVideoList.size() ; i++){
                        videoList.add(getVideoList.get(i));
                    }
                    getVideoList.clear();
                    videoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // onPause comes first, so onStop and onDestroy usually find socket null. The next search
        // reopens it.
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
     * Errors from close are swallowed. The socket and streams are nulled only when close returns
     * normally.
     */
    void closeSocket(){
        try{
            if(socket!=null){
                socket.close();
                socket = null;
                // The streams belong to the closed socket; initSocket makes new ones.
                inputStream = null;
                outputStream = null;
            }
        }catch (Exception e){}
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
            // Returning here leaves the action bar, lists and views unset.
            return;
        }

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

    /**
     * Creates only whichever of the socket and its streams is missing. Any exception, such as a
     * failed connect, is swallowed here. The caller then hits a null stream, and SearchThread's
     * catch handles that.
     */
    void initSocket(){
        try{
            if(socket==null){
                socket = new Socket(Common.host("203.0.113.10"), 8000);
            }
            if(outputStream==null) {
                outputStream = new DataOutputStream(socket.getOutputStream());
            }
            if(inputStream==null) {
                inputStream = new DataInputStream(socket.getInputStream());
            }
        }catch (Exception e){}
    }

    // 길이(int)를 앞에 붙여 UTF-8 바이트 전송
    public void writeUTF8(String str, DataOutput output) throws IOException {
        // The length counts bytes, not characters: café has 4 characters but 5 UTF-8 bytes, so 5
        // is written before it.
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        output.writeInt(bytes.length);
        output.write(bytes);
    }

    // 길이(int)를 먼저 읽고 그만큼 UTF-8 바이트 수신
    public String readUTF8(DataInput in) throws IOException {
        // A negative value cannot be a frame size, so it is rejected before any buffer is
        // allocated.
        int n = in.readInt();
        if (n < 0) {
            throw new IOException("Invalid length: " + n);
        }
        // The starting capacity is capped at 8192, so a large claimed length does not allocate its
        // full size up front. The buffer grows only as bytes actually arrive.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(n, 8192));
        byte[] chunk = new byte[8192];
        int remaining = n;
        // Reads in chunks of at most 8192 bytes: n = 20000 takes 8192, 8192 and 3616. readFully
        // blocks until each chunk is complete and throws EOFException if the stream ends first.
        // For n = 0 the loop is skipped and an empty string is returned.
        while (remaining > 0) {
            int len = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, len);
            buffer.write(chunk, 0, len);
            remaining -= len;
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 저장 검색 데이터 초기화
     */
    void initSearchDB(){
        searchDB = new TinyDB(act);
        searchList = searchDB.getListString(JSON.SEARCH);
        atAdapter = new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, searchList);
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
                // Every Enter appends the key, repeats included. At exactly 10 entries the oldest
                // is removed after the append, so the list stays at 10.
                if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    searchKey = atSearch.getText().toString();

                    if(searchList.size() == 10){
                        searchList.add(searchKey);
                        searchList.remove(0);
                    }else{
                        searchList.add(searchKey);
                    }

                    searchDB.remove(JSON.SEARCH);
                    searchDB.putListString(JSON.SEARCH, searchList);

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

        lvSearch.setAdapter(videoAdapter);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(act, Act_Youtube_Player.class);
                intent.putExtra(JSON.INDEX, position);
                intent.putExtra(JSON.TYPE, 2);
                // The player gets the full result list and the tapped position, with type fixed at
                // 2.
                intent.putParcelableArrayListExtra(JSON.ARRAY, videoList);
                startActivity(intent);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

    }

    /**
     * 액션바 메뉴 선택 이벤트
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Performs one request and one reply per run. It uses the activity's shared fields jreq, recv,
     * jres, jarray, video and getVideoList, and reports back only through the handler.
     */
    class SearchThread extends Thread {
        int searchType = SEARCH_START;

        SearchThread(int searchType){
            this.searchType = searchType;
        }
        @Override
        public void run() {

            try{
                // The connection is opened here, off the main thread, when there is none: at the
                // first search and after onPause or a failure closed it.
                initSocket();
                // The handler only ever starts this thread with SEARCH_START, and the current key
                // is written into the request each time.
                jreq.put(JSON.TYPE, searchType);
                jreq.put(JSON.SEARCH, searchKey);
                writeUTF8(jreq.toString(), outputStream);
                outputStream.flush();

                // Blocks until the whole framed reply has arrived or the connection fails.
                recv = readUTF8(inputStream);
                Log.e(TAG, "recv=" + recv);

                jres = new JSONObject(recv);
                jarray = jres.getJSONArray(JSON.ARRAY);
                // Each item must have a title, URL, name and video id, or getString throws into
                // the catch below.
                for(int i = 0 ; i < jarray.length() ; i++){
                    JSONObject json = jarray.getJSONObject(i);
                    video = new VideoData();
                    video.setTitle(json.getString(JSON.TITLE));
                    video.setImgUrl(json.getString(JSON.URL));
                    video.setName(json.getString(JSON.NAME));
                    video.setVideoId(json.getString(JSON.VIDEO_ID));
                    getVideoList.add(video);
                }

                // Posting only after the loop guarantees the handler sees the finished list.
                Message msg = Message.obtain();
                msg.what = SEARCH_END;
                handler.sendMessage(msg);

            }catch (Exception e){
                // On any failure the connection is dropped, and SEARCH_END still closes the
                // progress dialog, listing what arrived.
                e.printStackTrace();
                closeSocket();
                handler.sendEmptyMessage(SEARCH_END);
            }
        }
    }
}
