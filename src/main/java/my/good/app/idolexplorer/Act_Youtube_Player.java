/*
 * Plays a list of videos in an embedded YouTube player, with play/pause, previous, next, repeat,
 * shuffle and a favorite action. onCreate fills the list from the chart database, the saved-video
 * database or the intent, according to the type extra, and initView starts the player fragment and
 * wires the controls. Every track change goes through playIndex and doNewPlay, which move the
 * title, the list highlight and the player to the entry at that index. Player callbacks post
 * messages to mHandler instead of calling doNewPlay directly, and next and previous steps wrap
 * around the ends of the list.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import lib.adapter.VideoAdapter;
import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.VideoData;
import lib.db.ChartDBHelper;
import lib.db.VideoDBHelper;
import lib.utils.YouTubeBuilder;

public class Act_Youtube_Player extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener, YouTubePlayer.OnFullscreenListener {

    String TAG = Act_Youtube_Player.class.getSimpleName();
    CommonFunction mCF = null;
    Activity act = null;
    int memberId = 0;
    VideoDBHelper videoDBHelper;
    ChartDBHelper chartDBHelper;
    ListView listView;
    /**
     * Toggled by the repeat button; when set, a finished video is loaded again instead of
     * advancing.
     */
    boolean isRepeat = false;
    /**
     * Set from the player's onLoaded callback and used to reload the same video on repeat.
     */
    String currentVideoId = null;
    ImageView ivPlayPause, ivRepeat;
    YouTubePlayerSupportFragmentX playerView;
    YouTubePlayer player;
    YouTubeBuilder youTubeBuilder;
    Menu menu;
    VideoAdapter videoAdapter;
    /**
     * playType chooses the list source (0 chart, 1 saved videos, 2 list from the intent);
     * playIndex is the entry being played and the next one to play.
     */
    int playType = 0, playIndex = 0;
    ArrayList<VideoData> videoList;
    ActionBar actionBar;
    String toastMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_youtube_player);

        act = this;

        mCF = new CommonFunction(act);
        if(!mCF.chkNetwork()) return;

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("Music Box");

        videoDBHelper = new VideoDBHelper(act);
        chartDBHelper = new ChartDBHelper(act);

        videoList = new ArrayList<>();

        try {
            playType = getIntent().getIntExtra(JSON.TYPE, 0);

            playIndex = getIntent().getIntExtra(JSON.INDEX, 0);

            // Act_Youtube starts this screen with type 2 and its loaded list; an unknown type
            // leaves the list empty.
            switch (playType) {
                case 0:
                    chartDBHelper.getChartList(videoList);
                    break;

                case 1:
                    videoDBHelper.getVideoList(videoList);
                    break;

                case 2:
                    // Type 2 replaces the empty list with the one from the intent, so the adapter
                    // below must be built after this switch.
                    videoList = getIntent().getParcelableArrayListExtra(JSON.ARRAY);
                    break;
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        videoAdapter = new VideoAdapter(act, videoList);

        initView();

        youTubeBuilder = new YouTubeBuilder(act);

    }

    public void initView(){

        playerView = (YouTubePlayerSupportFragmentX)getSupportFragmentManager().findFragmentById(R.id.player_view);
        // Initialization is asynchronous, and the player field stays null until
        // onInitializationSuccess; that is why play, pause and doNewPlay check it.
        playerView.initialize(Common.GOOGLE_YOUTUBE_KEY, this);

        listView = (ListView)act.findViewById(R.id.listView);
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap jumps straight to that entry.
                playIndex = position;
                doNewPlay();
            }
        });

        ivPlayPause = (ImageView)act.findViewById(R.id.iv_play_pause);
        ivPlayPause.setOnClickListener(this);

        ivRepeat = (ImageView)act.findViewById(R.id.iv_repeat);
        ivRepeat.setOnClickListener(this);

        act.findViewById(R.id.iv_rewind).setOnClickListener(this);
        act.findViewById(R.id.iv_forward).setOnClickListener(this);
        act.findViewById(R.id.iv_shuffle).setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorite menu is left out for type 1, the list of saved videos, and when onCreate
        // set nothing up for want of a network.
        if(playType != 1 && videoList != null) getMenuInflater().inflate(R.menu.menu_youtube, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Only a toast is shown and the player stays null, so later taps only update the screen,
        // not playback.
        Toast.makeText(act, "Fail to youtube", Toast.LENGTH_LONG).show();
    }

    /**
     * Created on the thread that builds the activity, the main thread, so work posted from the
     * player callbacks runs there. A message with what 0 plays the entry at playIndex, and what 2
     * reloads the current video.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    doNewPlay();
                    break;

                case 2:
                    player.loadVideo(currentVideoId);
                    break;
            }
        }
    };

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player is stored and given listeners too; it goes on with its own video.
        this.player = player;
        player.setOnFullscreenListener(this);

        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onLoaded(String videoId) {
                currentVideoId = videoId;
            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoEnded() {
                Message msg = new Message();

                // Repeat reloads the video id reported by onLoaded and leaves playIndex as it is.
                if(isRepeat) {
                    Log.e(TAG, "you have to repeat");
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }else {
                    // Wraps to the start: with 5 videos, index 4 ends and playback goes back to
                    // index 0.
                    if (playIndex == (videoList.size() - 1)) {
                        playIndex = 0;
                    } else {
                        playIndex++;
                    }
                    msg.what = 0;
                    mHandler.sendMessage(msg);

                }
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                Message msg = new Message();
                if (playIndex == (videoList.size() - 1)) {
                    playIndex = 0;
                }else{
                    playIndex++;
                }
                msg.what = 0;
                // A failed video is skipped the same way, with a 2 second wait before the next one
                // loads.
                mHandler.sendMessageDelayed(msg, 2000);
            }
        });

        // A fresh player starts the entry at playIndex, the index passed in the intent.
        if (!wasRestored) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the rewind and forward cases send this message.
        Message msg = new Message();
        msg.what = 0;

        switch(view.getId()){
            case R.id.iv_play_pause:
                // Toggles by the player's current state; with no player yet it falls to doPlay,
                // which only changes the icon.
                if(player != null && player.isPlaying()){
                    doPause();
                }else{
                    doPlay();
                }
                break;

            case R.id.iv_repeat:
                if(ivRepeat.isSelected()) {
                    ivRepeat.setSelected(false);
                    isRepeat = false;
                }else{
                    ivRepeat.setSelected(true);
                    isRepeat = true;
                }
                break;

            case R.id.iv_rewind:
                if(playIndex != 0){
                    playIndex--;
                }else{
                    // Wraps to the end: from index 0 in a list of 5, rewind goes to index 4.
                    playIndex = videoList.size() - 1;
                }
                mHandler.sendMessage(msg);
                break;

            case R.id.iv_forward:
                // Forward wraps from the last index back to 0, as the end of a video does.
                if(playIndex == (videoList.size() - 1)){
                    playIndex = 0;
                }else{
                    playIndex++;
                }
                mHandler.sendMessage(msg);
                break;

            case R.id.iv_shuffle:
                if(videoList.isEmpty()) break;
                // A new Random seeded from the clock gives a different order on each tap.
                long seed = System.nanoTime();
                // Only the order changes. playIndex then points at the playing video again, so the
                // highlight and the next/previous steps follow the new order from it.
                VideoData playing = videoList.get(playIndex);
                Collections.shuffle(videoList, new Random(seed));
                playIndex = videoList.indexOf(playing);
                videoAdapter.setPlayIndex(playIndex);
                videoAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_favorite:
                // Saves the video at playIndex, the one playing.
                videoDBHelper.addVideo(videoList.get(playIndex));

                // The toast names the title and the name field, which Act_Youtube fills from the
                // video description.
                toastMsg = getString(R.string.add_to_list) + " " + videoList.get(playIndex).getTitle() + " " + videoList.get(playIndex).getName();
                Toast.makeText(act, toastMsg, Toast.LENGTH_SHORT).show();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFullscreen(boolean arg0) {

    }


    void doPlay(){
        if(player != null) player.play();
        // The icon shows pause while a video plays, since pause is the button's next action.
        ivPlayPause.setBackgroundResource(R.drawable.ic_pause_w);
    }

    void doNewPlay(){
        // An empty list has nothing to play. If the player is not ready yet, only the title,
        // highlight and icon are updated.
        if(videoList.isEmpty()) return;
        actionBar.setTitle(videoList.get(playIndex).getTitle());

        videoAdapter.setPlayIndex(playIndex);
        videoAdapter.notifyDataSetChanged();

        // Scrolls the list so that the playing row is in view.
        listView.smoothScrollToPosition(playIndex);

        String videoId = videoList.get(playIndex).getVideoId();
        if(player != null){
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.loadVideo(videoId);
            player.play();
        }
        ivPlayPause.setBackgroundResource(R.drawable.ic_pause_w);
    }

    void doPause(){
        if(player != null) player.pause();
        ivPlayPause.setBackgroundResource(R.drawable.ic_play_w);
    }
}
