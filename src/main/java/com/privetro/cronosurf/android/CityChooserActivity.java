/*
 * Lets the user choose a weather city from a list in the raw cities resource, using an
 * auto-complete field prefilled with the first entry of ClockGame.weatherCities. onCreate loads
 * the list before building the adapter, then opens the drop-down 100 ms later. Picking an entry or
 * pressing Cancel is handled by listener classes that receive this activity.
 */
package com.privetro.cronosurf.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import app.clock.ClockGame;

import com.privetro.cronosurf.pro.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityChooserActivity extends Activity
{
	String[] cities=null;

	/**
	 * Each line is trimmed and blank lines are dropped, so the lines "Paris", "" and "  Rome "
	 * give two entries. If reading fails, cities stays null.
	 */
	void loadCities(){
		final List<String> cityList = new ArrayList<String>();
		try
		{
			// Open the resource
			InputStream inputStream = getResources().openRawResource(R.raw.cities);
			DataInputStream in = new DataInputStream(inputStream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			// Read through file one line at a time, skipping empty lines
			String line;
			while ((line = br.readLine())!= null)
			{
				line=line.trim();
				if (line.length()==0) continue;
				cityList.add(line);
			}
			br.close();
			cities=cityList.toArray(new String[] {});
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citychooser);
		loadCities();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final ArrayAdapter<String> adapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line,
				cities);
		final AutoCompleteTextView actv = findViewById(R.id.ac_city);
		actv.setAdapter(adapter);
		// The field starts with the first entry of ClockGame.weatherCities.
		actv.setText(ClockGame.weatherCities[0]);
		// ShowDropDownRunnable runs from the main thread's queue 100 ms later, after onCreate has
		// returned.
		new Handler().postDelayed(
										      new ShowDropDownRunnable(this, actv),
											  100);
		final Button button = findViewById(R.id.bnCancel);
		actv.setOnItemClickListener(new CityItemClickListener(this, actv));
		button.setOnClickListener(new FinishOnClickListener(this));

	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		// The action bar's Up button behaves like Back.
		if (itemId==android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
}
