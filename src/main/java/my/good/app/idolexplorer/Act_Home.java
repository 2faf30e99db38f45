/*
 * Profile screen for the user key passed in the intent, shown with a banner ad. doGetUserData
 * loads the user's header data and then starts the first doGetUserBoardList. Each page of posts is
 * appended to boardList. When the user scrolls to the end, the next page loads, keyed by the
 * smallest board key seen so far. lockListView lets only one page load run at a time. Tapping a
 * post opens Act_Comment with that post.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lib.ad.AdManager;
import lib.adapter.HomeAdapter;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.data.UserData;
import lib.utils.JsonManager;

public class Act_Home 
	extends AppCompatActivity {
	static String TAG = "Act_Home";
	
	CommonFunction 		mCF = null;
	Activity 			act = null;
	JsonManager jsonManager;
	HomeAdapter 		homeAdapter;
	AdManager admob;

	UserData userData;
	ArrayList<BoardData> boardList, getBoardList;
	
	ImageView ivProfile;
	TextView tvName, tvAbout;
	ListView listView;

	int userKey, lastMsgKey;
	/**
	 * Starts locked so scrolling cannot start a page load before the first page has arrived.
	 */
	boolean lockListView = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		this.act = this;
		this.lastMsgKey = 0;
		
		mCF = new CommonFunction(act);
		if (this.mCF.chkNetwork() == false) {
			return;
		}

		initAd();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		jsonManager = new JsonManager(act);
		userData = new UserData();
		boardList = new ArrayList<>();
		getBoardList = new ArrayList<>();
		homeAdapter = new HomeAdapter(act, boardList);
		// Defaults to 0 when the extra is missing.
		userKey = getIntent().getIntExtra(JSON.USER_KEY, 0);
		
		initView();
		new doGetUserData().execute();
	}

	void initAd() {
		admob = AdManager.getInstance();
		admob.setActivity(this);
		admob.runBannerAd();
	}

	public void initView() {
		ivProfile = (ImageView)findViewById(R.id.iv_profile);
		ivProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, Act_Photo.class);
				intent.putExtra("url", userData.getUrl());
				act.startActivity(intent);
			}
		});
		tvName = (TextView)findViewById(R.id.tv_name);
		tvAbout = (TextView)findViewById(R.id.tv_about);

		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(act, Act_Comment.class);
				// boardList is the adapter's list, so the position indexes it directly;
				// Act_Comment reads this post back from "data".
				intent.putExtra("data", boardList.get(position));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// load the next page once the end of the list is reached
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last item is visible. For example, with 20 items, 8 visible and
				// the first at 12, 12 >= 12. A total of 0 is excluded so an empty list never
				// triggers a load.
				if((firstVisibleItem >= (totalItemCount - visibleItemCount))
						&& (totalItemCount != 0) && (lockListView == false)) {
					// Locks before starting the task so repeated scroll callbacks do not start a
					// second load.
					lockListView = true;
					new doGetUserBoardList().execute();
				}
			}
		});
		listView.setAdapter(homeAdapter);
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

	class doGetUserBoardList extends AsyncTask<Void, Void, Integer> {
		int result;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// lastMsgKey is the paging cursor sent with the request; it is 0 for the first page.
			jsonManager.getUserBoardList(userKey, lastMsgKey, getBoardList);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// An empty page returns without unlocking, so scrolling asks for no more pages.
			if(getBoardList.size() == 0)
				return;

			// Ends as the smallest board key in the page. For example, keys 50, 48 and 45 leave 45
			// for the next request.
			lastMsgKey = getBoardList.get(0).getBoardKey();
			for (int i = 0; i < getBoardList.size(); i++) {
				boardList.add(getBoardList.get(i));
				if(lastMsgKey > getBoardList.get(i).getBoardKey()) {
					lastMsgKey = getBoardList.get(i).getBoardKey();
				}
			}
			getBoardList.clear();

			homeAdapter.notifyDataSetChanged();
			// Unlocks only after the new rows are in the adapter.
			lockListView = false;
		}
	}

	class doGetUserData extends AsyncTask<Void, Void, Integer> {
		int result;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			jsonManager.getUserData(userKey, userData);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Picasso.with(act.getApplicationContext()).load(userData.getUrl()).into(ivProfile);
			tvName.setText(userData.getName());
			tvAbout.setText(userData.getAbout());

			// The first page of posts is requested only after the header is filled, which chains
			// the two loads.
			new doGetUserBoardList().execute();
		}
	}
}
