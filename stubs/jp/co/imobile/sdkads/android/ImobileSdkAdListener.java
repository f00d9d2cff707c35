package jp.co.imobile.sdkads.android;

/**
 * Stand-in for i-mobile's full-screen ad listener (ads are not rebuilt).
 */
public abstract class ImobileSdkAdListener {

	public void onAdCloseCompleted() {
	}
}
