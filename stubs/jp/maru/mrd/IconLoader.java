package jp.maru.mrd;

import android.content.Context;

/**
 * Stand-in for the icon ads' loader. Ads are not rebuilt: it loads no icon, and its cells stay
 * plain.
 */
public class IconLoader<T> {

	public IconLoader(String mediaId, Context context) {
	}

	public void setRefreshInterval(int seconds) {
	}

	public void startLoading() {
	}

	public void stopLoading() {
	}
}
