/*
 * Lists the videos saved in the local video database in a RecyclerView, with swipe and drag
 * handled by SwipeAndDragHelper through an ItemTouchHelper. The list is filled in
 * onActivityCreated and refilled in onResume, and a placeholder text view is shown whenever it is
 * empty. Tapping an item opens Act_Youtube_Player with type 1 and the position. After a swipe,
 * only the placeholder's visibility is updated. All setup depends on the network check, even
 * though the data is local.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.VideoData;
import lib.db.VideoDBHelper;
import lib.recycleview.MyMusicAdapter;
import lib.recycleview.OnRecyclerViewItemClickListener;
import lib.recycleview.OnRecyclerViewItemSwipedListener;
import lib.recycleview.SwipeAndDragHelper;

public class Frag_MyMusic extends Fragment implements OnRecyclerViewItemSwipedListener, OnRecyclerViewItemClickListener {
	String TAG = "Frag_MyMusic";

	private CommonFunction mCF = null;
	Activity act = null;

	int memberId = 0;

	TextView textView;
	RecyclerView recycleList;
	ArrayList<VideoData> videoList;
	VideoDBHelper videoDBHelper;
	MyMusicAdapter myMusicAdapter;

	@Override
	public void onResume() {
		super.onResume();
		// Without network onActivityCreated set nothing up, so there is nothing to reload.
		if(videoList == null)
			return;

		// The same list object is refilled from the database and then the adapter is notified.
		videoList.clear();
		videoDBHelper.getVideoList(videoList);

		if(videoList.size() == 0)
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.GONE);

		myMusicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frag_mymusic, container, false);

		textView = (TextView) v.findViewById(R.id.tv_mymusic);
		recycleList = (RecyclerView) v.findViewById(R.id.recycle_list);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		act = getActivity();
		mCF = new CommonFunction(act);

		// The network check also gates the local list, so offline videoList stays null and
		// onResume returns early.
		if(mCF.chkNetwork() == false)
			return;

		videoDBHelper = new VideoDBHelper(act);

		videoList = new ArrayList<VideoData>();

		videoDBHelper.getVideoList(videoList);

		initView();
	}

	public void initView() {
		// The placeholder text is shown only when there are no saved videos.
		if(videoList.size() == 0)
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.GONE);

		// Items are laid out in a vertical LinearLayoutManager list.
		recycleList.setHasFixedSize(true);
		recycleList.setLayoutManager(new LinearLayoutManager(getActivity()));
		myMusicAdapter = new MyMusicAdapter(act, videoList);
		// The same ItemTouchHelper is handed to the adapter and attached to the RecyclerView, and
		// this fragment receives both the click and the swipe callbacks.
		SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(myMusicAdapter);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeAndDragHelper);
		myMusicAdapter.setTouchHelper(itemTouchHelper);
		myMusicAdapter.setOnRecyclerViewItemClickListener(this);
		myMusicAdapter.setOnRecyclerViewItemSwipedListener(this);
		recycleList.setAdapter(myMusicAdapter);
		itemTouchHelper.attachToRecyclerView(recycleList);
	}

	@Override
	public void onItemClick(int pos) {
		Intent intent = new Intent(act, Act_Youtube_Player.class);
		intent.putExtra(JSON.TYPE, 1);
		intent.putExtra(JSON.INDEX, pos);
		startActivity(intent);
	}

	@Override
	public void onItemSwiped() {
		Log.e(TAG, "swiped");

		if(videoList.size() == 0)
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.GONE);
	}
}
