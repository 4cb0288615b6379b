package com.ralvirex.premium;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/**
 * Every layout of the app inflates, with the app's theme and views.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest
{
	@Test
	public void everyLayoutInflates() throws Exception
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		activity.setTheme(R.style.AppTheme);
		LayoutInflater inflater = activity.getLayoutInflater();
		for (File file : new File("src/main/res/layout").listFiles())
		{
			String name = file.getName().replace(".xml", "");
			int id = (Integer) R.layout.class.getField(name).get(null);
			// A layout that names a fragment needs its host's container, as in the app.
			assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
		}
	}
}
