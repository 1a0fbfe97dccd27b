package com.dalrera.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrera.dialer.acitivites.SipHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SipHomeTest {

	@Test
	public void startShowsDialPadThenAccountMenu() {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SipHome.mViewPager.getCurrentItem());
		assertEquals("Unregistered", NumpadFragment.status.getText().toString());
		SipHome.mViewPager.setCurrentItem(1);
		ListView menu = (ListView) home.findViewById(R.id.account);
		assertEquals(6, menu.getAdapter().getCount());
		assertEquals("Codecs", ((java.util.Map<?, ?>) menu.getAdapter().getItem(0)).get("acc_item"));
	}
}
