package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for nend's banner view. Ads are not rebuilt: it shows a plain "Ad" bar and loads
 * nothing.
 */
public class NendAdView extends TextView {

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setMinHeight(50);
		setMinWidth(320);
	}

	public void loadAd() {
	}
}
