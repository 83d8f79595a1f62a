/*
 * Follows the nickname edit from the profile. Clicking the logged-in row starts
 * ModificationActivity for a result, and the test builds that activity from the very same intent.
 * An empty nickname and one holding a supplementary character are each refused with a toast, and
 * the server stays unchanged. A plain nickname with a signature then closes the screen with
 * RESULT_OK, and the result is fed back to the profile, whose labels and cached details must show
 * the new values.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.ModificationActivity;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Nickname and signature: from the profile to ModificationActivity and back, refusing an empty or emoticon nickname. */
@RunWith(RobolectricTestRunner.class)
public class ModificationTest {

	@Test
	public void changesNicknameAndSignature() {
		AppServer server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UserDetail me = TestServer.registerUser(app);
		Activity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		profile.findViewById(R.id.logined_layout).performClick();
		// Captures the intent the profile started for a result; that intent is used again below,
		// both to build the edit screen and to deliver the result back.
		ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(ModificationActivity.class.getName(), request.intent.getComponent().getClassName());
		Activity edit = Robolectric.buildActivity(ModificationActivity.class, request.intent).setup().get();
		EditText nick = edit.findViewById(R.id.user_nickname);
		EditText signature = edit.findViewById(R.id.user_signature);
		// The nickname field starts filled with the current nickname.
		assertEquals(me.nickName, nick.getText().toString());

		nick.setText("");
		edit.findViewById(R.id.finish_select).performClick();
		Screens.waitForToast(app.getString(R.string.unlegal_nickname));
		// The surrogate pair forms one supplementary character, which the check refuses with the
		// include_expression toast.
		nick.setText("小明\uD83D\uDE00");
		signature.setText("好好学习");
		edit.findViewById(R.id.finish_select).performClick();
		Screens.waitForToast(app.getString(R.string.include_expression));
		// The refused submit must not reach the server, even though a valid signature is already
		// in place.
		assertEquals(me.nickName, server.user(me.userId).nickName);

		nick.setText("小明同学");
		edit.findViewById(R.id.finish_select).performClick();
		Screens.waitFor("the screen to close", edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("小明同学", server.user(me.userId).nickName);
		assertEquals("好好学习", server.user(me.userId).description);

		// The result is delivered by hand with null data, so the profile has to take the new
		// values from somewhere other than the result intent.
		shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("小明同学", ((TextView) profile.findViewById(R.id.tv_nick)).getText().toString());
		assertEquals("好好学习", ((TextView) profile.findViewById(R.id.tv_signatrue)).getText().toString());
		assertEquals("小明同学", UserDetailsManager.getUserDetails(app).nickName);
		// Receiving the result must not close the profile.
		assertFalse(profile.isFinishing());
	}
}
