// Stand-in for the Google Mobile Ads SDK (not served here): keeps the app's calls, contacts no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
