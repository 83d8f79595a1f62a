/*
 * Pull-to-refresh header. Its visible part is a container whose height is set directly, starting
 * at 0. Gravity BOTTOM keeps the content against the lower edge, so it is revealed from the bottom
 * as the height grows. setState swaps between the arrow and the progress bar and rotates the arrow
 * between the normal and ready states. The last-update time is stamped only when refreshing
 * returns to normal. getContentHeight gives the height a caller can compare the visible height
 * against.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * XListView等下拉刷新的头部：高度随下拉变化，内容贴底显示
 */
public class XListViewHeader extends LinearLayout {
    /**
     * Values accepted by setState; mState starts at STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private View mContent;
    private ImageView mArrow;
    private ProgressBar mProgressBar;
    private TextView mHint;
    private TextView mTime;
    private int mState = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        // 初始高度为0，下拉时再露出
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // Zero height means the header takes no space until setVisibleHeight is called.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        mContent = mContainer.findViewById(R.id.xlistview_header_content);
        mArrow = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
        mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
        mHint = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
        mTime = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
    }

    public void setState(int state) {
        // Setting the same state again is a no-op, so the arrow rotation is not restarted and the
        // time is not stamped again.
        if (state == mState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            // Clearing the fill-after rotation resets the arrow to its unrotated orientation for
            // when it is shown again.
            mArrow.clearAnimation();
            mArrow.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mArrow.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
            // Rotation happens only when entering or leaving ready: normal to ready turns 0 to 180
            // degrees, ready to normal turns 180 to 0. Refreshing to normal starts no rotation,
            // and the arrow is unrotated because the refreshing branch cleared its animation.
            if (state == STATE_READY || mState == STATE_READY) {
                // 箭头朝上表示松开即刷新
                RotateAnimation rotate = state == STATE_READY ? new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        : new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(180);
                // Keeps the arrow at its end angle after the 180 ms animation instead of snapping
                // back.
                rotate.setFillAfter(true);
                mArrow.startAnimation(rotate);
            }
        }
        // Only the refreshing-to-normal transition writes the time: the label string followed by
        // 24-hour hours and minutes in the default locale, e.g. 14:05.
        if (mState == STATE_REFRESHING && state == STATE_NORMAL) {
            // 刷新结束，记录更新时间
            mTime.setText(getContext().getString(R.string.xlistview_header_last_time)
                    + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
            mTime.setVisibility(View.VISIBLE);
        }
        // Stored last, because the checks above compare against the previous state.
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped at 0, so a negative pull such as -30 gives 0 rather than a negative value that
        // LayoutParams would read as MATCH_PARENT or WRAP_CONTENT.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the height last written to the container's params, not a measured size; it
        // starts at 0.
        return mContainer.getLayoutParams().height;
    }

    /**
     * 松手即刷新所需的高度：内容的高度（未布局时按60dp计）
     */
    public int getContentHeight() {
        int height = mContent.getHeight();
        // Before layout the content height is 0, so 60dp is used, converted to pixels and rounded.
        // At density 3.0 this gives 180 px; at 1.5, 60*1.5+0.5 = 90.5 truncates to 90.
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setContentVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the content's space, so hiding it does not change the
        // container's layout.
        mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
