/*
 * Stand-in for the Google AdMob SDK's AdView: the ad service is not rebuilt here. It is a plain
 * box of the banner's size that says "Ad" and, once loadAd is called, takes the request's
 * background and text colours. It fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
		// Unlike the SDK's loadAd, which needs no extras, this one fails unless the request's
		// extras hold hex colours under color_bg and color_text.
		setBackgroundColor(Color.parseColor("#" + request.extras.get("color_bg")));
		setTextColor(Color.parseColor("#" + request.extras.get("color_text")));
	}

	/** Nothing is fetched or running, so there is nothing to stop. */
	public void destroy() {
	}
}
