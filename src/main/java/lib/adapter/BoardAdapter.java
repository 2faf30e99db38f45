/*
 * Feeds the board ListView one row per BoardData, filling the picture from the author's photo
 * address, the texts and the comment count. Rows are recycled through a ViewHolder tag, and each
 * call to getView rebinds the block button to the row's current post, so a tap stores that post's
 * userKey through a new BlockDBHelper and then calls the listener set by
 * setOnBlockAdapterListener, if there is one.
 */
package lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lib.data.BoardData;
import lib.db.BlockDBHelper;

import my.good.app.idolexplorer.R;

/**
 * Board posts: picture, name, member name, time, body and comment count. "Block" on a row stores
 * the author in BlockDBHelper and tells the listener, which reloads the board without them.
 */
public class BoardAdapter extends BaseAdapter {
	String TAG = "BoardAdapter";
	Activity act;
	LayoutInflater mInflater;
	ArrayList<BoardData> boardList;
	/**
	 * Null until setOnBlockAdapterListener is called; a block is still stored then, but no one is
	 * told.
	 */
	OnBoardAdapterListener onBoardAdapterListener;

	public interface OnBoardAdapterListener {
		void onBoardAdapterBlock();
	}

	public BoardAdapter(Activity a, ArrayList<BoardData> list) {
		this.act = a;
		this.boardList = list;
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnBlockAdapterListener(OnBoardAdapterListener mListener) {
		this.onBoardAdapterListener = mListener;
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
			// Inflating with attachToRoot false gives the row the parent's layout params while
			// leaving it to the ListView to add the returned row.
			convertView = mInflater.inflate(R.layout.list_item_board, parent, false);
			holder = new ViewHolder();
			holder.ivProfile = (ImageView)convertView.findViewById(R.id.iv_profile);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvMemberName = (TextView)convertView.findViewById(R.id.tv_member_name);
			holder.tvMsgTime = (TextView)convertView.findViewById(R.id.tv_msg_time);
			holder.tvMsgBody = (TextView)convertView.findViewById(R.id.tv_msg_body);
			holder.tvCnt = (TextView)convertView.findViewById(R.id.tv_cnt);
			holder.tvBlock = (TextView)convertView.findViewById(R.id.tv_block);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Final so the click listener below can capture this post.
		final BoardData board = boardList.get(position);
		Picasso.with(act.getApplicationContext()).load(board.getProfileUrl()).into(holder.ivProfile);
		holder.tvName.setText(board.getName());
		holder.tvMemberName.setText(board.getMemberName());
		holder.tvMsgTime.setText(board.getMsgTime());
		holder.tvMsgBody.setText(board.getMsgBody());
		// String.valueOf is needed because setText with an int looks up a string resource by that
		// id.
		holder.tvCnt.setText(String.valueOf(board.getComment()));
		// Set anew on each call: a recycled row still holds the listener of the post it showed
		// before, and without this a tap would block that earlier author.
		holder.tvBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BlockDBHelper(act).insertBlock(board.getUserKey());
				if(onBoardAdapterListener != null)
					onBoardAdapterListener.onBoardAdapterBlock();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivProfile;
		TextView tvName, tvMemberName, tvMsgTime, tvMsgBody, tvCnt, tvBlock;
	}
}
