/*
 * Backs a two-level expandable list of forum comments: each group row is a Comment with its
 * author, avatar, time and smiley-rendered text, and each child row is one BBSCommentReply from
 * that comment's replyList, drawn as a single clickable sentence. Group and child views are
 * inflated once and cache their subviews in a holder kept in the view tag. They are rebound on
 * every call, and the bound model goes into view tags so the listeners can read it back. Taps on
 * names open another user's homepage, or the login screen when logged out, while taps on the group
 * or on reply content go to listeners the caller registers. Long-pressing one's own comment or
 * reply opens one shared confirmation dialog, whose confirm button reports that item's id to the
 * delete listener.
 */
package com.belnemex.greencampus.campusBBS.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.http.data.BBSCommentReply;
import com.belnemex.greencampus.campusBBS.http.data.BBSCommentReply.Comment;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog.OnConfirmClickListener;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseExpandableListAdapter {
    /**
     * Replaced rather than copied by refreshData; getGroupCount reports 0 groups when it is null.
     */
    private List<Comment> mCommentList;
    private Context mContext;
    private OnGourpClickListener mGourpClickListener;
    private OnChildClickListener mChildClickListener;
    private ImageDownloadListener mListener;
    /**
     * One dialog shared by every row. Each long press on an owned item sets a new confirm listener
     * before showing it, so confirming acts on the item most recently long-pressed.
     */
    private CustomAlterDialog mDialog;
    private OnDeleteCommentListener mDeleteCommentListener;

    /**
     * Holds the adapter only weakly so a pending avatar download does not keep it reachable. A
     * finished download only calls notifyDataSetChanged, so visible rows rebind and call
     * downloadImage again, while a failed one leaves the default head in place.
     */
    private static class ImageDownloadListener implements
            ImageDownloader.OnDownloadListener {

        private WeakReference<CommentAdapter> mAdapterRef;

        public ImageDownloadListener(CommentAdapter adapter) {
            mAdapterRef = new WeakReference<CommentAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            CommentAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {

        }
    }

    /**
     * The confirmation message is set once here; what a confirm deletes comes only from the
     * listener attached on each long press. One download listener is built here and shared by
     * every avatar request.
     */
    public CommentAdapter(Context context) {
        mContext = context;
        mCommentList = new ArrayList<Comment>();
        mDialog = new CustomAlterDialog(mContext);
        mDialog.setMessage(mContext.getString(R.string.delete_comment_confrim));
        mListener = new ImageDownloadListener(this);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up at the next notify or
     * redraw.
     */
    public void refreshData(List<Comment> comment) {
        mCommentList = comment;
        notifyDataSetChanged();
    }

    public void setOnGourpClickListener(OnGourpClickListener listener) {
        mGourpClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mChildClickListener = listener;
    }

    public void setOnDeleteCommentListener(OnDeleteCommentListener listener) {
        mDeleteCommentListener = listener;
    }

    /**
     * Indexes the group's replyList by child position; the positions come from getChildrenCount,
     * so both indexes stay in range while the list is unchanged.
     */
    @Override
    public BBSCommentReply getChild(int groupPosition, int childPosition) {

        return mCommentList.get(groupPosition).replyList.get(childPosition);
    }

    /**
     * Ids are plain positions, matching hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    /**
     * Rebinds a reply row. It picks the bubble background by position and shows the inner divider
     * on every reply but the last. It then builds one spanned line: nickname, reply phrase,
     * replied-to name, colon, content.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getChildView(parent, groupPosition, childPosition);
        }

        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();

        // if there is only one child , the background is
        // R.drawable.selector_comment_child_press1

        if (getChildrenCount(groupPosition) == 1) {
            holder.mChildTextView
                    .setBackgroundResource(R.drawable.selector_comment_child_press1);
        } else if (childPosition == 0) {
            holder.mChildTextView
                    .setBackgroundResource(R.drawable.selector_comment_child_press2);
        } else if (childPosition == getChildrenCount(groupPosition) -1) {
            holder.mChildTextView
                    .setBackgroundResource(R.drawable.selector_comment_child_press3);
        } else {
            holder.mChildTextView
                    .setBackgroundResource(R.drawable.selector_comment_child_press4);
        }

        // The last child shows the divider layout instead of the child divider
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.mChildDivider.setVisibility(View.GONE);
            holder.mDividerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mChildDivider.setVisibility(View.VISIBLE);
            holder.mDividerLayout.setVisibility(View.GONE);
        }

        BBSCommentReply replay = getChild(groupPosition, childPosition);

        // The long-click listener reads this tag to find the reply's author and id.
        holder.mChildTextView.setTag(replay);

        SpannableStringBuilder sBuilder = new SpannableStringBuilder();

        SpannableString sp = null;
        ClickableSpan cSpan = null;

        // On a reply, isAnonym is a string compared with "1" here and with "0" in
        // CustomerClickSpan, whereas replyIsAnonym is an int. The anonymous label is written into
        // the model itself, so it stays on the object after this call.
        if ("1".equals(replay.isAnonym)) {
            replay.nickName = mContext.getString(R.string.anonymous);
        }
        sp = new SpannableString(StringUtils.getLegalString(replay.nickName));
        // false marks this span as the author's name, so a tap uses userId.
        cSpan = new CustomerClickSpan(replay, false);
        sp.setSpan(cSpan, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // add author's nickName
        sBuilder.append(sp);

        sp = new SpannableString(mContext.getString(R.string.tb_sb_reply_sb));

        // add related string
        sBuilder.append(sp);

        if (replay.replyIsAnonym == 1) {
            replay.replyUserName = mContext.getString(R.string.anonymous);
        }
        sp = new SpannableString(
                StringUtils.getLegalString(replay.replyUserName));
        // true marks the replied-to name, so a tap uses replyUserId when replyIsAnonym is 0.
        cSpan = new CustomerClickSpan(replay, true);
        sp.setSpan(cSpan, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // add replayed nickName
        sBuilder.append(sp);

        sp = new SpannableString(mContext
                .getString(R.string.colon_with_space));

        sBuilder.append(sp);

        // add content
        sp = new SpannableString(StringUtils.getLegalString(replay.content));
        // Only the content part forwards taps to the OnChildClickListener, which expects
        // setOnChildClickListener to have been called before the first tap.
        cSpan = new ContentClickSpan(replay);
        sp.setSpan(cSpan, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.append(sp);

        // Smiley conversion runs last, on the fully assembled text with its click spans already
        // attached.
        Spannable span = SmileUtils.getSmiledText(mContext, sBuilder);

        holder.mChildTextView.setText(span, BufferType.SPANNABLE);
        //the textview can click
        holder.mChildTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return convertView;
    }

    /**
     * Reads replyList without a null check, so every Comment given to refreshData needs a non-null
     * replyList; fillGroupData relies on the same.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        Comment comment = mCommentList.get(groupPosition);
        return comment.replyList.size();
    }

    @Override
    public Comment getGroup(int groupPosition) {
        return mCommentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a group row in two steps: text and tags first, then the avatar, which may come back
     * empty and be redrawn once its download completes.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getGroupView(parent, groupPosition);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        fillGroupData(holder, groupPosition);

        initHeadImage(holder, groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int childPosition) {
        return true;
    }

    /**
     * Overloaded inflater for a new group row. It looks up the views once, stores them in a
     * ViewHolder tag and attaches listeners. The listeners stay on the reused view and read
     * whichever Comment is in the tag at tap time.
     */
    private View getGroupView(ViewGroup viewGroup, int position) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.tb_comment_groupview, viewGroup, false);
        holder.mGourpLayout = (RelativeLayout) view
                .findViewById(R.id.group_layout);
        holder.mNameTextView = (TextView) view.findViewById(R.id.tv_name);
        holder.mCommentTextViewt = (TextView) view.findViewById(R.id.tv_comment);
        holder.mTimeTextView = (TextView) view.findViewById(R.id.tv_time);
        holder.mHeadImageView = (CircleImageView) view
                .findViewById(R.id.head_iamge);
        holder.mGroupBottomDivider = view.findViewById(R.id.bottom_dividing);
        view.setTag(holder);
        initListener(holder);
        return view;
    }

    private void initListener(ViewHolder holder) {
        holder.mHeadImageView.setOnClickListener(new ClickListener());

        holder.mGourpLayout.setOnLongClickListener(new GroupLongClickListener());
        holder.mGourpLayout.setOnClickListener(new GroupClickListener());
    }

    /**
     * Tags both the row layout and the avatar with the Comment so the click, long-click and avatar
     * listeners can recover it.
     */
    private void fillGroupData(ViewHolder holder, int position) {
        Comment comment = getGroup(position);

        holder.mGourpLayout.setTag(comment);
        holder.mHeadImageView.setTag(comment);

        // As with replies, an anonymous comment has its nickName overwritten in the model with the
        // anonymous label.
        if (comment.isAnonym == 1) {
            comment.nickName = mContext.getString(R.string.anonymous);
        }

        holder.mNameTextView.setText(StringUtils.getLegalString(comment.nickName));

        Spannable span = SmileUtils.getSmiledText(mContext,
                StringUtils.getLegalString(comment.content));
        holder.mCommentTextViewt.setText(span, BufferType.SPANNABLE);
        holder.mTimeTextView.setText(StringUtils.getLegalString(comment.insertTime));

        //if has child,the GroupBottomDivider  invisible.
        if (comment.replyList.size() != 0) {
            holder.mGroupBottomDivider.setVisibility(View.GONE);
        } else {
            holder.mGroupBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Child counterpart of the group inflater. The long-click listener attached here finds its
     * reply through the text view's tag, which getChildView sets.
     */
    private View getChildView(ViewGroup viewGroup, int groupPositon,
                              int childPosition) {
        ChildViewHolder holder = new ChildViewHolder();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.tb_comment_childview, viewGroup, false);

        holder.mChildTextView = (TextView) view.findViewById(R.id.child_Text);
        holder.mChildDivider = view.findViewById(R.id.child_divider);
        holder.mDividerLayout = (LinearLayout) view.findViewById(R.id.layou_divider);
        view.setTag(holder);
        holder.mChildTextView.setOnLongClickListener(new ChildLongClickListener());
        return view;
    }

    /**
     * Anonymous comments get the default head and start no download. Otherwise a downloader sized
     * to the measured avatar view is asked for logoPath. A null result shows the default head
     * until the listener's refresh rebinds the row.
     */
    private void initHeadImage(ViewHolder holder, int position) {
        Comment data = mCommentList.get(position);

        if (data.isAnonym == 1) {
            holder.mHeadImageView.setImageResource(R.drawable.ic_default_head);
        } else {

            String localImagePath = data.logoPath;
            ImageDownloader download = new ImageDownloader(mContext,
                    ImageType.HEAD, DensityUtils.getMeasurWidth(holder.mHeadImageView),
                    DensityUtils.getMeasurHeigt(holder.mHeadImageView));
            download.setOnDownloadListener(mListener);
            Bitmap bitmap = download.downloadImage(localImagePath);
            if (bitmap != null) {
                holder.mHeadImageView.setImageBitmap(bitmap);
            } else {
                holder.mHeadImageView.setImageResource(R.drawable.ic_default_head);
            }
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Every profile jump passes through here. Only a logged-in user reaches
     * OthersHomepageActivity, with the id passed as the "userId" extra; anyone else is sent to
     * LoginActivity.
     */
    private void startOhterHomepage(String userId) {
        if (UserDetailsManager.isLogined(mContext)) {
            Intent intent = new Intent(mContext, OthersHomepageActivity.class);
            intent.putExtra("userId", userId);
            mContext.startActivity(intent);
        } else {
            startLoginActivity();
        }
    }

    /**
     * Passes the tagged Comment and the tapped view to the registered group listener; with none
     * set, taps do nothing.
     */
    private class GroupClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (mGourpClickListener != null) {
                mGourpClickListener.onClick((Comment) view.getTag(), view);
            }
        }
    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_iamge:
                    Comment data = (Comment) v.getTag();
                    // Opens the homepage for any isAnonym value other than 1, while the reply
                    // name spans require exactly "0" (0 for the replied-to user).
                    if (data.isAnonym != 1) {
                        startOhterHomepage(data.userId);
                    }
                    break;
            }
        }
    }

    /**
     * Only the comment's author gets the delete dialog, found by comparing the comment's userId
     * with the logged-in user's id. The handler returns true for everyone, so the long press is
     * consumed and no click follows it.
     */
    private class GroupLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            Comment comment = (Comment) view.getTag();

            String userId = UserDetailsManager.getUserId(mContext);

            if (StringUtils.getLegalString(comment.userId).equals(userId)) {
                mDialog.setOnConfirmClikListener(new OnConfirmListener(comment.id));
                mDialog.show();
            }
            return true;
        }

    }

    /**
     * Mirrors the group handler for replies, reading the BBSCommentReply tagged on the reply's
     * text view.
     */
    private class ChildLongClickListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            BBSCommentReply comment = (BBSCommentReply) v.getTag();

            String userId = UserDetailsManager.getUserId(mContext);

            // Same author check as the group, with a missing userId compared without throwing.
            if (StringUtils.getLegalString(comment.userId).equals(userId)) {
                mDialog.setOnConfirmClikListener(new OnConfirmListener(comment.id));
                mDialog.show();
            }
            return true;
        }

    }

    public interface OnDeleteCommentListener {
        public void onDelete(String commentId);
    }

    /**
     * Captures one comment or reply id at long-press time, so confirming reports that id even
     * though the dialog is shared.
     */
    private class OnConfirmListener implements OnConfirmClickListener {

        private String mCommentId;

        public OnConfirmListener(String commentId) {
            mCommentId = commentId;
        }

        @Override
        public void Onclick() {
            if (mDeleteCommentListener != null) {
                mDeleteCommentListener.onDelete(mCommentId);
            }
        }
    }

    /**
     * Cached view lookups for a reply row; under the last reply, mDividerLayout is shown in place
     * of mChildDivider.
     */
    private class ChildViewHolder {
        public TextView mChildTextView;
        public View mChildDivider;
        public LinearLayout mDividerLayout;
    }

    /**
     * Colors an author or replied-to name with nick_name_color and no underline; mIsReply decides
     * which user id a tap opens.
     */
    private class CustomerClickSpan extends ClickableSpan {

        private BBSCommentReply mCommentReply;
        private boolean mIsReply;

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(
                    R.color.nick_name_color));
            ds.setUnderlineText(false);
        }

        public CustomerClickSpan(BBSCommentReply replay, boolean isReply) {
            mCommentReply = replay;
            mIsReply = isReply;
        }

        /**
         * A name tap opens a homepage only for a non-anonymous user, so tapping the anonymous
         * label, which this span also covers, does nothing.
         */
        @Override
        public void onClick(View v) {
            if (mIsReply) {
                //click replyUserName
                if (mCommentReply.replyIsAnonym == 0) {
                    startOhterHomepage(mCommentReply.replyUserId);
                }
            } else {
                //click userName
                if ("0".equals(mCommentReply.isAnonym)) {
                    startOhterHomepage(mCommentReply.userId);
                }
            }
        }

    }

    public interface OnGourpClickListener {
        void onClick(Comment comment, View view);
    }

    public interface OnChildClickListener {
        void onClick(BBSCommentReply replay, View view);
    }

    /**
     * Draws reply content in gray with no underline, so it looks like plain text while still
     * taking taps.
     */
    private class ContentClickSpan extends ClickableSpan {
        private BBSCommentReply mCommentReply;

        public ContentClickSpan(BBSCommentReply reply) {
            mCommentReply = reply;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#666666"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            mChildClickListener.onClick(mCommentReply, widget);
        }
    }

    /**
     * Cached view lookups for a group row, kept as the inflated view's tag.
     */
    private class ViewHolder {
        public TextView mNameTextView;
        public TextView mCommentTextViewt;
        public TextView mTimeTextView;
        public CircleImageView mHeadImageView;
        public RelativeLayout mGourpLayout;
        public View mGroupBottomDivider;

    }

}
