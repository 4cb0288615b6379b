package com.ralvirex.premium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import bookingserver.BookingServer;

/**
 * Plays the host's part: starts the booking server stand-in on the port that Config.xml names,
 * launches TaxiPro as a user starts it, prints the texts that the first screen shows and saves a
 * picture of it as target/taxipro-start.png. Run it with
 * mvn -B -q test -Dtest=TaxiProStart (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaxiProStart
{
	@Test
	public void start() throws Exception
	{
		BookingServer server = BookingServer.start();
		try
		{
			TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
			for (int i = 0; i < 50; i++)
			{
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("TaxiPro shows:");
			printTexts(root, false);
			System.out.println("Its drawer (closed) holds:");
			printTexts(activity.findViewById(R.id.frmNavigationMenu), true);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/taxipro-start.png"))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved target/taxipro-start.png");
		}
		finally
		{
			server.stop();
		}
	}

	private static void printTexts(View view, boolean hidden)
	{
		if (view.getVisibility() == View.GONE || (!hidden && view.getVisibility() != View.VISIBLE))
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i), hidden);
			}
		}
	}
}
