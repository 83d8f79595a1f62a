/*
 * Screen for adding a course to the timetable, with two tabs that swap either the official school
 * course fragment or the custom course fragment into one container. The timetable slot it was
 * opened for arrives as intent extras and is passed on as arguments to the official fragment only.
 * The official tab needs a logged-in user: without one, the login screen is started for a result,
 * and onActivityResult switches to the official tab once login succeeds. When the cached open
 * state marks the school as unsupported, the tab bar is hidden and only custom courses are
 * offered.
 */
package com.belnemex.greencampus.timetable.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.timetable.fragment.CustomCourseFragment;
import com.belnemex.greencampus.timetable.fragment.OfficialCourseFragment;

/**
 * 增加我的课程
 */
public class AddingCourseActivity extends Activity implements View.OnClickListener {

	/**
	 * These keys name both the incoming intent extras and the arguments handed to the official
	 * fragment.
	 */
	public static final String	KEY_LECTURE_INDEX	= "index";
	public static final String	KEY_WEEK			= "week";
	public static final String	KEY_DAY_OF_WEEK		= "dayOfWeek";

	private ImageView			mBack;
	private RelativeLayout		mSchoolCourseLayout;
	private RelativeLayout		mCustomerCourseLayout;

	private OfficialCourseFragment	mSchoolCourseFragment;
	private CustomCourseFragment	mCustomerCourseFragment;
	private FrameLayout				mSelectedLayout;

	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	private final int				REQUEST_CRTVU_LOGIN	= 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initLinstener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login switches tabs; a cancelled login leaves the tab that was
		// showing.
		if (requestCode == REQUEST_CRTVU_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				showSchoolCourseUI();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		setContentView(R.layout.kcb_activity_adding_course);
		mBack = (ImageView) findViewById(R.id.back_image);
		mSchoolCourseLayout = (RelativeLayout) findViewById(R.id.school_course_area);
		mCustomerCourseLayout = (RelativeLayout) findViewById(R.id.customer_course_area);
		mSelectedLayout = (FrameLayout) findViewById(R.id.selected_layout);

		// Missing extras default to -1 for day and week and to 0 for the lecture index.
		int dayOfWeek = getIntent().getIntExtra(KEY_DAY_OF_WEEK, -1);
		int lectureIndex = getIntent().getIntExtra(KEY_LECTURE_INDEX, 0);
		int week = getIntent().getIntExtra(KEY_WEEK, -1);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_DAY_OF_WEEK, dayOfWeek);
		bundle.putInt(KEY_LECTURE_INDEX, lectureIndex);
		bundle.putInt(KEY_WEEK, week);

		mSchoolCourseFragment = new OfficialCourseFragment();
		mSchoolCourseFragment.setArguments(bundle);
		// The custom fragment gets no arguments, so it does not receive the slot passed to this
		// screen.
		mCustomerCourseFragment = new CustomCourseFragment();

		// Picks the first tab: custom only for unsupported schools, official for a logged-in user,
		// otherwise custom without forcing a login.
		if (!School.isSupportedSchool(CacheData.sOpenState)) {
			mSelectedLayout.setVisibility(View.GONE);
			showCustomerCourse();
		} else if (UserDetailsManager.isLogined(this)) {
			showSchoolCourseUI();
		} else {
			showCustomerCourse();
		}
	}

	private void initLinstener() {
		mBack.setOnClickListener(this);
		mSchoolCourseLayout.setOnClickListener(this);
		mCustomerCourseLayout.setOnClickListener(this);
	}

	private void replaceFragment(Fragment mFragment) {
		// Skipping a fragment that is already added keeps a tap on the selected tab from
		// committing a second replace. Because replace removes the other fragment, switching back
		// and forth always passes this check.
		if (mFragment != null && !mFragment.isAdded()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, mFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_image:
				// The soft keyboard is closed through the back button's window before the screen
				// is finished.
				SoftKeyboardUtils.hideSystemKeyBoard(this, mBack);
				this.finish();
				break;
			case R.id.school_course_area:
				showSchoolCourseUI();
				break;
			case R.id.customer_course_area:
				showCustomerCourse();
				break;
			default:
				break;
		}
	}

	private void showSchoolCourseUI() {
		// When no user is logged in, the selection is left unchanged and the switch is retried
		// from onActivityResult after login.
		if (!UserDetailsManager.isLogined(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_CRTVU_LOGIN);
		} else {
			mSchoolCourseLayout.setSelected(true);
			mCustomerCourseLayout.setSelected(false);
			replaceFragment(mSchoolCourseFragment);
		}
	}

	private void showCustomerCourse() {
		mSchoolCourseLayout.setSelected(false);
		mCustomerCourseLayout.setSelected(true);
		replaceFragment(mCustomerCourseFragment);
	}
}
