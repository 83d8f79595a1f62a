/*
 * Opens the about screen and checks the version label, then follows the terms link to the service
 * agreement screen. There it checks the agreement text is shown and that the back button finishes
 * the activity.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.homepage.activitys.AboutAppActivity;
import com.belnemex.greencampus.homepage.activitys.ServiceAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About shows the installed version; its terms link opens the service agreement. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

	@Test
	public void showsVersionAndOpensTheAgreement() {
		Application app = RuntimeEnvironment.getApplication();
		Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		// The expected text hard-codes version 1.0 after the label.
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.version_info)).getText().toString());

		about.findViewById(R.id.service_termr).performClick();
		// Robolectric records the started intent instead of launching it; the next activity is
		// built from that intent so it gets the same extras.
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(ServiceAgreementActivity.class.getName(), next.getComponent().getClassName());

		Activity agreement = Robolectric.buildActivity(ServiceAgreementActivity.class, next).setup().get();
		assertTrue(Screens.shows(agreement, app.getString(R.string.hp_service_agreement_text)));
		agreement.findViewById(R.id.back_image).performClick();
		assertTrue(agreement.isFinishing());
	}
}
