/*
 * A full-screen popup that shares the topic given to setTopicData as a link through
 * ShareSdkUtils.shareUrlToWX. The two share options call shareWeixin with isTimeLine false or
 * true. Cancel and a tap on the popup layout only dismiss, and the share options do not dismiss
 * the popup.
 */
package com.belnemex.greencampus.campusBBS.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSUrlFactory;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ShareSdkUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;

public class ShareTopicPicker extends PopupWindow{

    /**
     * Put in front of the topic id to form the transaction id passed to the share call.
     */
    private final String PREFIX_TRANSACTION = "schoolBBS_";
    
    private LinearLayout mLayout;
    private Button mCancelBtn;
    private TextView mShareWeixin;
    private TextView mSharePyq;
    private Context mContext;
    
    private Topic mTopic;

    public ShareTopicPicker(Context context) {
        mContext = context;
        initView();
        initListener();
    }
    
    public void setTopicData(Topic topic){
        mTopic=topic;
    }

    @SuppressLint("InflateParams")
    private void initView() {
    	
        View view = LayoutInflater.from(mContext).inflate(R.layout.tb_popup_share, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);

        mLayout = (LinearLayout) view.findViewById(R.id.popup_layout);
        mCancelBtn = (Button) view.findViewById(R.id.cancel_button);
        
        mShareWeixin=(TextView)view.findViewById(R.id.share_weixin);
        mSharePyq=(TextView)view.findViewById(R.id.share_pyq);
    }

    private void initListener() {
        ClickListener l = new ClickListener();
        mLayout.setOnClickListener(l);
        mCancelBtn.setOnClickListener(l);
        
        mShareWeixin.setOnClickListener(l);
        mSharePyq.setOnClickListener(l);
    }
    
    
    
    /**
     * Needs mTopic to be set first. It builds the transaction id, the local cached path of the
     * topic thumbnail and the topic's HTML content URL.
     */
    private void shareWeixin(boolean isTimeLine){
           String transactionID=PREFIX_TRANSACTION+mTopic.id;
           String imgPath=FilePathManager.getLocalImgPath(mTopic.thumbnailUrl, ImageDownloader.ImageType.BBS_CONTENT);
           String shareUrl=BBSUrlFactory.getHtmlContentUrl(mTopic.id);
           //表情代码替换为文字
           String topicContent=StringUtils.getLegalString(mTopic.content).replaceAll("\\[\\$e{2}_\\d+\\$\\]", mContext.getString(R.string.expression));
           // Emoticon codes matching the pattern above, such as "[$ee_12$]", have been replaced by
           // the expression string, so "hi[$ee_12$]" becomes "hi" followed by that string. The
           // cleaned content is passed as both title and description.
           ShareSdkUtils.shareUrlToWX(mContext, transactionID, isTimeLine, shareUrl, topicContent, topicContent,imgPath);
    }
    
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
            }
        }
    }
}
