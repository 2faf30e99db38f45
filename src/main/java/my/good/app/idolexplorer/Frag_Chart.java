/*
 * Shows a video chart in a ListView, taking it from the web once per calendar day and otherwise
 * from the chart table in the local database, with the web as fallback when that table is empty.
 * The day decision is made on the UI thread in onPreExecute, the fetch runs in doInBackground, and
 * the adapter's list is replaced in onPostExecute. Pull-to-refresh deletes the stored chart and
 * loads again. Tapping a row opens Act_Youtube_Player with type 0 and the row's position.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;

import lib.adapter.ChartAdapter;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.VideoData;
import lib.db.ChartDBHelper;
import lib.utils.JsonManager;

public class Frag_Chart extends Fragment {
	private static String TAG = "Frag_Chart";

	private CommonFunction mCF = null;
	Activity act = null;

	int memberId = 0;

	ListView listView;
	SwipeRefreshLayout swipeRefreshLayout;
	ChartAdapter chartAdapter;

	ChartDBHelper chartDBHelper;

	ArrayList<VideoData> chartList;
	JsonManager jsonManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frag_chart, container, false);

		listView = (ListView)v.findViewById(R.id.listView);
		swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_layout);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		act = getActivity();
		mCF = new CommonFunction(act);

		// Without a network no list, adapter or listener is set up and no load starts.
		if(mCF.chkNetwork() == false)
			return;

		chartList = new ArrayList<VideoData>();
		chartAdapter = new ChartAdapter(act, chartList);
		jsonManager = new JsonManager(act);
		chartDBHelper = new ChartDBHelper(act);

		initView();

		// The first load starts only after initView has attached the adapter, so the results have
		// a list to appear in.
		new doGetChartList().execute();
	}

	public void initView() {
		listView.setAdapter(chartAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int i, long id) {
				Intent intent = new Intent(act, Act_Youtube_Player.class);
				// Only the type and the row position are sent, not the video itself.
				intent.putExtra(JSON.TYPE, 0);
				intent.putExtra(JSON.INDEX, i);
				startActivity(intent);
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearChartList();

				new doGetChartList().execute();
			}
		});

	}

	void clearChartList() {
		// On the same day a refresh reads the now empty table, so doGetChartList falls back to the
		// web.
		chartDBHelper.deleteChart();
		chartList.clear();
		chartAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The home item is consumed without any action.
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	class doGetChartList extends AsyncTask<Void, String, Void> {
		/**
		 * Set only in onPreExecute, before doInBackground reads it.
		 */
		boolean getChartFromWeb = false;
		// Each load stages its own rows, so a refresh during a load does not mix the two.
		ArrayList<VideoData> getChartList = new ArrayList<VideoData>();

		@Override
		protected void onPreExecute() {
			Calendar cal = Calendar.getInstance();
			// Only the day-of-month number is compared, so the 5th of one month and the 5th of the
			// next count as the same day.
			int day = cal.get(Calendar.DAY_OF_MONTH);

			if(day != mCF.getLastLoginDay()) {
				getChartFromWeb = true;
				// The day is saved as soon as the web is chosen, before the fetch itself runs.
				mCF.setLastLoginDay(day);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(getChartFromWeb) {
				jsonManager.getChartList(getChartList);
			} else {
				// The database is read first, and only an empty result falls through to the web.
				chartDBHelper.getChartList(getChartList);

				if(getChartList.size() == 0)
					jsonManager.getChartList(getChartList);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Replaces the adapter's rows on the UI thread.
			chartList.clear();
			for(int i=0; i<getChartList.size(); i++)
				chartList.add(getChartList.get(i));

			swipeRefreshLayout.setRefreshing(false);
			chartAdapter.notifyDataSetChanged();
		}
	}
}
