package jp.co.imobile.sdkads.android;

import android.app.Activity;

/**
 * Stand-in for i-mobile's full-screen ad. Ads are not rebuilt: there is never an ad to show, so
 * showAd reports the ad closed at once.
 */
public class ImobileSdkAd {

	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	public static void start(String spotId) {
	}

	public static void showAd(Activity activity, String spotId, ImobileSdkAdListener listener) {
		listener.onAdCloseCompleted();
	}

	public static void activityDestory() {
	}
}
