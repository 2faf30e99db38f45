/*
 * Lists one user's posts as rows of time, body and comment count, with no picture or block button.
 * Rows are inflated from list_item_home only when none is recycled, and the three text views are
 * kept in a ViewHolder tag for reuse.
 */
package lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lib.data.BoardData;

import my.good.app.idolexplorer.R;

/**
 * A user's posts on the home screen: time, body and comment count.
 */
public class HomeAdapter extends BaseAdapter {
	String TAG = "HomeAdapter";
	Activity act;
	LayoutInflater mInflater;
	/**
	 * The caller's list, used directly; getCount and getView read it on each call, so changes show
	 * once notifyDataSetChanged is called.
	 */
	ArrayList<BoardData> boardList;

	public HomeAdapter(Activity a, ArrayList<BoardData> list) {
		this.act = a;
		this.boardList = list;
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return boardList.size();
	}

	@Override
	public Object getItem(int position) {
		return boardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_home, parent, false);
			holder = new ViewHolder();
			holder.tvMsgTime = (TextView)convertView.findViewById(R.id.tv_msg_time);
			holder.tvMsgBody = (TextView)convertView.findViewById(R.id.tv_msg_body);
			holder.tvCnt = (TextView)convertView.findViewById(R.id.tv_cnt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		BoardData board = boardList.get(position);
		holder.tvMsgTime.setText(board.getMsgTime());
		holder.tvMsgBody.setText(board.getMsgBody());
		// String.valueOf turns the count into text; passing the int to setText would make it look
		// up a resource with that id.
		holder.tvCnt.setText(String.valueOf(board.getComment()));
		return convertView;
	}

	static class ViewHolder {
		TextView tvMsgTime, tvMsgBody, tvCnt;
	}
}
