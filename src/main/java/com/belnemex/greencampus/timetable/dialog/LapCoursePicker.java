/*
 * Shows several courses as swipeable cards in a full-screen popup, one page per course. Call
 * refreshdata to build the pages: it inflates a card for each Course, stores the Course as the
 * card's tag and installs a new adapter. Touches on the popup's root layout are forwarded to the
 * ViewPager, so a swipe works anywhere, while a tap that barely moves closes the popup. Tapping a
 * card opens CourseDetailsActivty for the course in its tag and closes the popup, and a page
 * transformer shrinks the neighbouring cards and pulls them inward.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.activity.CourseDetailsActivty;
import com.belnemex.greencampus.timetable.http.data.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * 以翻页形式展示多门课程的弹窗
 * 
 */
public class LapCoursePicker extends PopupWindow {
	Camera mCamera = new Camera();

	private Context mContext;

	private ViewPager mViewPager;

	private RelativeLayout mPupupWiondowLayout;

	private CustomerViewPagerAdapter mAdapter;

	/**
	 * Set on ACTION_DOWN and read on ACTION_UP to tell a tap from a swipe.
	 */
	private float mDownX;

	private float mDownY;

	public LapCoursePicker(Context context) {
		super();
		mContext = context;
		initView();
		initListener();
	}

	/**
	 * 刷新数据
	 * 
	 * @param couseList
	 *            要显示的课程数据
	 **/
	public void refreshdata(List<Course> couseList) {
		// Detaches the previous adapter first so its pages are dropped before the new list takes
		// over.
		mViewPager.setAdapter(null);
		List<View> viewList = new ArrayList<View>();
		int index = 0;
		for (Course course : couseList) {
			FrameLayout courseLayout = (FrameLayout) LayoutInflater.from(
					mContext).inflate(R.layout.kcb_layout_timetable_course,
					null);
			TextView courseNameTextView = (TextView) courseLayout
					.findViewById(R.id.course_name);
			float textSize = mContext.getResources().getDimension(
					R.dimen.login_edit_textSize);
			courseNameTextView.setText(course.courseName);
			courseNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			TextView courseClassroomTextView = (TextView) courseLayout
					.findViewById(R.id.course_classroom);
			courseClassroomTextView.setText(course.room);
			courseClassroomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize);
			// 六种背景依次循环使用
			courseLayout.setBackgroundResource(R.drawable.shape_course_bg01
					+ index++ % 6);
			// CourseClickListener reads this tag to find which course was tapped.
			courseLayout.setTag(course);
			courseLayout.setOnClickListener(new CourseClickListener());

			viewList.add(courseLayout);
		}

		mAdapter = new CustomerViewPagerAdapter(viewList);
		mViewPager.setAdapter(mAdapter);
		// A limit equal to the page count keeps every card attached, so no card is removed and
		// re-added while swiping.
		mViewPager.setOffscreenPageLimit(viewList.size());

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		View mPopUpwindowView = LayoutInflater.from(mContext).inflate(
				R.layout.kcb_popup_lapcourse, null);
		setContentView(mPopUpwindowView);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// The background drawable, together with focusable and outside-touchable, lets the back
		// key and outside touches dismiss the popup.
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.shape_popupwindow));
		setOutsideTouchable(true);

		mPupupWiondowLayout = (RelativeLayout) mPopUpwindowView
				.findViewById(R.id.popup_layout);
		mViewPager = (ViewPager) mPopUpwindowView
				.findViewById(R.id.lap_view_pager);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		mPupupWiondowLayout.setOnTouchListener(new TouchListener());
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setPageTransformer(false,
				new ViewPager.PageTransformer() {

					@Override
					public void transformPage(View page, float position) {
						// 当前页为1.0, 相邻页缩小到0.5
						float normalizedposition = Math.abs(Math.abs(position) - 1.0f);
						page.setScaleX(normalizedposition / 2.0f + 0.5f); // 页面宽度
						page.setScaleY(normalizedposition / 2.0f + 0.5f); // 页面高度
						// Example: position 1 (next card) gives scale 0.5 and, for a 600 px page,
						// a translation of -100 px toward the centre; position -1 moves +100 px.
						// The width is divided as an int.
						page.setTranslationX(-position
								* (page.getWidth() / 6)); // 页面位移
					}
				});
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Redraws the whole popup layout on every scroll step, not just the pager.
			if (mPupupWiondowLayout != null) {
				mPupupWiondowLayout.invalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {

		}
	}

	/**
	 * 课程item的数据适配器
	 * 
	 */
	private class CustomerViewPagerAdapter extends PagerAdapter {
		private List<View> mViewList;

		/**
		 * The adapter hands out the prebuilt card views themselves; instantiateItem adds the same
		 * object each time, which is why destroyItem must remove it before it is added again.
		 */
		public CustomerViewPagerAdapter(List<View> mViewList) {
			this.mViewList = mViewList;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, so an identity comparison matches each key to its
			// page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));
		}
	}

	/**
	 * 触摸事件监听
	 * 
	 */
	private class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean flag = true;
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDownX = event.getX();
					mDownY = event.getY();
					flag = mViewPager.dispatchTouchEvent(event);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 没有明显移动视为点击空白处, 关闭弹窗
					if (Math.abs(mDownX - event.getX()) > 5
							|| Math.abs(mDownY - event.getY()) > 5) {
						flag = mViewPager.dispatchTouchEvent(event);
					} else {
						dismiss();
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					flag = mViewPager.dispatchTouchEvent(event);
				} else {
					flag = mViewPager.dispatchTouchEvent(event);
				}
			} catch (Exception e) {
				// Any failure while forwarding is logged, and the event is reported as not
				// handled.
				Log.e("OfficialApp", e.getMessage());
				flag = false;
			}
			return flag;
		}

	}

	/**
	 * 点击事件监听
	 * 
	 */
	private class CourseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Course course = (Course) view.getTag();
			Intent intent = new Intent(mContext, CourseDetailsActivty.class);
			// The course comes from the tag set in refreshdata; scheduleType travels under the key
			// isCustom, and the popup closes only after the activity is started.
			intent.putExtra("scheduleId", course.scheduleId);
			intent.putExtra("isCustom", course.scheduleType);
			intent.putExtra("courseName", course.courseName);
			mContext.startActivity(intent);
			dismiss();
		}
	}

}
