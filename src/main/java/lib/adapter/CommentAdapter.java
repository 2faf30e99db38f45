/*
 * Feeds the comment ListView one row per BoardData: picture from the commenter's photo address,
 * name, time and body. Rows are recycled through a ViewHolder tag, and the block button is rebound
 * on each getView so a tap writes that comment's userKey with a new BlockDBHelper and then calls
 * onCommentAdapterBlock when a listener has been set.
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
 * Comment rows: picture, name, time and body. "Block" on a row stores the commenter in
 * BlockDBHelper and tells the listener, which reloads the comments without them.
 */
public class CommentAdapter extends BaseAdapter {
	String TAG = "CommentAdapter";
	Activity act;
	LayoutInflater mInflater;
	ArrayList<BoardData> commentList;
	/**
	 * Stays null until setOnCommentAdapterListener is called; a block is then still stored, but no
	 * one is told.
	 */
	OnCommentAdapterListener onCommentAdapterListener;

	public interface OnCommentAdapterListener {
		void onCommentAdapterBlock();
	}

	public CommentAdapter(Activity a, ArrayList<BoardData> list) {
		this.act = a;
		this.commentList = list;
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnCommentAdapterListener(OnCommentAdapterListener mListener) {
		this.onCommentAdapterListener = mListener;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			// Inflated without attaching, since the ListView adds the returned row itself.
			convertView = mInflater.inflate(R.layout.list_item_comment, parent, false);
			holder = new ViewHolder();
			holder.ivProfile = (ImageView)convertView.findViewById(R.id.iv_profile);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvMsgTime = (TextView)convertView.findViewById(R.id.tv_msg_time);
			holder.tvMsgBody = (TextView)convertView.findViewById(R.id.tv_msg_body);
			holder.tvBlock = (TextView)convertView.findViewById(R.id.tv_block);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Final so the anonymous click listener can capture it.
		final BoardData comment = commentList.get(position);
		Picasso.with(act.getApplicationContext()).load(comment.getProfileUrl()).into(holder.ivProfile);
		holder.tvName.setText(comment.getName());
		holder.tvMsgTime.setText(comment.getMsgTime());
		holder.tvMsgBody.setText(comment.getMsgBody());
		// Replaced on every bind because a recycled row would otherwise keep the listener of the
		// comment it last showed and block the wrong commenter.
		holder.tvBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BlockDBHelper(act).insertBlock(comment.getUserKey());
				if(onCommentAdapterListener != null)
					onCommentAdapterListener.onCommentAdapterBlock();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivProfile;
		TextView tvName, tvMsgTime, tvMsgBody, tvBlock;
	}
}
