/*
 * Vertical picker that shows a list of strings as fixed-height rows and settles on whichever row
 * sits in the middle band. setItems pads the list with offset blank rows at each end and builds
 * one TextView per entry. Each scroll step makes refreshItemView mark the row under the band as
 * selected. A touch release starts a 50 ms polling task that waits for scrollY to stop, snaps it
 * to a row boundary and reports the choice. mSelectedIndex is kept in padded-list terms, so the
 * public getters and setSeletion convert by offset, and a background drawable rebuilt on each size
 * change paints the band and optional center text.
 */
package com.belnemex.greencampus.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义wheelView
 * */
public class WheelView extends ScrollView {
	public static final String TAG = WheelView.class.getSimpleName();

	public static interface OnWheelViewListener {
		/**
		 * 选中回调
		 * 
		 * @param view
		 * @param selectedIndex
		 * @param item
		 */
		public void onSelected(View view, int selectedIndex, String item);
	}

	private Context mContext;
	private LinearLayout mViews;
	public static final int OFF_SET_DEFAULT = 1; // 偏移量（需要在最前面和最后面补全）
	/**
	 * Set through setOffset before setItems: the padding, the visible row count and the band
	 * position all read it, and changing it later does not rebuild the rows.
	 */
	int offset = OFF_SET_DEFAULT;

	/**
	 * data list
	 */
	private List<String> mStringList;

	/**
	 * 上一次记录的滚动位置，用于判断滚动是否停止
	 */
	private int mScrollItemCount;

	/**
	 * selected item in list
	 */
	private int mSelectedIndex = 1;

	/**
	 * 保存设置的textview属性
	 */
	private int mTextSize;
	private ColorStateList mTextColor;
	private int mBorderColor;
	private int mItemHeight;
	private String mCenterText;
	/**
	 * Interval in milliseconds between the scroll-settle samples taken by mScrollerTask.
	 */
	private final int Action_Delayed = 50;

	/**
	 * Top and bottom pixel edges of the middle band, filled on first use by
	 * obtainSelectedAreaBorder.
	 */
	private int[] mSelectedAreaBorder;

	/**
	 * Width used when painting the band; onSizeChanged replaces it with the measured width.
	 */
	private int mViewWidth;

	// text paint
	private Paint mPaint;

	/**
	 * item counts
	 * 
	 * @see #initData()
	 */
	private int mDisplayItemCount;

	/**
	 * 监听
	 */
	private OnWheelViewListener mOnWheelViewListener;

	/** @see #onScrollChanged(int, int, int, int) */
	protected int mScrollDirection = -1;
	private static final int SCROLL_DIRECTION_UP = 0;
	private static final int SCROLL_DIRECTION_DOWN = 1;

	private Runnable mScrollerTask;

	private Paint mCenterTextPaint;

