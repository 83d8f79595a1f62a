/*
 * Shows a full-screen popup sheet from which a news item is shared through
 * ShareSdkUtils.shareUrlToWX, with isFriendCircle false for the share_weixin item and true for the
 * share_pyq item. The constructor inflates the layout and attaches one shared click listener to
 * four views. setData must be called with a NewsDetail before either share item is tapped, because
 * the share path reads mDetail directly. Tapping the backdrop layout or the cancel button
 * dismisses the popup, while tapping a share item leaves it open.
 */
package com.belnemex.greencampus.news.dialog;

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
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ShareSdkUtils;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.news.http.impl.NewsUrlFactory;

public class ShareNewsPicker extends PopupWindow { 

    private Button mCancelBtn;
    private View mMainView;
    private LinearLayout mLayout;
    private Context mContext;
    private TextView mShareWeixin;
    private TextView mSharePyq;
    /**
     * Prefix of the transaction tag passed to the share call; the news id is appended to it.
     */
    private final String PREFIX_TRANSACTION = "discovery";
    private NewsDetail mDetail;

    public ShareNewsPicker(Context context){
        mContext = context;
        initView();
        initListener();
    }

    public void setData(NewsDetail detail) {
        mDetail = detail;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mMainView = inflater.inflate(R.layout.kb_popup_share, null);
        this.setContentView(mMainView); 
        this.setAnimationStyle(android.R.style.Animation_Dialog);   
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT); 
        // Focus plus outside-touchable lets the popup take input while a touch outside its window
        // closes it.
        this.setFocusable(true); 
        this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));  
        this.setOutsideTouchable(true);  

        mLayout = (LinearLayout) mMainView.findViewById(R.id.popup_layout);
        mCancelBtn = (Button) mMainView.findViewById(R.id.cancel_button);
        mShareWeixin = (TextView) mMainView.findViewById(R.id.share_weixin);
        mSharePyq = (TextView) mMainView.findViewById(R.id.share_pyq);
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        // The root popup_layout gets the same listener, so a tap on the area around the buttons
        // dismisses the popup just like Cancel.
        mLayout.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
        mShareWeixin.setOnClickListener(listener);
        mSharePyq.setOnClickListener(listener);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
            }
        }
    }
    
    private void shareWeixin(boolean isFriendCircle){
        // For example, id 42 gives the transaction "discovery42". The image is the path
        // FilePathManager returns for the thumbnail in the DISCOVER_CONTENT cache, and the shared
        // link is the content URL built from the same id.
        String transaction =  PREFIX_TRANSACTION + mDetail.id;
        String img =  FilePathManager.getLocalImgPath(mDetail.thumbnail,ImageDownloader.ImageType.DISCOVER_CONTENT);
        String url =  NewsUrlFactory.getNewsContentUrl(mDetail.id);
        ShareSdkUtils.shareUrlToWX(mContext,transaction,isFriendCircle,url,mDetail.title,mDetail.subTitle,img);
    }
}
