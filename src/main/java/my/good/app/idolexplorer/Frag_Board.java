/*
 * Shows board posts in a ListView, one page at a time, and hides posts whose user key is in the
 * local block list. Every reload path (resume, pull-to-refresh, a block made in the adapter,
 * closing the post dialog) resets the cursor and lists and then starts a doGetBoardList task.
 * Scrolling to the bottom starts the next page once the previous task has released lockListView.
 * The background task and the UI thread share lastMsgKey, getBoardList and blockUserList, while
 * boardList, the adapter's list, is only appended to in onPostExecute. The main floating button
 * toggles two sub-buttons, and both of them send a user whose key is 0 to Act_Join.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import lib.adapter.BoardAdapter;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.db.BlockDBHelper;
import lib.dialog.Dialog_Board;
import lib.utils.JsonManager;

public class Frag_Board extends Fragment implements View.OnClickListener{
	String TAG = "Frag_Board";
	CommonFunction mCF = null;
	Activity act = null;

	Animation fab_open, fab_close;

	ListView listView;
	SwipeRefreshLayout swipeRefreshLayout;
	BoardAdapter boardAdapter;
	Dialog_Board diaBoard;

	FloatingActionButton fab, fabBoard, fabHome;

	BlockDBHelper blockDBHelper;

	ArrayList<BoardData> boardList;
	ArrayList<BoardData> getBoardList;
	ArrayList<Integer> blockUserList;

	JsonManager jsonManager;

	/**
	 * Starts true, so onScroll cannot start a load until the first doGetBoardList has finished and
	 * onPostExecute has set it to false.
	 */
	boolean lockListView = true;
	/**
	 * Paging cursor passed to getBoardList. 0 means the first page. After each page it holds the
	 * page's smallest board key, blocked posts included, e.g. keys 120, 119 and 115 give 115.
	 */
	int lastMsgKey = 0;

	BoardAdapter.OnBoardAdapterListener onBoardAdapterListener;

	@Override
	public void onResume() {
		super.onResume();
		// Without network onActivityCreated set nothing up, so there is nothing to reload.
		if(boardList == null)
			return;

		// Resets the cursor to 0 before fetching, so every resume reloads from the first page.
		clearBoardList();

		new doGetBoardList().execute();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frag_board, container, false);

		listView = (ListView)v.findViewById(R.id.listView);
		swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_layout);

		fab = (FloatingActionButton) v.findViewById(R.id.fab);
		fabBoard = (FloatingActionButton) v.findViewById(R.id.fab_board);
		fabHome = (FloatingActionButton) v.findViewById(R.id.fab_home);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		act = getActivity();
		mCF = new CommonFunction(act);

		// Without a network no list, adapter or listener is created, and onResume depends on
		// boardList staying null in that case.
		if(mCF.chkNetwork() == false)
			return;

		boardList = new ArrayList<BoardData>();
		getBoardList = new ArrayList<BoardData>();
		blockUserList = new ArrayList<Integer>();
		blockDBHelper = new BlockDBHelper(act);
		boardAdapter = new BoardAdapter(act, boardList);
		// After a user is blocked, the list is reloaded from the first page; clearBoardList
		// empties blockUserList, so each page reads the block list from the database again.
		onBoardAdapterListener = new BoardAdapter.OnBoardAdapterListener() {
			@Override
			public void onBoardAdapterBlock() {
				clearBoardList();
				new doGetBoardList().execute();
			}
		};
		boardAdapter.setOnBlockAdapterListener(onBoardAdapterListener);

		jsonManager = new JsonManager(act);

		initView();
	}

	public void initView() {
		fab_open = AnimationUtils.loadAnimation(act, R.anim.fab_open);
		fab_close = AnimationUtils.loadAnimation(act, R.anim.fab_close);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, e.g. total 20, visible 8, first 12 gives 12
				// <= 12; with first 11 it is false.
				boolean loadMore = totalItemCount-visibleItemCount <= firstVisibleItem;

				// An empty list never triggers paging, and setting the lock before execute stops
				// repeated onScroll calls from starting parallel tasks.
				if(loadMore && (totalItemCount != 0) && (lockListView == false)) {
					lockListView = true;

					new doGetBoardList().execute();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				Intent intent = new Intent(act, Act_Comment.class);
				// The position indexes boardList, the same list the adapter was built with, so the
				// tapped row and the sent post match.
				intent.putExtra("data", boardList.get(i));
				startActivity(intent);
			}
		});

		listView.setAdapter(boardAdapter);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearBoardList();

				new doGetBoardList().execute();
			}
		});

		fab.setOnClickListener(this);
		fabBoard.setOnClickListener(this);
		fabHome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The main button only shows or hides the two sub-buttons.
			case R.id.fab: {
				anim();

				break;
			}
			case R.id.fab_home: {
				anim();

				// A user key of 0 is treated as no account and opens Act_Join instead of Act_Home.
				if(mCF.getUserKey() == 0){
					Intent intent = new Intent(act, Act_Join.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(act, Act_Home.class);
					intent.putExtra(JSON.USER_KEY, mCF.getUserKey());
					startActivity(intent);
				}

				break;
			}
			case R.id.fab_board: {
				anim();

				if(mCF.getUserKey() == 0){
					Intent intent = new Intent(act, Act_Join.class);
					startActivity(intent);
				} else {
					diaBoard = new Dialog_Board(act);
					diaBoard.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The listener runs on any dismissal, so the board reloads from the
							// first page whether or not a post was made.
							lastMsgKey = 0;
							boardList.clear();

							new doGetBoardList().execute();
						}
					});

					diaBoard.show();
				}

				break;
			}
		}
	}

	/**
	 * Tracks whether fabBoard and fabHome are shown; it starts false and only anim flips it.
	 */
	boolean isFabOpen = false;

	/**
	 * The sub-buttons are clickable only while open, so they can't be tapped after the close
	 * animation has played.
	 */
	public void anim() {
		if (isFabOpen) {
			fabBoard.startAnimation(fab_close);
			fabHome.startAnimation(fab_close);
			fabBoard.setClickable(false);
			fabHome.setClickable(false);
			isFabOpen = false;
		} else {
			fabBoard.startAnimation(fab_open);
			fabHome.startAnimation(fab_open);
			fabBoard.setClickable(true);
			fabHome.setClickable(true);
			isFabOpen = true;
		}
	}

	/**
	 * The adapter is not notified here; the emptied list shows when the next task's onPostExecute
	 * calls notifyDataSetChanged.
	 */
	void clearBoardList() {
		lastMsgKey = 0;
		blockUserList.clear();
		boardList.clear();
		getBoardList.clear();
	}

	/**
	 * Fetches one page after lastMsgKey into getBoardList, keeps the unblocked posts in pageList,
	 * and moves the cursor down. A page whose posts are all blocked goes on to the next. The kept
	 * posts join boardList, the adapter's list, on the UI thread.
	 */
	public class doGetBoardList extends AsyncTask<Integer, Void, Void> {
		/**
		 * Holds the kept rows for this task only, across recursive calls, so rows from several
		 * pages reach the UI together.
		 */
		ArrayList<BoardData> pageList = new ArrayList<BoardData>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Each call records the size before its page, so the check at the end can tell whether
			// this page added a row.
			int count = pageList.size();
			jsonManager.getBoardList(lastMsgKey, 0, getBoardList);

			// An empty page ends the load, recursion included, so a run of fully blocked pages
			// stops at the end of the board.
			if(getBoardList.size() == 0)
				return null;

			blockDBHelper.getBlockUserList(blockUserList);

			// The cursor is seeded with the first item's key and then lowered to the smallest key
			// of the page, blocked posts included.
			lastMsgKey = getBoardList.get(0).getBoardKey();

			// Example: with block list {7} and page user keys 7, 3, the first post is skipped and
			// the second is kept; bBlocked is reset after each skip.
			if(blockUserList.size() > 0) {
				boolean bBlocked = false;

				for(int i=0; i<getBoardList.size(); i++) {
					if(lastMsgKey > getBoardList.get(i).getBoardKey())
						lastMsgKey = getBoardList.get(i).getBoardKey();

					for(int j=0; j<blockUserList.size(); j++) {
						// The Integer from blockUserList is unboxed against the int key, so keys
						// are compared by value.
						if(getBoardList.get(i).getUserKey() == blockUserList.get(j))
							bBlocked = true;
					}

					if(bBlocked) {
						bBlocked = false;
						continue;
					}

					pageList.add(getBoardList.get(i));
				}
			} else {
				// With no blocked users every post is kept, but the cursor is still lowered to the
				// page's smallest key.
				for (int i = 0; i < getBoardList.size(); i++) {
					pageList.add(getBoardList.get(i));

					if(lastMsgKey > getBoardList.get(i).getBoardKey())
						lastMsgKey = getBoardList.get(i).getBoardKey();
				}
			}

			// Empties the shared staging list so the next page, or the recursive call below,
			// starts from nothing.
			getBoardList.clear();

			// A page that added no row goes on to the next page.
			if(pageList.size() == count)
				return doInBackground(params);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Releasing the lock here lets scrolling fetch the next page, and setRefreshing(false)
			// stops a pull-to-refresh spinner.
			lockListView = false;
			boardList.addAll(pageList);
			boardAdapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
