/*
 * Runnable that sleeps 100 ms and then asks the application's libGDX AndroidGraphics to draw one
 * frame, passing null for the GL argument. An interrupt only ends the wait early.
 */
package com.privetro.cronosurf.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

class DrawFrameRunnable implements Runnable
{
	final PatchedAndroidApplication application;

	DrawFrameRunnable(PatchedAndroidApplication application)
	{
		this.application = application;
	}
	
	@Override
	public void run()
	{
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
		}
		((AndroidGraphics) application.getGraphics()).onDrawFrame(null);
	}
}
