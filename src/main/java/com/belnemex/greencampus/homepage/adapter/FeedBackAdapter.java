/*
 * Shows feedback messages as a chat thread using two row layouts, chosen by each message's flag.
 * Flag 1 uses the received layout with a default avatar; any other flag uses the sent layout with
 * the logged-in user's avatar. The avatar's local path is resolved once in the constructor. A
 * timestamp header is shown on the first row and on every row whose time is not close enough to
 * the previous message's time.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ImageLoader;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.http.data.FeedbackMessage;

import java.util.ArrayList;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

    private Context mContext;
    private List<FeedbackMessage> mMessageList;
    private LayoutInflater mInflater;
    private String mHeadImagePath;

    public FeedBackAdapter(Context context) {
        mContext = context;
        mMessageList = new ArrayList<FeedbackMessage>();

        // mHeadImagePath stays null when the user has no logoPath, and then sent rows leave the
        // avatar view untouched.
        UserDetail loginDetail = UserDetailsManager.getUserDetails(mContext);
        mInflater = LayoutInflater.from(mContext);
        if (!StringUtils.isNullOrEmpty(loginDetail.logoPath)) {
            mHeadImagePath = FilePathManager.getLocalImgPath(loginDetail.logoPath,
                    ImageType.HEAD);
        }
    }

    /**
     * Replaces the list reference, so it is not copied; a null list would break getCount.
     */
    public void refreshData(List<FeedbackMessage> messageList) {
        mMessageList = messageList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public FeedbackMessage getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The list recycles views by this value, which must lie in 0 to getViewTypeCount() - 1, so
        // any flag other than 1 maps to 0, the sent type.
        return getItem(position).flag == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedbackMessage message = mMessageList.get(position);

        // The layout is picked from this message's flag; recycling stays consistent because
        // getItemViewType hands back only views of the same type.
        if (convertView == null) {
            convertView = initView(message.flag, parent);
            ViewHolder holder = new ViewHolder();
            holder.mTimeView = (TextView) convertView.findViewById(R.id.timestamp);
            holder.mHeadImage = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
            holder.mContentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.mUserNick = (TextView) convertView.findViewById(R.id.tv_userid);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // filldata first puts the raw insertTime into the header; the steps below either replace
        // it with the formatted time or hide it.
        filldata(holder, message);
        // The first row has no predecessor, so it always shows its time.
        if (position == 0) {
            String time = DateUtils.getTimestampString(message.insertTime);
            holder.mTimeView.setText(StringUtils.getLegalString(time));
            holder.mTimeView.setVisibility(View.VISIBLE);
        } else {
            // Both times are parsed to longs and compared; when they are close enough the header
            // is hidden, which groups a run of quick messages under one time.
            FeedbackMessage preMessage = getItem(position - 1);
            if (preMessage != null
                    && DateUtils.isCloseEnough(DateUtils.getLongFormDate(message.insertTime),
                            DateUtils.getLongFormDate(preMessage.insertTime))) {
                holder.mTimeView.setVisibility(View.GONE);
            } else {
                String time = DateUtils.getTimestampString(message.insertTime);
                holder.mTimeView.setText(StringUtils.getLegalString(time));
                holder.mTimeView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private View initView(int flag, ViewGroup parent) {
        // Must agree with getItemViewType: flag 1 inflates the received layout, and every other
        // flag inflates the sent layout.
        return flag == 1 ? mInflater
                .inflate(R.layout.im_adapte_received_message, parent, false) : mInflater
                .inflate(R.layout.im_adapte_sent_message, parent, false);
    }

    private void filldata(ViewHolder holder, FeedbackMessage message) {
        holder.mTimeView.setText(StringUtils.getLegalString(message.insertTime));

        // findViewById returns null when a layout lacks the nickname view, hence the check.
        if (holder.mUserNick != null) {
            holder.mUserNick.setVisibility(View.GONE);
        }

        if (message.flag == 1) {
            // Received messages always get the default head image.
            holder.mHeadImage.setImageResource(R.drawable.ic_default_head);
        } else {
            if (!StringUtils.isNullOrEmpty(mHeadImagePath)) {
                // The avatar is decoded at the view's measured size, read through DensityUtils.
                holder.mHeadImage
                        .setImageBitmap(ImageLoader.loadBitmapImage(mHeadImagePath,
                                DensityUtils.getMeasurWidth(holder.mHeadImage),
                                DensityUtils.getMeasurHeigt(holder.mHeadImage)));
            }
        }

        holder.mContentView.setText(StringUtils.getLegalString(message.content));
    }

    private class ViewHolder {
        public CircleImageView mHeadImage;
        public TextView mTimeView;
        public TextView mUserNick;
        public TextView mContentView;
    }

}
