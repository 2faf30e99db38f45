/*
 * Fills the chart ListView with one row per VideoData: its rank, a thumbnail loaded by Picasso
 * from the image address, the title and the name. Rows are inflated from list_item_chart only when
 * none can be recycled, and a ViewHolder kept as the view's tag spares the findViewById lookups on
 * later calls.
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

import lib.data.VideoData;

import my.good.app.idolexplorer.R;

/**
 * Chart rows: rank, thumbnail, title and name.
 */
public class ChartAdapter extends BaseAdapter {
	String TAG = "ChartAdapter";
	Activity act;
	LayoutInflater mInflater;
	/**
	 * Held by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	ArrayList<VideoData> chartList;

	public ChartAdapter(Activity a, ArrayList<VideoData> list) {
		this.act = a;
		this.chartList = list;
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return chartList.size();
	}

	@Override
	public Object getItem(int position) {
		return chartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as id, so ids are not stable across reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_chart, parent, false);
			holder = new ViewHolder();
			holder.tvRank = (TextView)convertView.findViewById(R.id.tv_rank);
			holder.ivThumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		VideoData video = chartList.get(position);
		// An int given straight to setText would be read as a string resource id; here rank 3
		// becomes the text "3".
		holder.tvRank.setText(String.valueOf(video.getRank()));
		Picasso.with(act.getApplicationContext()).load(video.getImgUrl()).into(holder.ivThumbnail);
		holder.tvTitle.setText(video.getTitle());
		holder.tvName.setText(video.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivThumbnail;
		TextView tvRank, tvTitle, tvName;
	}
}
