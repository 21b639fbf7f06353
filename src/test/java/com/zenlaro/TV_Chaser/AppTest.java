package com.zenlaro.TV_Chaser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.function.BooleanSupplier;

import showbackend.ShowServer;

/** Base of the tests: the stub backend runs, and background work is waited for on the main looper. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest
{
	/** Takes org.apache.http whole from the class path: android-all holds a few of its classes, which break its TLS. */
	public static class Runner extends RobolectricTestRunner
	{
		public Runner(Class<?> c) throws InitializationError
		{
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
		{
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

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