	public WheelView(Context context) {
		super(context);
		initAtrribute(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAtrribute(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAtrribute(context, attrs);
	}

	/**
	 * 初始化成员变量
	 */
	private void initMemberVariable() {
		// Pixel defaults used when the view is created from code without attributes.
		mTextSize = 30;
		mTextColor = getResources().getColorStateList(
				R.color.selector_wheel_view_text_color);
		mBorderColor = Color.GRAY;

		mItemHeight = 82;

		mCenterText = "";
	}

	/**
	 * 初始化属性
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initAtrribute(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray baseAttrs = context.obtainStyledAttributes(attrs,
					R.styleable.base_android);
			// 0: textSize
			mTextSize = baseAttrs.getDimensionPixelOffset(0, 30);

			// 1: textColor
			int mTextColorResid = baseAttrs.getResourceId(1,
					R.color.selector_wheel_view_text_color);
			mTextColor = getResources().getColorStateList(mTextColorResid);

			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.wheel_view);
			// 1: border color, 0: item height, 2: center text
			mBorderColor = typedArray.getColor(1, Color.GRAY);
			mItemHeight = typedArray.getDimensionPixelSize(0, 82);
			// Stays null when the attribute is absent; the background drawable skips the text in
			// that case.
			mCenterText = typedArray.getString(2);

			typedArray.recycle();

			baseAttrs.recycle();
		} else {
			initMemberVariable();
		}
		// Runs in both branches, so the row container and the scroll task exist before any
		// setItems call.
		initView(context);
	}

	/**
	 * 初始化控件
	 */
	private void initView(Context context) {
		mContext = context;
		setVerticalScrollBarEnabled(false);
		mViews = new LinearLayout(context);
		mViews.setOrientation(LinearLayout.VERTICAL);
		this.addView(mViews);

		// Polls scrollY: if it has not moved since the last sample the scroll has stopped,
		// otherwise the sample is updated and the check repeats after Action_Delayed. On stop it
		// snaps to the nearest row, e.g. rows of 82 and scrollY 130 give remainder 48 above 41, so
		// it scrolls to 164 and selects padded index 1 + 1 + 1 = 3 with offset 1.
		mScrollerTask = new Runnable() {

			public void run() {
				int newY = getScrollY();
				if (mScrollItemCount - newY == 0) {
					final int remainder = mScrollItemCount % mItemHeight;
					final int divided = mScrollItemCount / mItemHeight;
					if (remainder == 0) {
						mSelectedIndex = offset + divided;
						onSeletedCallBack();
					} else {
						if (remainder > mItemHeight / 2) {
							// The index and callback are set at once and do not wait for the
							// smooth scroll to finish.
							post(new Runnable() {
								@Override
								public void run() {
									WheelView.this.smoothScrollTo(0,
											mScrollItemCount - remainder
													+ mItemHeight);
									mSelectedIndex = divided + offset + 1;
									onSeletedCallBack();
								}
							});
						} else {
							post(new Runnable() {
								@Override
								public void run() {
									WheelView.this.smoothScrollTo(0,
											mScrollItemCount - remainder);
									mSelectedIndex = divided + offset;
									onSeletedCallBack();
								}
							});
						}
					}
				} else {
					mScrollItemCount = getScrollY();
					postDelayed(mScrollerTask, Action_Delayed);
				}
			}
		};
	}

	/**
	 * Takes the current scrollY as the first sample and schedules the first settle check; called
	 * on touch release.
	 */
	public void startScrollerTask() {
		mScrollItemCount = getScrollY();
		postDelayed(mScrollerTask, Action_Delayed);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		mViews.removeAllViews();
		// Must be set before createView runs, since each created row sizes the container from this
		// count.
		mDisplayItemCount = offset * 2 + 1;

		for (String item : mStringList) {
			mViews.addView(createView(item));
		}

		// Marks the row under the band at scroll 0, which is index offset, the first real item.
		refreshItemView(0);
	}

	/**
	 * 创建wheelview中的子textview
	 * 
	 * @param item
	 *            要设置的默认值
	 * @return
	 */
	private TextView createView(String item) {
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				mItemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tv.setTextColor(mTextColor);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);

		// 设置宽度和高度(id=文本显示区域)
		mViews.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				mItemHeight * mDisplayItemCount));
		// The cast requires this view to sit in a LinearLayout with layout params already set; the
		// width is kept and weight 1 is carried into the new params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
				.getLayoutParams();
		lp.weight = 1;
		this.setLayoutParams(new LinearLayout.LayoutParams(lp.width,
				mItemHeight * mDisplayItemCount, lp.weight));

		return tv;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Highlights the row under the band on every scroll step, not only after the snap.
		refreshItemView(t);

