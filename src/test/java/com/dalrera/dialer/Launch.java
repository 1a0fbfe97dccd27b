/*
 * Launches SipHome with a demo account against a local billing server, waits for the balance,
 * prints every non-empty text on screen and saves a PNG of the window. NATIVE graphics mode makes
 * drawing produce real pixels.
 */
package com.dalrera.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.dialer.acitivites.SipHome;

import java.io.FileOutputStream;

import billing.BillingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher does, with the billing stand-in on a free
 * localhost port and its demo account saved; prints what the screen shows and writes
 * target/siphome.png. Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		BillingServer billing = new BillingServer("stubs/server/billing/billing.txt", 0);
		// The account and URL are saved before SipHome is built, so its first resume logs in.
		MyApplication.getPref().edit().putString("server_api", "http://127.0.0.1:" + billing.getPort() + "/")
				.putString("username", "demo").putString("password", "demo").putString("server", "sip.example").commit();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		// Here AsyncTasks are not forced inline, so the request runs off the main thread. The loop
		// sleeps, then idles to deliver the result, giving up after 50 tries of 100 ms, 5 s in
		// all.
		for (int i = 0; i < 50 && NumpadFragment.balance.getText().length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = home.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the size the decor view was laid out at.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/siphome.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("Screen written to target/siphome.png");
		billing.stop();
	}

	/**
	 * Walks the view tree depth first and prints each TextView with text, including buttons, which
	 * extend TextView.
	 */
	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
