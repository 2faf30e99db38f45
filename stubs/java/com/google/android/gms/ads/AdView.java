// Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms:play-services-ads), which is
// not built here: a coloured band of the ad's size that reads "Ad" once loaded, serving no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	String adUnitId;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF37474F);
		setTextColor(Color.WHITE);
		setTextSize(16);
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (adSize.widthDp * density));
		setMinHeight((int) (adSize.heightDp * density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
