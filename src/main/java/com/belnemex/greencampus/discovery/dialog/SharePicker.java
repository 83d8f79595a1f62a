/*
 * Full-screen popup offering WeChat chat or Moments sharing for one DiscoveryDetail. The
 * constructor inflates the layout and attaches a single ClickListener to the backdrop, cancel
 * button and both share options. setData must be called before a share option is tapped, because
 * shareWeixin reads mDetail's id, thumbnail, title and subtitle. The backdrop and cancel dismiss
 * the popup; the share options leave it open.
 */
package com.belnemex.greencampus.discovery.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryUrlFactory;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ShareSdkUtils;

public class SharePicker extends PopupWindow {  
    private Context mContext; 
    private LinearLayout mLayout;
 
    private Button mCancelBtn;
    private TextView mShareWeixin;
    private TextView mSharePyq;
    private DiscoveryDetail mDetail;
    /**
     * Joined to the item id to form the share transaction string, e.g. id "42" gives
     * "discovery42".
     */
    private final String PREFIX_TRANSACTION = "discovery"; 

    public SharePicker(Context context) {
        mContext = context;
        initView();
        initListener();
    }

    public void setData(DiscoveryDetail detail) {
        mDetail = detail;
    }

    @SuppressLint("InflateParams")
    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.kb_popup_share, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
     
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);
        mLayout = (LinearLayout) view.findViewById(R.id.popup_layout);
        mCancelBtn = (Button) view.findViewById(R.id.cancel_button);
        mShareWeixin = (TextView) view.findViewById(R.id.share_weixin);
        mSharePyq = (TextView) view.findViewById(R.id.share_pyq);
    }

    private void initListener() {
        ClickListener l = new ClickListener();
        mLayout.setOnClickListener(l);
        mCancelBtn.setOnClickListener(l);
        mShareWeixin.setOnClickListener(l);
        mSharePyq.setOnClickListener(l);
    }

    /**
     * Picks the action by clicked view id; the two share options differ only in the timeline flag.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.popup_layout:
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.share_weixin:
                shareWeixin(false);
                break;
            case R.id.share_pyq:
                shareWeixin(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * isTimeLine true posts to Moments, false to a chat. The image is the local cache path for the
     * item's thumbnail, and the link is the item's HTML content URL.
     */
    private void shareWeixin(boolean isTimeLine) {
        String transaction = PREFIX_TRANSACTION + mDetail.id;
        String imgPath = FilePathManager.getLocalImgPath(mDetail.thumbnail, ImageType.DISCOVER_CONTENT);
        String url = DiscoveryUrlFactory.getHtmlContentUrl(mDetail.id);
        ShareSdkUtils.shareUrlToWX(mContext, transaction, isTimeLine, url, mDetail.title, mDetail.subTitle, imgPath);
    }
}
