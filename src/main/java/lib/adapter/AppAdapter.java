/*
 * Supplies a ListView with one row per AppData of the list it was given, showing the app's icon
 * loaded by Picasso and its name. getView inflates list_item_app only when the ListView has no row
 * to recycle, and keeps the row's two views in a ViewHolder tag so later calls reuse them instead
 * of looking them up again.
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

import lib.data.AppData;

import my.good.app.idolexplorer.R;

/**
 * App rows on the more-apps screen: icon and name.
 */
public class AppAdapter extends BaseAdapter {
	String TAG = "AppAdapter";
	Activity act;
	LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy; rows show changes to it only after
	 * notifyDataSetChanged.
	 */
	ArrayList<AppData> appList;

	public AppAdapter(Activity a, ArrayList<AppData> list) {
		this.act = a;
		this.appList = list;
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_app, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		AppData app = appList.get(position);
		Picasso.with(act.getApplicationContext()).load(app.getImageIcon()).into(holder.ivIcon);
		holder.tvName.setText(app.getNameKor());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
	}
}
