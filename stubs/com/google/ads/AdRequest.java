/*
 * Stand-in for the Google AdMob SDK's AdRequest: the ad service is not rebuilt here. It only
 * carries the extras (the ad colours) to the stand-in AdView.
 */
package com.google.ads;

import java.util.Map;

public class AdRequest {
	Map<String, Object> extras;

	public void setExtras(Map<String, Object> extras) {
		this.extras = extras;
	}
}
