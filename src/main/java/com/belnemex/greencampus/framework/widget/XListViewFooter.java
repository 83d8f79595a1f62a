/*
 * Footer view for the pull lists, built from an inflated layout whose inner content holds a
 * progress bar and a hint text. setState switches between the hint and the progress bar. The
 * bottom margin of the content is the handle for stretching the footer during an upward pull. show
 * and hide collapse or restore the content's height while the footer view itself stays attached.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * XListView等的底部“查看更多”：点击或上拉加载更多
 */
public class XListViewFooter extends LinearLayout {
    /**
     * Values accepted by setState; any other value is displayed like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private View mContent;
    private View mProgressBar;
    private TextView mHint;

    public XListViewFooter(Context context) {
        super(context);
        // Inflated without a parent, so the layout root's own params are dropped and the
        // MATCH_PARENT width and WRAP_CONTENT height given to addView apply.
        View view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContent = view.findViewById(R.id.xlistview_footer_content);
        mProgressBar = view.findViewById(R.id.xlistview_footer_progressbar);
        mHint = (TextView) view.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // Only STATE_LOADING shows the progress bar and hides the hint. Every other value shows
        // the hint, with the ready text only for STATE_READY.
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        mHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    /**
     * 上拉时用底边距拉高底部
     */
    public void setBottomMargin(int margin) {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Negative values are clamped to 0, e.g. -15 stores 0, so the footer is never pulled below
        // its natural size.
        lp.bottomMargin = Math.max(margin, 0);
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Restores the natural height that hide() set to 0.
        lp.height = LayoutParams.WRAP_CONTENT;
        mContent.setLayoutParams(lp);
        mContent.setVisibility(View.VISIBLE);
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // A height of 0 together with GONE removes the content's space while the footer stays in
        // the list.
        lp.height = 0;
        mContent.setLayoutParams(lp);
        mContent.setVisibility(View.GONE);
    }
}
