/*
 * Exercises the people-finding screens with users created through the HTTP client. Each user()
 * call registers a user, saves school, hobbies and sex, copies the server's school name and
 * hobbies back, and stores that user as logged in. As a result, the last user created is the one
 * the next activity acts for. cards and card page through a ViewPager one item at a time because
 * the pager keeps only the views near the current item as children. The tests cover keyword
 * search, same-school cards with a sex filter and a friend request, the states with no school or
 * hobbies, same-hobby cards, and the school-friends screen.
 */
package com.belnemex.greencampus.instantMessage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.AddFriendsActivity;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.SelectSchoolActivity;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;
import com.belnemex.greencampus.instantMessage.activity.AddNewFriendsActivity;
import com.belnemex.greencampus.instantMessage.activity.SameHobbyUsersActivity;
import com.belnemex.greencampus.instantMessage.activity.SameSchoolUsersActivity;
import com.belnemex.greencampus.instantMessage.activity.SchoolFriendsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding people by search, same school, same hobby, and the school-friends screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {

	private CustomApplication app;

	/**
	 * The assertions below look for named users with contains and lower bounds rather than exact
	 * totals.
	 */
	@Before
	public void setUp() {
		TestServer.start();
		app = (CustomApplication) RuntimeEnvironment.getApplication();
	}

	/** A new user with this school, hobbies and sex saved through user!updateMyInfo; stored as logged in. */
	private UserDetail user(String schoolId, String hobbies, String sex) {
		UserDetail user = TestServer.registerUser(app);
		UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
		// A null argument skips the field, leaving the user without a school or hobbies.
		if (schoolId != null)
			params.setSchoolId(schoolId);
		if (hobbies != null)
			params.setHobbies(hobbies);
		params.setSex(sex);
		// Fails unless the update returns result code 1.
		assertEquals(1, MyHttpClientFactory.buildSynHttpClient(app).updatePersonalInfo(params).mResultCode);
		// Reads the user back so that schoolName and hobbies are the values the server holds for
		// the ids given.
		UserDetail saved = MyHttpClientFactory.buildSynHttpClient(app).queryOtherInfo(user.userId).mData;
		user.schoolName = saved.schoolName;
		user.hobbies = saved.hobbies;
		// Stored last, replacing the earlier stored user, so the activity built next acts for this
		// user.
		UserDetailsManager.saveUserDetails(app, user);
		return user;
	}

	/** The nick names on the pager's cards, paging through all of them. */
	private static List<String> cards(ViewPager pager) {
		// Keeps names in the order first seen and skips duplicates, since neighbouring cards stay
		// attached and are seen on several passes.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Jumping without animation and then idling lets the pager attach the views around
			// item i.
			pager.setCurrentItem(i, false);
			Screens.idle();
			// Reads every attached child, not only the current one.
			for (int j = 0; j < pager.getChildCount(); j++) {
				String name = ((TextView) pager.getChildAt(j).findViewById(R.id.name)).getText().toString();
				if (!names.contains(name))
					names.add(name);
			}
		}
		return names;
	}

	/**
	 * Uses the same paging walk as cards and returns the first attached card whose name equals
	 * nick, or null if no card matches.
	 */
	private static View card(ViewPager pager, String nick) {
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			Screens.idle();
			for (int j = 0; j < pager.getChildCount(); j++) {
				View card = pager.getChildAt(j);
				if (nick.equals(((TextView) card.findViewById(R.id.name)).getText().toString()))
					return card;
			}
		}
		return null;
	}

	@Test
	public void searchShowsTheMatchingUserAndOpensTheirPageOrShowsNothing() {
		// b is the search target; the second user, created after b, becomes the stored user who
		// searches.
		UserDetail b = user(null, null, "1");
		user(null, null, "1");
		AddNewFriendsActivity search = Robolectric.buildActivity(AddNewFriendsActivity.class).setup().get();
		EditText keyword = search.findViewById(R.id.search_view);
		ListView results = search.findViewById(R.id.search_list);
		keyword.setText(b.nickName);
		// Expects exactly one result row, plus any header and footer rows the adapter count
		// includes.
		Screens.waitFor("the search result", () -> results.getAdapter().getCount() == 1 + results.getHeaderViewsCount() + results.getFooterViewsCount());
		// Position equal to the header count is the first row after the headers.
		results.performItemClick(null, results.getHeaderViewsCount(), 0);
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(OthersHomepageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(b.userId, page.getStringExtra("userId"));

		// A keyword that matches nobody hides the list and shows state_database_null.
		keyword.setText("没有这个人");
		Screens.waitFor("the no-result state", () -> results.getVisibility() == View.GONE
				&& search.findViewById(R.id.state_database_null).getVisibility() == View.VISIBLE);
		// Clearing the keyword brings back new_user_layout.
		keyword.setText("");
		assertEquals(View.VISIBLE, search.findViewById(R.id.new_user_layout).getVisibility());
	}

	@Test
	public void sameSchoolCardsFilterBySexAndSendARequest() {
		// All three users share school "3"; the third, created last, is the viewer.
		UserDetail girl = user("3", null, "2"), boy = user("3", null, "1");
		user("3", null, "1");
		SameSchoolUsersActivity school = Robolectric.buildActivity(SameSchoolUsersActivity.class).setup().get();
		// Dismisses the dialog shown on start so it does not cover the cards.
		ShadowDialog.getLatestDialog().dismiss();
		ViewPager pager = school.findViewById(R.id.user_pager);
		Screens.waitFor("the same-school cards", () -> pager.getAdapter().getCount() >= 2);
		List<String> names = cards(pager);
		assertTrue(names.contains(girl.nickName) && names.contains(boy.nickName));

		// The filter is a PopupWindow, read from the application shadow.
		school.findViewById(R.id.tv_filter).performClick();
		PopupWindow filter = shadowOf(app).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.filter_woman).performClick();
		// Choosing an option closes the popup.
		assertFalse(filter.isShowing());
		// Each poll pages through the cards again until boy is no longer among them.
		Screens.waitFor("the girls' cards", () -> pager.getAdapter().getCount() >= 1 && !cards(pager).contains(boy.nickName));
		View card = card(pager, girl.nickName);
		assertNotNull(card);
		card.findViewById(R.id.im_cognize_image).performClick();
		// The card's request button starts AddFriendsActivity for result, carrying the card's
		// userId.
		ShadowActivity.IntentForResult request = shadowOf(school).getNextStartedActivityForResult();
		assertEquals(AddFriendsActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(girl.userId, request.intent.getStringExtra("userId"));
		// Feeding back RESULT_OK leaves the card's request button selected.
		shadowOf(school).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(card.findViewById(R.id.im_cognize_image).isSelected());
	}

	@Test
	public void withoutASchoolOrHobbiesOnlyTheEditEntryLeadsOn() {
		// Creates a viewer with neither school nor hobbies.
		user(null, null, "1");
		SameSchoolUsersActivity school = Robolectric.buildActivity(SameSchoolUsersActivity.class).setup().get();
		// The same-school query fails with the same_school_failed toast, and the edit entry is
		// offered instead.
		Screens.waitForToast(app.getString(R.string.same_school_failed));
		assertEquals(View.VISIBLE, school.findViewById(R.id.im_edit_hobby).getVisibility());
		school.findViewById(R.id.im_edit_hobby).performClick();
		assertEquals(SelectSchoolActivity.class.getName(),
				shadowOf(school).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// With no hobbies, the same-hobby screen shows the edit entry and keeps request_state_view
		// hidden.
		SameHobbyUsersActivity hobby = Robolectric.buildActivity(SameHobbyUsersActivity.class).setup().get();
		assertEquals(View.VISIBLE, hobby.findViewById(R.id.im_edit_hobby).getVisibility());
		assertEquals(View.GONE, hobby.findViewById(R.id.request_state_view).getVisibility());
	}

	@Test
	public void sameHobbyCardsShowUsersSharingAHobby() {
		// reader's hobbies "4" overlap the viewer's "4,5", and reader must appear among the
		// viewer's cards.
		UserDetail reader = user(null, "4", "2");
		user(null, "4,5", "1");
		SameHobbyUsersActivity hobby = Robolectric.buildActivity(SameHobbyUsersActivity.class).setup().get();
		ViewPager pager = hobby.findViewById(R.id.user_pager);
		Screens.waitFor("the same-hobby cards", () -> pager.getAdapter().getCount() >= 1);
		assertTrue(cards(pager).contains(reader.nickName));
	}

	@Test
	public void schoolFriendsScreenOpensWithItsCard() {
		// Stores a viewer who has a school.
		user("1", null, "1");
		SchoolFriendsActivity friends = Robolectric.buildActivity(SchoolFriendsActivity.class).setup().get();
		assertEquals(app.getString(R.string.my_school_friends_text),
				((TextView) friends.findViewById(R.id.title_text)).getText().toString());
		View cognize = friends.findViewById(R.id.im_cognize_image);
		// The click leaves the card's request button selected.
		cognize.performClick();
		assertTrue(cognize.isSelected());
		// This edit entry starts SelectSchoolActivity with a plain start, whereas the same-school
		// screen starts it for result.
		friends.findViewById(R.id.im_edit_hobby).performClick();
		assertEquals(SelectSchoolActivity.class.getName(),
				shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
	}
}
