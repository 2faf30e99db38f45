// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms:play-services-ads), which
// is not built here; a request with no options.
package com.google.android.gms.ads;

public final class AdRequest {
	AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
