/*
 * Binds a list of course comments to an expandable list: each group row shows one comment with its
 * author, text, time and round head image, and each child row shows one reply as a coloured "name
 * 回复 name：content" line. refreshData swaps in the list and redraws every row. Head images are
 * fetched through ImageDownloader with one shared listener that redraws the list when a download
 * succeeds, so a default head shows until then. Tapping a head image opens OthersHomepageActivity
 * for that comment's userId.
 */
package com.belnemex.greencampus.timetable.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.timetable.http.data.CourseComment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TeacherEvalutionAdapter extends BaseExpandableListAdapter {
    
    private Context mContext;
    
    /**
     * Backing list of top-level comments; it starts empty so all counts are zero before the first
     * refreshData, and after that it is the caller's own list rather than a copy.
     */
    private List<CourseComment> mCommentList;
    
    /**
     * One listener shared by every ImageDownloader this adapter creates; it holds the adapter only
     * weakly.
     */
    private ImageDownloadListener mListener;
    
    public TeacherEvalutionAdapter(Context context) {
        mContext = context;
        mCommentList = new ArrayList<CourseComment>();
        mListener = new ImageDownloadListener(this);
    }
    
    /**
     * Replaces the whole backing list with the caller's list and asks the list view to redraw
     * every group and child row.
     */
    public void refreshData(List<CourseComment> commentList) {
        mCommentList = commentList;
        notifyDataSetChanged();
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        CourseComment commentData = getGroup(groupPosition);
        if (commentData != null && commentData.replyList != null && commentData.replyList.size() > 0
                && commentData.replyList.size() > childPosition)
            return commentData.replyList.get(childPosition);
        else
            return null;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, for example group 2, child 5 gives 2005; hasStableIds
        // returns false, so the list view does not use these ids to track rows across data
        // changes.
        return groupPosition * 1000 + childPosition;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View childView,
            ViewGroup childViewGroup) {
        // Reuses the holder tagged on a recycled row; otherwise it inflates the reply layout and
        // caches its views in a new holder.
        ChildViewHolder childViewHolder;
        if (childView == null) {
            childViewHolder = new ChildViewHolder();
            childView = LayoutInflater.from(mContext).inflate(R.layout.kcb_adapter_comment_childview, null);
            childViewHolder.mChildTextView = (TextView)childView.findViewById(R.id.child_Text);
            childViewHolder.mChildDivider = childView.findViewById(R.id.child_divider);
            childViewHolder.mDividerLayout = (LinearLayout)childView.findViewById(R.id.layou_divider);
            childView.setTag(childViewHolder);
        }
        else {
            childViewHolder = (ChildViewHolder)childView.getTag();
        }
        // Only the last reply of a group shows the wider divider layout that closes the group, and
        // the others show a thin divider; this pairs with fillData hiding the group's own bottom
        // divider when replies exist.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            childViewHolder.mChildDivider.setVisibility(View.GONE);
            childViewHolder.mDividerLayout.setVisibility(View.VISIBLE);
        }
        else {
            childViewHolder.mChildDivider.setVisibility(View.VISIBLE);
            childViewHolder.mDividerLayout.setVisibility(View.GONE);
        }
        CourseComment.CourseCommentReply reply = (CourseComment.CourseCommentReply)getChild(groupPosition,
                childPosition);
        // Missing names become empty strings and are written back into the reply itself, so the
        // span offsets below can call length() on them.
        reply.nickName = reply.nickName == null ? "" : reply.nickName;
        reply.replyStuName = reply.replyStuName == null ? "" : reply.replyStuName;
        // The text is nickName, then four characters (space, 回, 复, space), then replyStuName, a
        // full-width colon and the content.
        SpannableStringBuilder replyString = new SpannableStringBuilder(reply.nickName + " 回复 "
                + reply.replyStuName + "：" + reply.content);
        ForegroundColorSpan replySpan = new ForegroundColorSpan(mContext.getResources().getColor(
                R.color.nick_name_color));
        ForegroundColorSpan replySpan1 = new ForegroundColorSpan(mContext.getResources().getColor(
                R.color.nick_name_color));
        // Colours the two names: the first span covers [0, nickName length) and the second starts
        // 4 characters later, past the separator. With nickName "Ann" and replyStuName "Bo" the
        // text is "Ann 回复 Bo：..." and the spans are [0,3) and [7,9).
        replyString.setSpan(replySpan, 0, reply.nickName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyString.setSpan(replySpan1, reply.nickName.length() + 4, reply.replyStuName.length()
                + reply.nickName.length() + 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        childViewHolder.mChildTextView.setText(replyString);
        
        return childView;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // A null reply list is replaced with an empty one in the comment itself, so later group
        // and child calls see a non-null list; an out-of-range groupPosition throws from get.
        CourseComment comment = mCommentList.get(groupPosition);
        if (comment.replyList == null) {
            comment.replyList = new ArrayList<CourseComment.CourseCommentReply>();
        }
        return comment.replyList.size();
    }
    
    @Override
    public CourseComment getGroup(int groupPosition) {
        if (mCommentList != null && mCommentList.size() > 0 && mCommentList.size() > groupPosition)
            return mCommentList.get(groupPosition);
        else
            return null;
    }
    
    @Override
    public int getGroupCount() {
        return mCommentList.size();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = initView(groupPosition);
        }
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        fillData(viewHolder, mCommentList.get(groupPosition));
        initListener(viewHolder, groupPosition);
        initHeadImage(viewHolder, groupPosition);
        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Inflates the group layout and stores the found views in a ViewHolder tag, which getGroupView
     * reads back on every bind; groupPosition is not used here.
     */
    private View initView(int groupPosition) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.kcb_adapter_comment_groupview, null);
        viewHolder.mNameTextView = (TextView)view.findViewById(R.id.tv_name);
        viewHolder.mCommentTextViewt = (TextView)view.findViewById(R.id.tv_comment);
        viewHolder.mTimeTextView = (TextView)view.findViewById(R.id.tv_time);
        viewHolder.mHeadImageView = (CircleImageView)view.findViewById(R.id.head_iamge);
        viewHolder.mGourpBottomDividing = view.findViewById(R.id.bottom_dividing);
        view.setTag(viewHolder);
        return view;
    }
    
    /**
     * Hides the group's bottom divider when the comment has replies, because the last child row
     * then draws the closing divider.
     */
    private void fillData(ViewHolder viewHolder, CourseComment commentData) {
        viewHolder.mNameTextView.setText(commentData.nickName);
        viewHolder.mCommentTextViewt.setText(commentData.content);
        viewHolder.mTimeTextView.setText(commentData.insertTime);
        if (commentData.replyList != null && commentData.replyList.size() != 0) {
            viewHolder.mGourpBottomDividing.setVisibility(View.GONE);
        }
        else {
            viewHolder.mGourpBottomDividing.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A new listener is built on each bind and carries the comment at this position for the tap.
     */
    private void initListener(ViewHolder viewHolder, int groupPosition) {
        viewHolder.mHeadImageView.setOnClickListener(new ClickListener(getGroup(groupPosition)));
    }
    
    /**
     * Requests the head image at the view's measured width, used for both sides. When
     * downloadImage returns null the default head is shown. The shared listener's redraw runs this
     * method again for visible rows, and whatever bitmap downloadImage returns then replaces the
     * default.
     */
    private void initHeadImage(ViewHolder viewHolder, int position) {
        CourseComment commentData = mCommentList.get(position);
        int imageSize = DensityUtils.getMeasurWidth(viewHolder.mHeadImageView);
        ImageDownloader imageDownloader = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, imageSize,
                imageSize);
        imageDownloader.setOnDownloadListener(mListener);
        Bitmap bitmap = imageDownloader.downloadImage(commentData.logoPath);
        if (bitmap == null) {
            viewHolder.mHeadImageView.setImageResource(R.drawable.ic_default_head);
        }
        else {
            viewHolder.mHeadImageView.setImageBitmap(bitmap);
        }
    }
    
    /**
     * Static and holding only a weak reference, so downloads still pending do not keep the adapter
     * reachable; if the adapter is gone, the result is dropped. A failure changes nothing and
     * leaves the default head in place.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        
        private WeakReference<TeacherEvalutionAdapter> mAdapterRef;
        
        public ImageDownloadListener(TeacherEvalutionAdapter adapter) {
            mAdapterRef = new WeakReference<TeacherEvalutionAdapter>(adapter);
        }
        
        @Override
        public void onSuccess(Bitmap bitmap) {
            TeacherEvalutionAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        
        @Override
        public void onFailed() {
        }
    }
    
    /**
     * Views of one group row, found once in initView and reused on every bind.
     */
    private class ViewHolder {
        
        private TextView mNameTextView;
        
        private TextView mCommentTextViewt;
        
        private TextView mTimeTextView;
        
        private CircleImageView mHeadImageView;
        
        private View mGourpBottomDividing;
    }
    
    /**
     * Views of one reply row: the text, the thin divider between replies and the layout that
     * closes the group.
     */
    private class ChildViewHolder {
        
        public TextView mChildTextView;
        
        public View mChildDivider;
        
        public LinearLayout mDividerLayout;
    }
    
    /**
     * Opens the tapped author's homepage and passes their userId under the "userId" extra; only
     * the head image is given this listener, and any other view id does nothing.
     */
    private class ClickListener implements View.OnClickListener {
        
        private CourseComment mNewsComment;
        
        public ClickListener(CourseComment newsComment) {
            mNewsComment = newsComment;
        }
        
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.head_iamge:
                Intent intent = new Intent(mContext, OthersHomepageActivity.class);
                intent.putExtra("userId", mNewsComment.userId);
                mContext.startActivity(intent);
                break;
            
            default:
                break;
            }
        }
    }
}
