/*
 * Shows VideoData rows with thumbnail, title and name, and paints the background of the row whose
 * position equals playIndex light gray. Callers move the highlight with setPlayIndex; since only
 * getView applies the colour, rows already on screen change only after the list rebinds them, for
 * example after notifyDataSetChanged. Rows are recycled through a ViewHolder tag.
 */
package lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lib.data.VideoData;

import my.good.app.idolexplorer.R;

/**
 * Video rows (thumbnail, title, name) for the search, YouTube and player lists; the row at the
 * play index gets a highlight colour.
 */
public class VideoAdapter extends BaseAdapter {
	String TAG = "VideoAdapter";
	Activity act;
	LayoutInflater mInflater;
	ArrayList<VideoData> videoList;
	/**
	 * -1 matches no position, as positions start at 0, so no row is highlighted until setPlayIndex
	 * gives one.
	 */
	int playIndex = -1;

	public VideoAdapter(Activity a, ArrayList<VideoData> list) {
		this.act = a;
		this.videoList = list;
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Marks the playing row; -1 marks none. */
	public void setPlayIndex(int index) {
		this.playIndex = index;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_video, parent, false);
			holder = new ViewHolder();
			holder.ivThumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		VideoData video = videoList.get(position);
		Picasso.with(act.getApplicationContext()).load(video.getImgUrl()).into(holder.ivThumbnail);
		holder.tvTitle.setText(video.getTitle());
		holder.tvName.setText(video.getName());
		// Both colours are set on every bind: with playIndex 2, the gray row for position 2 may be
		// recycled for position 9, and only the TRANSPARENT branch clears it.
		convertView.setBackgroundColor(position == playIndex ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivThumbnail;
		TextView tvTitle, tvName;
	}
}