		if (t > oldt) {
			mScrollDirection = SCROLL_DIRECTION_DOWN;
		} else {
			mScrollDirection = SCROLL_DIRECTION_UP;
		}
	}

	/**
	 * 传入滚动的位置，刷新item显示状态
	 * 
	 * @param y
	 */
	private void refreshItemView(int y) {
		// 传入滚动位置，如果滚动停止，计算被选中项的下标
		int position = y / mItemHeight + offset;
		// Rounds to the nearest row the same way the snap does: with rows of 82 and offset 1, y 50
		// has remainder 50 above 41, so position is 0 + 1 + 1 = 2, while y 30 keeps position 1.
		int remainder = y % mItemHeight;
		int divided = y / mItemHeight;

		if (remainder == 0) {
			position = divided + offset;
		} else {
			if (remainder > mItemHeight / 2) {
				position = divided + offset + 1;
			}
		}

		int childSize = mViews.getChildCount();
		for (int i = 0; i < childSize; i++) {
			TextView itemView = (TextView) mViews.getChildAt(i);
			if (itemView == null) {
				return;
			}
			if (position == i) {
				itemView.setSelected(true);
			} else {
				itemView.setSelected(false);
			}
		}
	}

	/**
	 * 获取选中区域的上下边界
	 * 
	 * @return
	 */
	private int[] obtainSelectedAreaBorder() {
		// Computed on the first call and reused afterwards; with offset 1 and rows of 82 the band
		// spans 82 to 164.
		if (null == mSelectedAreaBorder) {
			mSelectedAreaBorder = new int[2];
			mSelectedAreaBorder[0] = mItemHeight * offset;
			mSelectedAreaBorder[1] = mItemHeight * (offset + 1);
		}
		return mSelectedAreaBorder;
	}

	/**
	 * 设置绘制选中区域和中间文字的背景
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void setBackground(Drawable background) {

		// Until onSizeChanged supplies a width, the screen width is used.
		if (0 == mViewWidth) {
			mViewWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		}

		// Both paints are created once, so later changes to the colors or the text size do not
		// reach them.
		if (null == mPaint) {
			mPaint = new Paint();
			mPaint.setColor(mBorderColor);
			mPaint.setTextSize(mTextSize);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(1.0f);
		}
		
		if(null == mCenterTextPaint) {
			mCenterTextPaint = new Paint();
			// Center text takes the selected-state color from the text color list, falling back to
			// its default color.
			mCenterTextPaint.setColor(mTextColor.getColorForState(SELECTED_STATE_SET, mTextColor.getDefaultColor()));
			mCenterTextPaint.setTextSize(mTextSize);
		}

		// The argument is ignored; this drawable fills the band with the border color and draws
		// the center text near the right edge.
		Drawable newBackground = new Drawable() {

			@Override
			public void draw(Canvas canvas) {
				canvas.drawRect(0, obtainSelectedAreaBorder()[0], mViewWidth,
						obtainSelectedAreaBorder()[1], mPaint);

				if (mCenterText != null) {
					// The baseline is the band midpoint shifted down by about half the text size;
					// with the defaults it is (82 + 164 + 30 - 6) / 2 = 135.
					canvas.drawText(
							mCenterText,
							mViewWidth - mTextSize,
							(obtainSelectedAreaBorder()[0]
									+ obtainSelectedAreaBorder()[1] + mTextSize - 6) / 2,
							mCenterTextPaint);
				}

			}

			@Override
			public void setAlpha(int i) {

			}

			@Override
			public void setColorFilter(ColorFilter colorFilter) {

			}

			@Override
			public int getOpacity() {
				return 0;
			}
		};

		// View.setBackground exists only from API 16, so older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			super.setBackgroundDrawable(newBackground);
		} else {
			super.setBackground(newBackground);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stores the real width before the drawable is rebuilt, so the band spans the view rather
		// than the screen.
		mViewWidth = w;
		setBackground(null);
	}

	/**
	 * 选中回调
	 */
	private void onSeletedCallBack() {
		// The listener receives the padded index, including offset, together with the real entry
		// at that row.
		if (null != mOnWheelViewListener) {
			mOnWheelViewListener.onSelected(this, mSelectedIndex,
					mStringList.get(mSelectedIndex));
		}

	}

	/**
	 * 设置选项
	 * 
	 * @param p
	 */
	public void setSeletion(final int p) {
		// p is a data index: the padded index is stored at once, while the scroll and callback run
		// in a posted runnable; p 2 with rows of 82 scrolls to 164.
		mSelectedIndex = p + offset;
		this.post(new Runnable() {
			@Override
			public void run() {
				WheelView.this.scrollTo(0, p * mItemHeight);
				WheelView.this.onSeletedCallBack();
			}
		});
	}

	/**
	 * 获取选中项
	 */
	public String getSeletedItem() {
		// Reads the padded list directly, so items must have been set first.
		return mStringList.get(mSelectedIndex);
	}

	/**
	 * 获取选中项的index
	 */
	public int getSeletedIndex() {
		// Converts the padded index back to a position in the list given to setItems.
		return mSelectedIndex - offset;
	}

	@Override
	public void fling(int velocityY) {
		// Flings travel at a third of the requested velocity.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Only the finger lift starts settle polling; every event still reaches ScrollView for
		// normal scrolling.
		case MotionEvent.ACTION_UP:
			startScrollerTask();
			break;
		}
		return super.onTouchEvent(ev);
	}

	public OnWheelViewListener getOnWheelViewListener() {
		return mOnWheelViewListener;
	}

	public void setOnWheelViewListener(
			OnWheelViewListener onWheelViewListener) {
		mOnWheelViewListener = onWheelViewListener;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setItems(List<String> list) {
		if (null == mStringList) {
			mStringList = new ArrayList<String>();
		}
		mStringList.clear();
		// The caller's list is copied into the internal list, so later changes to it are not seen.
		mStringList.addAll(list);

		// 前面和后面各补充offset个空数据
		for (int i = 0; i < offset; i++) {
			mStringList.add(0, "");
			mStringList.add("");
		}

		initData();

		// A shorter list moves a selection past its end to its last item.
		if (mSelectedIndex > mStringList.size() - 1 - offset) {
			mSelectedIndex = mStringList.size() - 1 - offset;
			scrollTo(0, (mSelectedIndex - offset) * mItemHeight);
		}
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param offset
	 *            the offset to set
	 */
	public void setOffset(int offset) {
		// Resets the selection to the first real row, padded index offset; call it before
		// setItems, which reads offset for the padding.
		mSelectedIndex = offset;
		this.offset = offset;
	}

}
