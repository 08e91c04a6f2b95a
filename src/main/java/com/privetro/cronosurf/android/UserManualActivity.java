/*
 * Shows the user manual from bundled HTML assets in a WebView, with JavaScript on.
 * ClockGame.language picks the page and ClockGame.watchMode decides whether the action bar shows.
 * A private WebViewClient keeps navigation inside the view and lets the page close the activity.
 */
package com.privetro.cronosurf.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.clock.ClockGame;
import com.privetro.cronosurf.pro.R;

public class UserManualActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanual);

		// In watch mode the action bar is hidden; otherwise it gets the manual title and an up
		// arrow, which onOptionsItemSelected maps to back.
		if (getActionBar() != null) {
			if (ClockGame.watchMode) {
				getActionBar().hide();
			} else {
				setTitle(R.string.str_usermanual);
				getActionBar().setHomeButtonEnabled(true);
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}

		final WebView myWebView = findViewById(R.id.webView);
		myWebView.setWebViewClient(new ManualWebViewClient());

		final WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Language 1 loads the German page, 2 the Spanish one, any other value the English one.
		switch (ClockGame.language)
		{
			case 1:
				myWebView.loadUrl("file:///android_asset/usermanual/usermanual_de.html");
				break;
			case 2:
				myWebView.loadUrl("file:///android_asset/usermanual/usermanual_es.html");
				break;
			default:
				myWebView.loadUrl("file:///android_asset/usermanual/usermanual_en.html");
				break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ManualWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Any URL containing exit_activity closes the activity instead of loading; returning
			// false lets the WebView load every other URL itself.
			if (url.contains("exit_activity")) {
				finish();
				return true;
			}
			else {
				return false;
			}
		}
	}

}
