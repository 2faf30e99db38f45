/*
 * Shows one board post, passed in as the serialized "data" extra, together with its comments.
 * onCreate sets up the lists and adapter, unless there is no network. Every reload clears the
 * lists and runs doGetCommentList, which fetches comments in the background, drops those by
 * blocked users and appends the rest to the adapter's list on the UI thread. Reloads are triggered
 * by onResume, by dismissing the comment dialog, by finishing a write and by a block from the
 * adapter. Tapping the profile opens Act_Home for the poster. The comment button opens Act_Join
 * when there is no user key, otherwise the comment dialog.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lib.adapter.CommentAdapter;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.db.BlockDBHelper;
import lib.dialog.Dialog_Comment;
import lib.utils.JsonManager;

public class Act_Comment 
	extends AppCompatActivity 
	implements View.OnClickListener {
	private static String TAG = "Act_Comment";
	
	private CommonFunction 	mCF = null;
	Activity 				act;

	JsonManager jsonManager;
	/**
	 * commentList backs the adapter; getCommentList is the raw buffer that JsonManager fills and
	 * doGetCommentList empties after filtering.
	 */
	ArrayList<BoardData> commentList, getCommentList;
	CommentAdapter commentAdapter;
	CommentAdapter.OnCommentAdapterListener onCommentAdapterListener;
	BlockDBHelper blockDBHelper;
	ArrayList<Integer> blockUserList;
	Dialog_Comment 	diaComment;

	BoardData boardData;
	ImageView ivProfile;
	TextView tvName, tvMsgTime, tvMsgBody;
	ListView listView;

	int	memberId;
	String key, strMessage;
	int lastMsgKey = 0;
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Without network onCreate set nothing up, so there is nothing to reload.
	    if(commentList == null)
	    	return;
	    // onResume also runs right after onCreate, so this is where the first comment load
	    // happens.
	    clearCommentList();
	    new doGetCommentList().execute();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comment);
		act = this;
		
		memberId = 0;
		key = "";

		mCF = new CommonFunction(act);
		// Returning here leaves commentList null, which onResume checks before reloading.
		if (mCF.chkNetwork() == false) {
			return;
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		jsonManager = new JsonManager(act);
		// Read from the "data" extra that Act_Home puts in when a post is tapped; initView and
		// every task use it.
		boardData = (BoardData)getIntent().getSerializableExtra("data");

		commentList = new ArrayList<>();
		getCommentList = new ArrayList<>();
		blockUserList = new ArrayList<>();

		blockDBHelper = new BlockDBHelper(act);

		commentAdapter = new CommentAdapter(act, commentList);
		onCommentAdapterListener = new CommentAdapter.OnCommentAdapterListener() {
			@Override
			public void onCommentAdapterBlock() {
				clearCommentList();
				new doGetCommentList().execute();
			}
		};

		commentAdapter.setOnCommentAdapterListener(onCommentAdapterListener);

		initView();
	}

	public void initView() {
		ivProfile = (ImageView)findViewById(R.id.iv_profile);
		ivProfile.setOnClickListener(this);
		Picasso.with(act.getApplicationContext())
				.load(boardData.getProfileUrl())
				.into(ivProfile);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvName.setText(boardData.getName());
		tvMsgTime = (TextView)findViewById(R.id.tv_msg_time);
		tvMsgTime.setText(boardData.getMsgTime());
		tvMsgBody = (TextView)findViewById(R.id.tv_msg_body);
		tvMsgBody.setText(boardData.getMsgBody());

		listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(commentAdapter);

		findViewById(R.id.fab_comment).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_profile:
			intent = new Intent(act, Act_Home.class);
			intent.putExtra(JSON.USER_KEY, boardData.getUserKey());
			startActivity(intent);
			break;
		case R.id.fab_comment:
			// A user key of 0 is treated as not signed in, so the join screen opens instead of the
			// dialog.
			if(mCF.getUserKey() == 0) {
				intent = new Intent(act, Act_Join.class);
				startActivity(intent);
			}
			else {
				diaComment = new Dialog_Comment(boardData.getBoardKey(), act);
				diaComment.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only the displayed list is cleared here before the comments are fetched
						// again.
						lastMsgKey = 0;
						commentList.clear();
						new doGetCommentList().execute();					
					}
				});
				diaComment.show();
			}
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// reset all comment lists
	void clearCommentList() {
		lastMsgKey = 0;
		blockUserList.clear();
		commentList.clear();
		getCommentList.clear();
	}

	// write comment asynctask
	class doWriteCommentTask extends AsyncTask<Void, Void, Integer> {
		int result;
		BoardData comment;
		
		@Override
		protected void onPreExecute() {
			mCF.startProgressDialog();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			comment = new BoardData();
			comment.setBoardKey(boardData.getBoardKey());
			comment.setUserKey(mCF.getUserKey());
			comment.setName(mCF.getUserName());
			comment.setMsgBody(strMessage);
			
			return jsonManager.doWriteComment(comment);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mCF.stopProgressDialog();
			lastMsgKey = 0;
			commentList.clear();
			new doGetCommentList().execute();					
		}
	}

	// get comment list asynctask, skipping comments of blocked users; the kept comments join
	// commentList, the adapter's list, on the UI thread
	class doGetCommentList extends AsyncTask<Void, Void, Void> {
		int result;
		ArrayList<BoardData> pageList = new ArrayList<>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			jsonManager.getCommentList(boardData.getBoardKey(), getCommentList);
			if(getCommentList.size() == 0)
				return null;

			// Fills blockUserList from the local block database; clearCommentList empties it
			// before each reload.
			blockDBHelper.getBlockUserList(blockUserList);
			if(blockUserList.size() > 0) {
				// isBlock marks a comment whose user key matches any blocked key. It is reset
				// before skipping. For example, comments by users 5 and 7 with 7 blocked leave
				// only user 5's comment in pageList.
				boolean isBlock = false;
				for (int i = 0; i < getCommentList.size(); i++) {
					for (int j = 0; j < blockUserList.size(); j++) {
						if(getCommentList.get(i).getUserKey() == blockUserList.get(j))
							isBlock = true;
					}
					if(isBlock == true) {
						isBlock = false;
						continue;
					}
					pageList.add(getCommentList.get(i));
				}
			}
			else {
				for (int i = 0; i < getCommentList.size(); i++) {
					pageList.add(getCommentList.get(i));
				}
			}
			// Empties the buffer so the next fetch starts from nothing.
			getCommentList.clear();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the adapter's list is changed only here,
			// followed by the notify.
			commentList.addAll(pageList);
			commentAdapter.notifyDataSetChanged();
		}
	}
}
