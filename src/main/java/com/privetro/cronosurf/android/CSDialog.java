/*
 * Activity whose only content is the About dialog. The dialog shows a version line with the CPU
 * architecture, app text, credits, a disclaimer and an optional alarm log, and its web URLs are
 * turned into tappable links. Its rate, more-apps and OK buttons and its key handling are
 * delegated to listener classes that receive this activity.
 */
package com.privetro.cronosurf.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.clock.ClockGame;

import com.privetro.cronosurf.pro.R;

public class CSDialog extends Activity
{
	Resources resources;

	/**
	 * Tries the market: scheme first. If no activity can open it, it falls back to the Play Store
	 * web URL.
	 */
	final void openMarketPage()
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
									 Uri.parse("market://details?id=" + getPackageName())));
		}
		catch (final ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
									 Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csdialog);
		resources = getResources();
		showAboutDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and then still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showAboutDialog()
	{
		String arch = System.getProperty("os.arch");
		// os.arch is cut to 20 characters. If it is null, the version line shows "null".
		if (arch != null && arch.length() > 20)
		{
			arch = arch.substring(0, 20);
		}


		final String version = resources.getString(R.string.str_version) + " 2.6.0 " + " (" + arch + ")" + "\n\n";
		final String copyright = resources.getString(R.string.copyright);
		// The alarm log section appears only when ClockGame.experimentalFeatures is set.
		final SpannableString message = new SpannableString(version +
															resources.getString(R.string.about_text) +
															(ClockGame.extendedMode ? "" : resources.getString(R.string.about_text_lite)) +
															resources.getString(R.string.about_web) +
															copyright +
															resources.getString(R.string.credits) +
															(ClockGame.extendedMode ? resources.getString(R.string.credits_wx):"") + "\n" +
															resources.getString(R.string.disclaimer)+
															(ClockGame.experimentalFeatures ? "\n\nALARM LOG:\n\n" +
															"Last activation time:" + "\n   " + ClockGame.lastActivationTime + "\n\n" +
															"Stopped at:" + "\n   " + ClockGame.stoppedAtTime : "")
															);
		// Only web URLs become links. The setMovementMethod call below makes those links respond
		// to taps.
		Linkify.addLinks(message, Linkify.WEB_URLS);

		// show() must come before findViewById, because the dialog's android.R.id.message TextView
		// exists only once the dialog has been shown.
		final TextView tv = (TextView) new AlertDialog
												.Builder(this)
												.setTitle(resources.getString(R.string.app_name))
												.setMessage(message)
												.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null))
												.setNegativeButton(R.string.dlg_rate,
																   new RateClickListener(this))
												.setNeutralButton(R.string.dlg_moreapps,
																  new MoreAppsClickListener(this))
												.setPositiveButton(
																   "OK",
																   new DialogConfirmListener(this))
												.setOnKeyListener(new DialogKeyListener(this))
												.show()
												.findViewById(android.R.id.message);

		tv.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
