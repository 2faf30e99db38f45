// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms:play-services-ads), which is
// not built here; only the BANNER size.
package com.google.android.gms.ads;

public final class AdSize {
	/** 320 x 50 dp, the standard banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp, heightDp;

	AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
