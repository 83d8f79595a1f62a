/*
 * Builds a weekly timetable inside a RelativeLayout: a top row with a month cell and seven dated
 * day titles, above a scrollable body of period rows where course blocks sit over day cells.
 * setBeginDateOfWeek must run first, because it creates the header, the shared plus-button view
 * and the scroll body that setData then fills with cells, dividers and courses. Body cells get
 * numeric ids computed from row and column, and both grid layout and course placement depend on
 * that formula. Taps on cells go through the plus button to OnTableCellClickListener, and taps on
 * courses go through click and long-click handlers to the course and delete listeners.
 */
package com.belnemex.greencampus.timetable.widght;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.NumeralConverter;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.widget.ObservableScrollView;
import com.belnemex.greencampus.timetable.http.data.Course;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimetableView extends RelativeLayout {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * These sizes are in pixels. The defaults hold only when no attributes are supplied, and
	 * obtainAttrs reuses the same numbers as pixel fallbacks.
	 */
	private int mHeaderHeight = 65;
	private int mHeaderWidth = 56;
	private int mCellHeight = 137;
	private int mCellPadding = 2;
	private RelativeLayout mTableBody;
	private Date mBeginDate;
	private List<Course> mCourseList;
	/**
	 * Widths of the seven day columns, computed once from the screen width. The title row and the
	 * body both read them, so their columns line up.
	 */
	private int[] mWidthArray;
	private OnDeleteListener mOnDeleteListener;
	private int mWeekIndexSize = 14;
	private int mWeekNameSize = 18;
	private int mCourseIndexSize = 14;
	private int mCourseNameSize = 18;
	private int mCourseVenueSize = 14;
	private CellClickListener mCellClickListener;
	/**
	 * A single plus-button view that moves from cell to cell. setBeginDateOfWeek recreates it each
	 * time.
	 */
	private ImageView mAddingImg;
	private ObservableScrollView mBodyContainer;
	private OnTableCellClickListener mCellListener;
	private OnCourseClickListener mCourseListener;
	private CourseClickListener mCourseClickListener;
	private CourseLongClickListener mCourseLongListener;
	/**
	 * Number of period rows. layoutBody builds this many rows, and layoutDivider uses it to place
	 * horizontal dividers.
	 */
	private int mRowNum = 12;
	private OnCourseDeleteListener mDeleteListener;
	private ScrollListener mScrollListener;

	public TimetableView(Context context) {
		super(context);
		initParams(context, null);
		initListener();
	}

	public TimetableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParams(context, attrs);
		initListener();
	}

	public TimetableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initParams(context, attrs);
		initListener();
	}

	/**
	 * 表格space点击事件响应接口
	 * OnTableCellClickListener
	 * */
	public interface OnTableCellClickListener {
		/**
		 * 点击事件响应
		 * 
		 * @param columnIndex
		 *            表格横向坐标
		 * @param rowIndex
		 *            表格纵向坐标
		 * */
		public void onClick(int columnIndex, int rowIndex);
	}

	/**
	 * Called when a course view is clicked while its delete button is hidden.
	 */
	public interface OnCourseClickListener {
		public void onClick(Course course);
	}

	/**
	 * Receives the course whose delete button was tapped. This class does not remove the view
	 * itself; deleteCourse does that.
	 */
	public interface OnCourseDeleteListener {
		public void onDelete(Course course);
	}

	public void setOnTableCellClickListener(OnTableCellClickListener l) {
		mCellListener = l;
	}

	public void setOnCourseClickListener(OnCourseClickListener l) {
		mCourseListener = l;
	}

	public void setOnCourseDeleteListener(OnCourseDeleteListener l) {
		mDeleteListener = l;
	}

	/**
	 * Rebuilds the body from scratch. It needs mTableBody from setBeginDateOfWeek, and a non-null
	 * list because fillData calls size() on it; an empty list leaves only cells and dividers.
	 * Cells come first because course views align to their ids, and dividers come before courses
	 * so courses draw above them.
	 */
	public void setData(List<Course> list) {
		mCourseList = list;
		mTableBody.removeAllViews();
		layoutBody();
		layoutDivider();
		fillData();
	}

	/**
	 * Removes every child, including the old body, so courses disappear until setData is called
	 * again. The header is added first because the title row and the body position themselves
	 * against its id.
	 */
	public void setBeginDateOfWeek(Date date) {
		this.mBeginDate = date;
		removeAllViews();
		initAddingImg();
		
		layoutHeader();
		layoutSheetTitle();
		addBodyContainer();
	}

	/**
	 * 表格cell点击事件，点击后在cell上添加加号按钮
	 * */
	private class CellClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every day-cell click moves the one shared plus button onto the tapped cell.
			layoutAddingImg(v);
		}

	}

	private void initListener(){
		mCellClickListener = new CellClickListener();

		mOnDeleteListener = new OnDeleteListener();

		mCourseClickListener = new CourseClickListener();
		
		mCourseLongListener = new CourseLongClickListener();
		
		mScrollListener = new ScrollListener();
	}
	
	/**
	 * 课程删除点击事件，点击后调用相应接口
	 * */
	private class OnDeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mDeleteListener != null) {
				// The tag was copied onto the delete button by CourseLongClickListener before this
				// listener was attached.
				Course course = (Course) v.getTag();
				mDeleteListener.onDelete(course);
			}
		}
	}

	/**
	 * 课程点击事件，单击时隐藏删除按钮
	 * 
	 * */
	private class CourseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Course course = (Course) v.getTag();
			ImageView img = (ImageView) v.findViewById(R.id.delete_btn);
			int copyVis = img.getVisibility();
			// If the delete button is showing, the click only dismisses it and detaches its
			// listener, and the course listener is not told.
			if(copyVis == View.VISIBLE){
				img.setVisibility(View.GONE);
				img.setOnClickListener(null);
			}else{
				if (mCourseListener != null){
					mCourseListener.onClick(course);
				}
			}
		}
	}

	/**
	 * 课程长按事件，长按后显示删除按钮
	 * */
	private class CourseLongClickListener implements View.OnLongClickListener {
		
		@Override
		public boolean onLongClick(View v) {
			int copyVis = View.GONE;
			ImageView img = (ImageView) v.findViewById(R.id.delete_btn);
			int visi = img.getVisibility();
			// Each long press toggles the button, so a second long press hides it again.
			copyVis = visi== View.VISIBLE ? View.GONE : View.VISIBLE;
			img.setVisibility(copyVis);
			img.setTag(v.getTag());
			img.setOnClickListener(mOnDeleteListener);
			// Returning true consumes the long press, so CourseClickListener does not also fire
			// for it.
			return true;
		}

	}

	private class ScrollListener implements ObservableScrollView.OnScrollListener{

		@Override
		public void onScrollChanged(ObservableScrollView parent, int l,
				int t, int oldl, int oldt) {
			// Any scroll movement hides the plus button. Removing it when it is not in the body
			// has no effect.
			mTableBody.removeView(mAddingImg);
		}
		
	}
	
	/**
	 * 对属性进行初始化
	 * */
	private void initParams(Context context, AttributeSet attrs) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		obtainAttrs(context, attrs);
	}

	/**
	 * 获取自定义属性
	 * */
	private void obtainAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.timetable_view);
			// Indices 0 to 8 follow the attribute order of the timetable_view styleable, and the
			// second argument is a pixel fallback.
			mHeaderHeight = typedArray.getDimensionPixelSize(0, 65);
			mHeaderWidth = typedArray.getDimensionPixelSize(1, 56);
			mCellHeight = typedArray.getDimensionPixelSize(2, 137);
			mCellPadding = typedArray.getDimensionPixelSize(3, 2);
			mWeekIndexSize = typedArray.getDimensionPixelSize(4, 14);
			mWeekNameSize = typedArray.getDimensionPixelSize(5, 18);
			mCourseIndexSize = typedArray.getDimensionPixelSize(6, 14);
			mCourseNameSize = typedArray.getDimensionPixelSize(7, 18);
			mCourseVenueSize = typedArray.getDimensionPixelSize(8, 14);
			typedArray.recycle();
		}
		int totalWidth = DensityUtils.getScreenWidth(context);
		totalWidth -= mHeaderWidth;
		// The remainder pixels go one each to the first columns. Example: screen 1080, header 56
		// gives 1024, so 1024/7 = 146 remainder 2; columns 0 and 1 get 147 and the other five get
		// 146, for a total of 1024.
		int width = totalWidth / 7;
		int shouyu = totalWidth % 7;
		mWidthArray = new int[7];
		for (int i = 0; i < 7; i++) {
			mWidthArray[i] = width + (shouyu > 0 ? 1 : 0);
			shouyu--;
		}
	}

	/**
	 * 布局表头
	 * */
	private void layoutHeader() {
		// With no date set, the view falls back to DateUtils.getBeginDayOfWeek().
		if (mBeginDate == null) {
			mBeginDate = DateUtils.getBeginDayOfWeek();
		}
		LinearLayout header = (LinearLayout) mInflater.inflate(
				R.layout.kcb_layout_timetable_header, null);
		// The title cells chain right of this id, and the body is placed below it.
		header.setId(getFirstRowCellId(0));
		header.setBackgroundResource(R.drawable.ic_timetable_unit_line);
		TextView weekIndex = (TextView) header.findViewById(R.id.week_index);
		TextView weekName = (TextView) header.findViewById(R.id.week_name);
		weekIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWeekIndexSize);
		weekName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWeekNameSize);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mBeginDate);
		// Calendar.MONTH is zero-based, hence the +1.
		String indexStr = mContext.getString(R.string.unit_month,
				calendar.get(Calendar.MONTH) + 1);
		weekIndex.setText(indexStr);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mHeaderWidth, mHeaderHeight);
		params.addRule(ALIGN_PARENT_TOP, TRUE);
		params.addRule(ALIGN_PARENT_LEFT, TRUE);
		addView(header, params);
	}

	/**
	 * 布局标题栏（星期和日期）
	 * */
	private void layoutSheetTitle() {
		Calendar curCalendar = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(mBeginDate);
			// Calendar.add rolls over month and year, so a week that crosses a month boundary
			// still gets correct day numbers.
			calendar.add(Calendar.DATE, i);
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			String weekIndex = null;
			// On the 1st of a month the title shows the month label instead of the day number,
			// except when i == 0.
			if (date == 1 && i != 0) {
				weekIndex = mContext.getString(R.string.unit_month,
						calendar.get(Calendar.MONTH) + 1);
			} else {
				weekIndex = String.valueOf(date);
			}
			LinearLayout layout = (LinearLayout) mInflater.inflate(
					R.layout.kcb_layout_timetable_header, null);
			// Only the seventh title uses the "last" background.
			int bkgid = (i == 6 ? R.drawable.selector_timetable_title_bg_last
					: R.drawable.selector_timetable_title_bg);
			layout.setBackgroundResource(bkgid);
			// Title i gets id i+1 and sits right of id i, so the row chains from the header cell
			// across to the last column.
			layout.setId(getFirstRowCellId(i + 1));
			TextView weekIndexView = (TextView) layout
					.findViewById(R.id.week_index);
			TextView weekName = (TextView) layout.findViewById(R.id.week_name);
			// Today's column is marked through the selected state, which the selector backgrounds
			// render.
			if (DateUtils.isSameDay(curCalendar.getTime(), calendar.getTime())) {
				layout.setSelected(true);
			}else{
				layout.setSelected(false);
			}
			weekIndexView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mWeekIndexSize);
			weekName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWeekNameSize);
			weekIndexView.setText(weekIndex);
			weekName.setText(NumeralConverter.toChineseDayOfWeek(i));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					mWidthArray[i], mHeaderHeight);
			params.addRule(ALIGN_PARENT_TOP, TRUE);
			params.addRule(RelativeLayout.RIGHT_OF, getFirstRowCellId(i));
			addView(layout, params);
		}
	}

	/**
	 * 添加表体容器
	 * */
	private void addBodyContainer() {
		mBodyContainer = (ObservableScrollView) mInflater.inflate(
				R.layout.kcb_layout_timetable_body, null);
		mTableBody = (RelativeLayout) mBodyContainer
				.findViewById(R.id.timetable_body);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Every title shares the header's top and height, so placing the body below the header
		// puts it below the whole title row.
		params.addRule(RelativeLayout.BELOW, getFirstRowCellId(0));
		mBodyContainer.setOnScrollListener(mScrollListener);
		addView(mBodyContainer, params);
	}

	/**
	 * Both ends are inclusive. With the widths above, getWidthSum(0, 1) = 294.
	 */
	private int getWidthSum(int start, int end) {
		int result = 0;
		for (int i = start; i <= end; i++) {
			result += mWidthArray[i];
		}
		return result;
	}

	/**
	 * 布局表格主体
	 * */
	private void layoutBody() {
		for (int i = 1; i <= mRowNum; i++) {
			for (int j = 0; j < 8; j++) {
				TextView cell = new TextView(mContext);
				// Ids run row by row, eight per row, starting at 1. Row 2, column 0 gets
				// (2-1)*8+0+1 = 9. These are the ids fillData aligns to.
				cell.setId((i - 1) * 8 + j + 1);
				RelativeLayout.LayoutParams params;
				if (j == 0) {
					params = new RelativeLayout.LayoutParams(mHeaderWidth,
							mCellHeight);
					cell.setGravity(Gravity.CENTER);
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							mCourseIndexSize);
					cell.setTextColor(Color.parseColor("#BEBFC0"));
					cell.setText(String.valueOf(i));
					cell.setBackgroundResource(R.drawable.ic_timetable_unit_line);
					if (i == 1) {
						params.addRule(ALIGN_PARENT_TOP, TRUE);
					} else {
						// Stacks each row's number cell below the previous row's number cell,
						// which has id (i-2)*8+1.
						params.addRule(BELOW, (i - 2) * 8 + 1);
					}
					params.addRule(ALIGN_PARENT_LEFT, TRUE);
				} else {
					params = new RelativeLayout.LayoutParams(
							mWidthArray[j - 1], mCellHeight);
					// Id (i-1)*8+j is the cell just to the left in the same row, so each row is
					// laid out left to right from its number cell.
					params.addRule(RelativeLayout.RIGHT_OF, (i - 1) * 8 + j);
					params.addRule(ALIGN_TOP, (i - 1) * 8 + j);
					// The first day column reports column index 7 and the others report 1 to 6.
					// This matches fillData, where iweekday % 7 == 0 lands in that first day
					// column.
					Position position = new Position(i, (j == 1 ? 7 : j - 1));
					cell.setTag(position);
					cell.setOnClickListener(mCellClickListener);
				}
				mTableBody.addView(cell, params);
			}
		}
	}

	/**
	 * 布局单元格之间的分割线
	 * */
	private void layoutDivider() {
		BitmapFactory.Options size = getDividerImgSize();
		// Half the image size is subtracted below so each divider is centred on a grid
		// intersection.
		int middleWidth = size.outWidth / 2;
		int middleHeight = size.outHeight / 2;
		// Dividers go only at interior intersections: 6 column boundaries by mRowNum-1 row
		// boundaries, which is 66 images with 12 rows.
		for (int i = 1; i < 7; i++) {
			for (int j = 1; j < mRowNum; j++) {
				ImageView img = new ImageView(mContext);
				img.setImageResource(R.drawable.kcb_ic_timetable_divider);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Example: cell height 137 and j = 2 put the divider centre at 274, the bottom of
				// the second row, minus half the image and one more pixel.
				lParams.topMargin = mCellHeight * j - middleHeight - 1;
				lParams.leftMargin = mHeaderWidth + getWidthSum(0, i - 1)
						- middleWidth - 1;
				mTableBody.addView(img, lParams);
			}
		}
	}

	private void initAddingImg(){
		mAddingImg = new ImageView(mContext);
		mAddingImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mAddingImg.setBackgroundResource(R.drawable.shape_adding_course);
		mAddingImg.setImageResource(R.drawable.kcb_ic_adding_course);
		mAddingImg.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// The button removes itself before notifying. The Position fields are passed in
				// the listener's column-then-row order.
				mTableBody.removeView(view);
				if(mCellListener != null){
					Position pos = (Position) view.getTag();
					mCellListener.onClick(pos.columnIndex,pos.rowIndex);
				}
			}
			
		});

	}
	
	/**
	 * 在点击的cell上布局加号按钮
	 * 
	 * @param v
	 *            点击的cell
	 * */
	private void layoutAddingImg(View v) {
		// The one shared view can have only one parent, and addView fails on a view that is still
		// attached, so it is removed before being re-added.
		mTableBody.removeView(mAddingImg);
		int id = v.getId();
		mAddingImg.setTag(v.getTag());
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_LEFT, id);
		lParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
		lParams.addRule(RelativeLayout.ALIGN_TOP, id);
		lParams.addRule(RelativeLayout.ALIGN_BOTTOM, id);
		lParams.leftMargin = mCellPadding;
		lParams.topMargin = mCellPadding;
		lParams.rightMargin = mCellPadding;
		lParams.bottomMargin = mCellPadding;
		mTableBody.addView(mAddingImg, lParams);
	}

	/**
	 * 将课程添加到cell
	 * */
	private void fillData() {
		for (int i = 0; i < mCourseList.size(); i++) {// 遍历课程列表
			Course course = mCourseList.get(i);
			// Courses with a blank weekday or period are neither drawn nor compared against later
			// courses.
			if (StringUtils.isNullOrEmpty(course.beginPeriod)
					|| StringUtils.isNullOrEmpty(course.endPeriod)
					|| StringUtils.isNullOrEmpty(course.iweekday)) { // 判断周几、节次是否有效
				continue;
			}
			boolean isLap = false;
			for (int j = 0; j < i; j++) {
				Course lapCourse = mCourseList.get(j);
				// 跳过周几、节次无效的课程
				if (StringUtils.isNullOrEmpty(lapCourse.beginPeriod)
						|| StringUtils.isNullOrEmpty(lapCourse.endPeriod)
						|| StringUtils.isNullOrEmpty(lapCourse.iweekday)) {
					continue;
				}
				// Integer.parseInt throws NumberFormatException for non-numeric period text.
				int lapBegin = Integer.parseInt(lapCourse.beginPeriod);
				int lapEnd = Integer.parseInt(lapCourse.endPeriod);
				int courseBegin = Integer.parseInt(course.beginPeriod);
				int courseEnd = Integer.parseInt(course.endPeriod);
				// Only earlier courses are checked. When one with the same weekday overlaps this
				// course's periods, its view gets the corner marker and loses
				// long-click, and this course is not drawn.
				if (lapCourse.iweekday.equals(course.iweekday)
						&& ((courseBegin >= lapBegin && courseBegin <= lapEnd) || (courseEnd >= lapBegin && courseEnd <= lapEnd)
								|| (courseBegin <= lapBegin && courseEnd >= lapEnd))) {
					FrameLayout lap = (FrameLayout) mTableBody
							.findViewWithTag(lapCourse);
					// The earlier course's view is found by tag. If that course was not drawn
					// itself, lap is null and it does not suppress this one.
					if (lap != null) {
						ImageView img = (ImageView) lap
								.findViewById(R.id.corner_image);
						lap.setOnLongClickListener(null);
						img.setVisibility(View.VISIBLE);
						isLap = true;
					}
				}
			}
			// Example of an overlap: an earlier course in periods 3 to 4 and this one in 4 to 5 on
			// the same weekday. This one's begin of 4 falls inside 3 to 4, so only the first is
			// drawn, with its corner marker shown.
			if (!isLap) {
				FrameLayout layout = (FrameLayout) mInflater.inflate(
						R.layout.kcb_layout_timetable_course, null);
				TextView name = (TextView) layout
						.findViewById(R.id.course_name);
				name.setText(course.courseName);
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mCourseNameSize);
				TextView venue = (TextView) layout
						.findViewById(R.id.course_classroom);
				venue.setText(course.room);
				venue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCourseVenueSize);
				layout.setBackgroundResource(getCourseBackground(course));
				layout.setTag(course);
				layout.setOnClickListener(mCourseClickListener);
				layout.setOnLongClickListener(mCourseLongListener);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = mCellPadding;
				lParams.topMargin = mCellPadding;
				lParams.rightMargin = mCellPadding;
				lParams.bottomMargin = mCellPadding;
				// Example: beginPeriod 3, iweekday 2 gives top id (3-1)*8 + 2 + 2 = 20, which is
				// row 3, column 3. With endPeriod 4 the bottom id is 28, so the block spans two
				// rows of one column.
				lParams.addRule(ALIGN_TOP, (Integer.parseInt(course.beginPeriod) - 1) * 8
						+ (Integer.parseInt(course.iweekday)) % 7 + 2);
				lParams.addRule(RelativeLayout.ALIGN_LEFT, (Integer
						.parseInt(course.beginPeriod) - 1)
						* 8
						+ (Integer.parseInt(course.iweekday)) % 7 + 2);
				lParams.addRule(RelativeLayout.ALIGN_BOTTOM, (Integer
						.parseInt(course.endPeriod) - 1)
						* 8
						+ (Integer.parseInt(course.iweekday)) % 7 + 2);
				// The right edge uses the begin-period cell, which lies in the same column and so
				// has the same right edge as the end cell.
				lParams.addRule(RelativeLayout.ALIGN_RIGHT, (Integer
						.parseInt(course.beginPeriod) - 1)
						* 8
						+ (Integer.parseInt(course.iweekday)) % 7 + 2);
				mTableBody.addView(layout, lParams);
			}
		}
	}

	/**
	 * 删除课程
	 * */
	public void deleteCourse(Course course) {
		// findViewWithTag matches with equals. Only the view is removed; mCourseList keeps the
		// course, so the next setData draws it again.
		View view = mTableBody.findViewWithTag(course);
		if (view != null) {
			mTableBody.removeView(view);
		}
	}

	/**
	 * 获取分割线图片尺寸
	 * */
	private BitmapFactory.Options getDividerImgSize() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding bounds only fills outWidth and outHeight without allocating pixel memory.
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.kcb_ic_timetable_divider, options);
		return options;
	}

	/**
	 * Tag on each day cell, copied onto the plus button and reported to OnTableCellClickListener.
	 */
	private class Position {
		public int rowIndex;
		public int columnIndex;

		public Position(int rowIndex, int columnIndex) {
			this.rowIndex = rowIndex;
			this.columnIndex = columnIndex;
		}
	}

	private int getCourseBackground(Course course) {
		int result = 0;
		// The result lies in 0 to 5 for non-negative inputs. Example: beginPeriod 3, iweekday 2
		// gives (3 + 2) % 6 = 5, which selects shape_course_bg06.
		int tag = (Integer.parseInt(course.beginPeriod) % 6 + Integer
				.parseInt(course.iweekday) % 7) % 6;

		switch (tag) {
		case 0:
			result = R.drawable.shape_course_bg01;
			break;

		case 1:
			result = R.drawable.shape_course_bg02;
			break;

		case 2:
			result = R.drawable.shape_course_bg03;
			break;

		case 3:
			result = R.drawable.shape_course_bg04;
			break;

		case 4:
			result = R.drawable.shape_course_bg05;
			break;

		case 5:
			result = R.drawable.shape_course_bg06;
			break;

		// Reached only when a negative period or weekday makes the remainder negative.
		default:
			result = R.drawable.shape_course_bg06;
			break;
		}

		return result;
	}

	private int getFirstRowCellId(int point) {
		int result = 0;
		// Callers pass 0 to 7. Values 0 to 6 map one to one, and 7 falls to the default case.
		int thread = point % 8;
		switch (thread) {
		case 0:
			result = R.id.month_area_id;
			break;

		case 1:
			result = R.id.sunday_area_id;
			break;

		case 2:
			result = R.id.monday_area_id;
			break;

		case 3:
			result = R.id.tuesday_area_id;
			break;

		case 4:
			result = R.id.wednesday_area_id;
			break;

		case 5:
			result = R.id.thursday_area_id;
			break;

		case 6:
			result = R.id.friday_area_id;
			break;

		default:
			result = R.id.saturday_area_id;
			break;
		}

		return result;
	}
}
