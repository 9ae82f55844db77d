/*
 * Shows the info layout without a title bar, taking the window background and the info text's
 * colour from the theme that MyApplication reports.
 */
package com.mibeza.dictionary.enportug2.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class InfoActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);

		MyApplication appState = (MyApplication)getApplicationContext();
		getWindow().setBackgroundDrawableResource(appState.getBackground());
		TextView infotext = (TextView) findViewById(R.id.info_text);
		infotext.setTextColor(getResources().getColor(appState.getTextColor()));
	}
}
