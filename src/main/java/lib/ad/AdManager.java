package lib.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * One shared instance that puts a banner ad at the bottom of the content of the activity it was
 * last given.
 */
public class AdManager {
	String TAG = "AdManager";
	/** Google's sample banner unit id, which serves only test ads. */
	static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

	static AdManager instance;
	Activity act;

	public static AdManager getInstance() {
		if (instance == null) instance = new AdManager();
		return instance;
	}

	public void setActivity(Activity act) {
		this.act = act;
	}

	/**
	 * Adds a new banner at the bottom of android.R.id.content each call and starts loading it. The
	 * screen's own layout ends above the banner.
	 */
	public void runBannerAd() {
		AdView adView = new AdView(act);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(BANNER_AD_UNIT_ID);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		FrameLayout content = (FrameLayout) act.findViewById(android.R.id.content);
		content.addView(adView, params);
		adView.measure(0, 0);
		((ViewGroup.MarginLayoutParams) content.getChildAt(0).getLayoutParams()).bottomMargin = adView.getMeasuredHeight();

		adView.loadAd(new AdRequest.Builder().build());
	}
}
