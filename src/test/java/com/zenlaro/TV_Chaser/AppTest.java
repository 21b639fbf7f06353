package com.zenlaro.TV_Chaser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import showbackend.ShowServer;

/** Base of the tests: the stub backend runs, and background work is waited for on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	@BeforeClass
	public static void start_server()
	{
		ShowServer.start();
	}

	/** Runs the main looper until the condition holds (10 s at most); returns the condition. */
	public static boolean wait_for(BooleanSupplier c)
	{
		for (int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean())
				return true;
			try
			{
				Thread.sleep(50);
			} catch (InterruptedException e)
			{
				return false;
			}
		}
		return c.getAsBoolean();
	}
}
