/*
 * Full-screen viewer that loads the image at the "url" extra into a zoomable PhotoView; the
 * profile screen opens it with the profile photo's URL.
 */
package my.good.app.idolexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import lib.comm.CommonFunction;
import lib.photoview.PhotoView;

public class Act_Photo extends Activity {
    String						TAG = "Act_Photo";
    Activity act;

    ListView 					listView;
    String 						absUrl;

	private CommonFunction		mCF = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo);
		act = this;

		mCF = new CommonFunction(act);
		// Without a network connection the view is never filled, which leaves an empty screen.
		if (!mCF.chkNetwork())	return;

		Intent intent = getIntent();
		absUrl = intent.getStringExtra("url");

		initView();

	}
	
    public void initView() {
    	PhotoView imgPhoto = (PhotoView) findViewById(R.id.photo_view);
		// Both NO_CACHE policies skip the memory and disk caches on read, so an image replaced on
		// the server under the same URL shows its new version.
		Picasso.with(act)
				.load(absUrl)
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.into(imgPhoto);

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home: {
        	onBackPressed();
            return true;
        }
        }
        
        return super.onOptionsItemSelected(item);
	}
	
}
