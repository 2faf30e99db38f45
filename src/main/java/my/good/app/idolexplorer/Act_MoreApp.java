/*
 * Shows a list of other apps scraped from an HTML page. getMoreAppTask fetches the page with Jsoup
 * off the UI thread and pulls icon URLs, names and store links from divs with the classes
 * img_icon, name_kor and android. It stages these as AppData entries in getAppList, and
 * onPostExecute copies them into appList, which backs the AppAdapter. Tapping a row opens that
 * entry's store link with a browsable VIEW intent.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import lib.adapter.AppAdapter;
import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.data.AppData;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Act_MoreApp extends Activity {
    String						TAG = "Act_MoreApp";

    Activity          act;
    ListView 					listView;
    AppAdapter                  appAdapter;
    /**
     * The adapter shows appList, which is changed only on the UI thread; getAppList is filled by
     * the background task and copied into appList when the task ends.
     */
    ArrayList<AppData>          appList, getAppList;
    int 						memberId;
    String						searchKey, absUrl;

	private CommonFunction		mCF = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_moreapp);
		act = this;

		mCF = new CommonFunction(act);
		// Without a network connection this returns before the lists and adapter are created, so
		// no fetch runs.
		if (!mCF.chkNetwork())	return;

        appList = new ArrayList<>();
        getAppList = new ArrayList<>();
		appAdapter = new AppAdapter(act , appList);

		initView();
        new getMoreAppTask().execute();
	}

    public void initView() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(appAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id){
				// The position indexes appList directly, which lines up because the adapter was
				// built on that same list.
				Intent goStore = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(appList.get(position).getAndroidUrl()));
				goStore.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(goStore);
			}
		});
    }

    public void getMoreApp() {
        ArrayList<String> imgIcon = new ArrayList<>();
        ArrayList<String> nameKor = new ArrayList<>();
        ArrayList<String> android = new ArrayList<>();

		try {
			Document doc = Jsoup.connect(Common.at("https://moreapps.example/p/applist.html")).get();
			Elements eImgIcon = doc.select("div.img_icon");
			Elements eNameKor = doc.select("div.name_kor");
			Elements eAndroid = doc.select("div.android");

			for (int i = 0; i < eImgIcon.size(); i++) {
                Element element = eImgIcon.get(i);
                // Only the first img in each icon div is read, and its src attribute is kept
                // exactly as written, so a relative path is not resolved.
                Elements items = element.select("img");
                Element item = items.first();
                String imgUrl = item.attr("src");
                Log.e(TAG, "imgUrl="+imgUrl);
				imgIcon.add(imgUrl);
			}

			for (int i = 0; i < eNameKor.size(); i++) {
                // text() returns the element's combined text, including that of its child
                // elements, with whitespace normalised.
                String name = eNameKor.get(i).text();
                Log.e(TAG, "nameKor="+name);
                nameKor.add(name);
            }

            for (int i = 0; i < eAndroid.size(); i++) {
                // The div's text, not an href, becomes the store link, so the page has to hold the
                // full link as text.
                String name = eAndroid.get(i).text();
                Log.e(TAG, "android="+name);
                android.add(name);
            }

            // The three lists are paired by index, and the icon list sets the count, so the name
            // and link lists need at least as many entries. Any exception is printed, and the
            // entries added before it stay in getAppList.
            for (int i = 0; i < imgIcon.size(); i++) {
                AppData appData = new AppData();
                appData.setImageIcon( imgIcon.get(i) );
                appData.setNameKor( nameKor.get(i) );
                appData.setAndroidUrl( android.get(i) );
                getAppList.add(appData);

            }

        } catch (Exception e) {
			e.printStackTrace();
		}

	}

	class getMoreAppTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			getMoreApp();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is filled and refreshed once, on the UI thread, after the whole fetch has
			// finished.
			appList.addAll(getAppList);
			appAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        // The home (up) button behaves like back.
        case android.R.id.home: {
        	onBackPressed();
            return true;
        }
        }
        
        return super.onOptionsItemSelected(item);
	}
	
}
