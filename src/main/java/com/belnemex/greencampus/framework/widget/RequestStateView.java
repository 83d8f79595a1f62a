/*
 * Overlays four inflated state panels (no network, loading, failed, no data) on a content view
 * chosen by the caller, and shows exactly one of those five at a time by switching visibility. The
 * panels are built and hidden in the constructor; the content view is looked up later through
 * setContentViewId, which must run before any show method or isSuccuessState, since those use it
 * directly. Taps on the failed or no-data panel are passed to the OnRetryListener. The button
 * inside the no-network panel opens the system settings screen.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;

public class RequestStateView extends FrameLayout {
    private TextView mNoNetText;
    private TextView mDataNullText;
    private TextView mQueryingText;
    private TextView mFailedText;
    private View mNoNetView;
    private View mQueryingView;
    private View mFailedView;
    private Button mNetSettingBtn;
    private View mDataNullView;
    /**
     * Kept for inflating the panels and for starting the settings activity from the click handler.
     */
    private Context mContext;
    private ClickListener mClickListener;
    /**
     * Optional; while it is null, taps on the failed and no-data panels do nothing.
     */
    private OnRetryListener mRetryListener;
    /**
     * Stays null until setContentViewId finds it, so every show method and isSuccuessState depend
     * on that call.
     */
    private View mContentView;

    public RequestStateView(Context context) {
        this(context, null);
    }

    public RequestStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // In the layout editor preview nothing is inflated or wired, so all panel fields stay
        // null.
        if(!isInEditMode()) {
            initView();
            initListener();
        }
    }

    public interface OnRetryListener {
        public void onClick();
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
    }

    /**
     * 判断是否为成功状态
     */
    public boolean isSuccuessState() {
        return (mContentView.getVisibility() == View.VISIBLE);
    }

    /**
     * 显示网络状态
     */
    public void showNetWorkStatus() {
        // Each show method sets one of the five views VISIBLE and the other four GONE, so the
        // states never overlap and the order of the calls inside a method does not matter.
        mDataNullView.setVisibility(View.GONE);
        mQueryingView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);
        mNoNetView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

    /**
     * 设置请求状态
     */
    public void showRequestStatus() {
        mQueryingView.setVisibility(View.VISIBLE);
        mNoNetView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);
        mDataNullView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
    }

    /**
     * 显示请求失败时状态
     */
    public void showFailedStatus() {
        mFailedView.setVisibility(View.VISIBLE);
        mNoNetView.setVisibility(View.GONE);
        mQueryingView.setVisibility(View.GONE);
        mDataNullView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
    }

    /**
     * 显示无数据
     */
    public void showNothingStatus() {
        mDataNullView.setVisibility(View.VISIBLE);
        mNoNetView.setVisibility(View.GONE);
        mQueryingView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
    }

    /**
     * 显示成功状态
     */
    public void showSuccessfulStatus() {
        mContentView.setVisibility(View.VISIBLE);
        mNoNetView.setVisibility(View.GONE);
        mQueryingView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);
        mDataNullView.setVisibility(View.GONE);
    }

    /**
     * 动态设置请求文字
     */
    public void setRequestText(String requestText) {
        mQueryingText.setText(requestText);
    }

    /**
     * 动态设置请求失败时文字
     */
    public void setFailedText(String failedtText) {
        mFailedText.setText(failedtText);
    }

    /**
     * 动态设置无数据时文字
     */
    public void setNothingText(String nothingText) {
        mDataNullText.setText(nothingText);
    }

    /**
     * 动态设置无网络时文字
     */
    public void setNoNetText(String noNetText) {
        mNoNetText.setText(noNetText);
    }

    /**
     * findViewById searches only this view's descendants, so resId must name a child that is
     * already attached under this layout, such as one declared inside it in XML.
     */
    public void setContentViewId(int resId) {
        mContentView = findViewById(resId);
    }

    private void initView() {
        // Passing false for attachToRoot gives the panel layout params from this FrameLayout
        // without adding it, so the reference can be kept and the panel added explicitly below.
        mNoNetView = LayoutInflater.from(mContext).inflate(R.layout.view_state_no_net, this, false);
        mNoNetText = (TextView) mNoNetView.findViewById(R.id.no_net_text);

        mQueryingView = LayoutInflater.from(mContext).inflate(R.layout.view_state_query_data, this, false);
        mQueryingText = (TextView) mQueryingView.findViewById(R.id.querying_text);

        mFailedView = LayoutInflater.from(mContext).inflate(R.layout.view_state_query_failed, this, false);
        mFailedText = (TextView) mFailedView.findViewById(R.id.query_failed_text);

        mDataNullView = LayoutInflater.from(mContext).inflate(R.layout.view_state_no_data, this, false);
        mDataNullText = (TextView) mDataNullView.findViewById(R.id.no_data_text);

        // The settings button is looked up inside the no-network panel; if that layout has no such
        // id the result is null, which initListener checks for.
        mNetSettingBtn = (Button) mNoNetView.findViewById(R.id.net_setting_btn);

        // The four panels are added in this order in the constructor, so children declared in XML
        // are attached after them.
        addView(mNoNetView);
        addView(mQueryingView);
        addView(mFailedView);
        addView(mDataNullView);

        // All panels start hidden; the content view keeps its own visibility until a show method
        // is called.
        mNoNetView.setVisibility(View.GONE);
        mQueryingView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);
        mDataNullView.setVisibility(View.GONE);
    }

    public boolean isShowNetworkState() {
        return (mNoNetView.getVisibility() == View.VISIBLE);
    }

    public boolean isShowFailedState() {
        return (mFailedView.getVisibility() == View.VISIBLE);
    }

    public boolean isQueryingState() {
        return (mQueryingView.getVisibility() == View.VISIBLE);
    }

    private void initListener() {
        // One listener instance serves all three clickable views and dispatches on the clicked
        // view's id.
        mClickListener = new ClickListener();
        mFailedView.setOnClickListener(mClickListener);
        mDataNullView.setOnClickListener(mClickListener);
        if (mNetSettingBtn != null) {
            mNetSettingBtn.setOnClickListener(mClickListener);
        }
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // This matches only if the failed panel's root view carries this id; with any
                // other id the tap falls through the switch and nothing happens.
                case R.id.state_query_failed:
                    if (mRetryListener != null) {
                        mRetryListener.onClick();
                    }
                    break;
                // Tapping the empty-data panel triggers the same retry callback as the failed
                // panel.
                case R.id.state_database_null:
                    if (mRetryListener != null) {
                        mRetryListener.onClick();
                    }
                    break;
                case R.id.net_setting_btn:
                    /**
                     * 进入到系统设置界面
                     */
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    mContext.startActivity(intent);
                    break;
            }
        }
    }
}
