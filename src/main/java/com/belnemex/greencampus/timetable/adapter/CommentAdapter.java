/*
 * Feeds an expandable list in which each group is a comment and each child is one of its replies.
 * A group row shows the name, the smiley-converted content, the time and a head image. A child row
 * is a single span string made of the replier's name, the replied-to name and the reply text, and
 * each part can be clicked. Rows keep their data objects in view tags, so listeners attached once
 * at inflation read the item bound last. A long press by the item's own author opens a shared
 * confirmation dialog that forwards the comment id to the delete listener. A tap on a head or name
 * opens that user's homepage, or the login screen when nobody is logged in.
 */
package com.belnemex.greencampus.timetable.adapter;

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
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.timetable.http.data.KcbCommentReply;
import com.belnemex.greencampus.timetable.http.data.KcbCommentReply.KcbComment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseExpandableListAdapter {

    private OnGourpClickListener mGourpClickListener;

    private OnChildClickListener mChildClickListener;

    private OnDeleteCommentListener mDeleteCommentListener;

    private Context mContext;

    private List<KcbComment> mCommentList;

    /**
     * Built once in the constructor and reused. Each long press installs a new confirm listener
     * that carries that item's comment id, then shows the dialog.
     */
    private CustomAlterDialog mDialog;

    private ImageDownloadListener mListener;

    public CommentAdapter(Context context) {
        mContext = context;
        mCommentList = new ArrayList<KcbComment>();
        mDialog = new CustomAlterDialog(mContext);
        mDialog.setMessage(mContext.getString(R.string.delete_comment_confrim));
        mListener = new ImageDownloadListener(this);
    }

    /**
     * Replaces the list reference without copying it. getGroupCount treats a null list as zero
     * groups.
     */
    public void refreshData(List<KcbComment> comment) {
        mCommentList = comment;
        notifyDataSetChanged();
    }

    public void setOnGourpClickListener(OnGourpClickListener l) {
        mGourpClickListener = l;
    }

    public void setOnChildClickListener(OnChildClickListener l) {
        mChildClickListener = l;
    }

    public void setOnDeleteCommentListener(OnDeleteCommentListener l) {
        mDeleteCommentListener = l;
    }

    @Override
    public KcbCommentReply getChild(int groupPosition, int childPosition) {
        // Children come straight from the group's replyList, so child positions index that list.
        return mCommentList.get(groupPosition).replyList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getChildView(parent, groupPosition, childPosition);
        }
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();

        // The background depends on where the reply sits in its group: a single reply uses press1.
        // Otherwise the first uses press2, the last press3 and the rest press4. With three
        // replies, positions 0, 1 and 2 get press2, press4 and press3.
        if (getChildrenCount(groupPosition) == 1) {
            holder.mChildTextView.setBackgroundResource(R.drawable.selector_comment_child_press1);
        } else {
            if (childPosition == 0) {
                holder.mChildTextView.setBackgroundResource(R.drawable.selector_comment_child_press2);
            } else if (childPosition == getChildrenCount(groupPosition) - 1) {
                holder.mChildTextView.setBackgroundResource(R.drawable.selector_comment_child_press3);
            } else {
                holder.mChildTextView.setBackgroundResource(R.drawable.selector_comment_child_press4);
            }
        }

        // The last reply swaps its thin divider for the divider layout that closes the group;
        // earlier replies show the thin divider.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.mChildDivider.setVisibility(View.GONE);
            holder.mDividerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mChildDivider.setVisibility(View.VISIBLE);
            holder.mDividerLayout.setVisibility(View.GONE);
        }

        KcbCommentReply data = getChild(groupPosition, childPosition);
        // Stores the reply on the text view so that ChildLongClickListener, attached only when the
        // view was inflated, finds the reply now shown.
        holder.mChildTextView.setTag(data);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();

        // 回复人昵称，可点击并可链接到对应的个人空间主页
        if (data.isAnonym == 1) {
            // The anonymous label overwrites the nickname in the data object itself, so any later
            // read of nickname sees the label.
            data.nickname = mContext.getString(R.string.anonymous);
        }
        SpannableString nickName = new SpannableString(StringUtils.getLegalString(data.nickname));
        // false makes this span the replier's name, so a click uses userId and isAnonym.
        ClickableSpan clickSpan = new CustomerClickSpan(data, false);
        nickName.setSpan(clickSpan, 0, nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 被回复人昵称，可点击并可链接到对应的个人空间主页
        if (data.replyIsAnonym == 1) {
            data.replyUserName = mContext.getString(R.string.anonymous);
        }

        SpannableString replayNickName = new SpannableString(
                StringUtils.getLegalString(data.replyUserName));
        // true makes the click use replyUserId and replyIsAnonym instead.
        ClickableSpan clickSpan1 = new CustomerClickSpan(data, true);
        replayNickName.setSpan(clickSpan1, 0, replayNickName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 回复内容，可点击
        SpannableString content = new SpannableString(StringUtils.getLegalString(data.content));
        ClickableSpan clickSpan2 = new ContentClickSpan(data);
        content.setSpan(clickSpan2, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text reads: replier name, the tb_sb_reply_sb string, replied-to name, the colon
        // string, then the content. Each of the three data parts keeps its own click span across
        // its whole run.
        spannableString.append(nickName);
        spannableString.append(mContext.getString(R.string.tb_sb_reply_sb));
        spannableString.append(replayNickName);
        spannableString.append(mContext.getString(R.string.colon_with_space));
        spannableString.append(content);

        // Smiley conversion runs on the assembled builder after the spans are set, so it covers
        // the names and the content alike.
        Spannable span = SmileUtils.getSmiledText(mContext, spannableString);

        // 设置内容文本
        holder.mChildTextView.setText(span, TextView.BufferType.SPANNABLE);

        // 为TextView设置MovementMethod，使ClickableSpan生效
        holder.mChildTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        KcbComment data = mCommentList.get(groupPosition);
        // Each comment needs a non-null replyList. Its size is the child count that the background
        // and divider choices in getChildView depend on.
        return data.replyList.size();
    }

    @Override
    public KcbComment getGroup(int groupPosition) {
        return mCommentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, which matches hasStableIds reporting false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = getGroupView(parent, groupPosition);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Every bind refills the text and tags and then the head image, so a recycled row keeps
        // nothing from the comment it showed before.
        fillGroupData(holder, groupPosition);
        initHeadImage(holder, groupPosition);
        return convertView;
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
     * Private overload that inflates a new group row and wires it. Listeners are attached here
     * once per view, not on each bind.
     */
    private View getGroupView(ViewGroup parent, int groupPosition) {

        ViewHolder holder = new ViewHolder();
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.tb_comment_groupview, parent,
                false);
        holder.mGourpLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
        holder.mNameTextView = (TextView) convertView.findViewById(R.id.tv_name);
        holder.mCommentTextViewt = (TextView) convertView.findViewById(R.id.tv_comment);
        holder.mTimeTextView = (TextView) convertView.findViewById(R.id.tv_time);
        holder.mHeadImageView = (CircleImageView) convertView.findViewById(R.id.head_iamge);
        holder.mGroupBottomDivider = convertView.findViewById(R.id.bottom_dividing);
        convertView.setTag(holder);

        initListener(holder);
        return convertView;
    }

    private void initListener(ViewHolder holder) {
        holder.mHeadImageView.setOnClickListener(new ClickListener());
        holder.mGourpLayout.setOnLongClickListener(new GroupLongClickListener());
        holder.mGourpLayout.setOnClickListener(new GroupClickListener());
    }

    private void fillGroupData(ViewHolder holder, int groupPosition) {
        KcbComment data = getGroup(groupPosition);
        // The tags are refreshed on each bind because the click, long-click and head listeners
        // read their comment from them.
        holder.mGourpLayout.setTag(data);
        holder.mHeadImageView.setTag(data);
        if (data.isAnonym == 1) {
            data.nickname = mContext.getString(R.string.anonymous);
        }
        holder.mNameTextView.setText(StringUtils.getLegalString(data.nickname));
        Spannable span = SmileUtils.getSmiledText(mContext,
                StringUtils.getLegalString(data.content));
        // 设置内容
        holder.mCommentTextViewt.setText(span, TextView.BufferType.SPANNABLE);
        holder.mTimeTextView.setText(StringUtils.getLegalString(data.insertTime));
        // The bottom divider shows only for comments without replies; when replies follow, the
        // last child row's divider layout closes the group.
        if (data.replyList.size() != 0) {
            holder.mGroupBottomDivider.setVisibility(View.GONE);
        } else {
            holder.mGroupBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    private void initHeadImage(ViewHolder holder, int groupPosition) {
        KcbComment data = mCommentList.get(groupPosition);
        // Anonymous comments always show the default head and start no download.
        if (data.isAnonym == 1) {
            holder.mHeadImageView.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageDownloader downLoadHead = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD,
                    DensityUtils.getMeasurWidth(holder.mHeadImageView),
                    DensityUtils.getMeasurHeigt(holder.mHeadImageView));
            // The listener is set before downloadImage, so a later success redraws the list and
            // binding runs this lookup again.
            downLoadHead.setOnDownloadListener(mListener);
            Bitmap headImage = downLoadHead.downloadImage(data.logoPath);
            if (headImage != null) {
                holder.mHeadImageView.setImageBitmap(headImage);
            } else {
                holder.mHeadImageView.setImageResource(R.drawable.ic_default_head);
            }
        }
    }

    private void startLoginActivity() {

        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    private void startOhterHomepage(String id) {
        // Opening someone's homepage needs a logged-in user. Otherwise LoginActivity opens instead
        // and the user id is not passed on.
        if (UserDetailsManager.isLogined(mContext)) {
            Intent intent = new Intent(mContext, OthersHomepageActivity.class);
            intent.putExtra("userId", id);
            mContext.startActivity(intent);
        } else {
            startLoginActivity();
        }
    }

    /**
     * 创建子项视图
     */
    private View getChildView(ViewGroup parent, int groupPosition, int childPosition) {
        ChildViewHolder holder = new ChildViewHolder();

        View convertView = LayoutInflater.from(mContext).inflate(R.layout.tb_comment_childview, parent,
                false);

        holder.mChildTextView = (TextView) convertView.findViewById(R.id.child_Text);
        holder.mChildDivider = convertView.findViewById(R.id.child_divider);
        holder.mDividerLayout = (LinearLayout) convertView.findViewById(R.id.layou_divider);
        convertView.setTag(holder);

        // Only the text view gets a long-click listener; taps on it reach the spans through the
        // LinkMovementMethod set in getChildView.
        holder.mChildTextView.setOnLongClickListener(new ChildLongClickListener());

        return convertView;
    }

    public interface OnGourpClickListener {
        void onClick(KcbComment data, View view);
    }

    public interface OnChildClickListener {
        void onClick(KcbCommentReply data, View view);
    }

    public interface OnDeleteCommentListener {
        void onDelete(String id);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The switch on the view id means this listener acts only for the head image; any
            // other id is ignored.
            switch (v.getId()) {
            case R.id.head_iamge:
                KcbComment comment = (KcbComment) v.getTag();
                // Any isAnonym other than 1 opens the homepage.
                if (comment.isAnonym != 1) {
                    startOhterHomepage(comment.userId);
                }

                break;

            default:
                break;
            }

        }

    }

    private class ContentClickSpan extends ClickableSpan {

        private KcbCommentReply comment;

        public ContentClickSpan(KcbCommentReply comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View widget) {
            // A tap on the reply text hands the reply and the text view to the listener given to
            // setOnChildClickListener.
            mChildClickListener.onClick(comment, widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            // Reply text is drawn in a fixed gray without an underline, replacing ClickableSpan's
            // default link style.
            ds.setColor(Color.parseColor("#666666"));
            ds.setUnderlineText(false);
        }
    }

    private class CustomerClickSpan extends ClickableSpan {
        private KcbCommentReply data;

        private boolean isReply;

        public CustomerClickSpan(KcbCommentReply data, boolean isReply) {
            this.data = data;
            this.isReply = isReply;
        }

        @Override
        public void onClick(View widget) {

            if (isReply) {
                // Navigation happens only when the flag is exactly 0. Any other value shows the
                // name but does nothing on click.
                if (data.replyIsAnonym == 0) {

                    startOhterHomepage(data.replyUserId);
                }
            } else {
                // The replier's name follows the same exact-0 rule, here checking isAnonym and
                // opening userId.
                if (data.isAnonym == 0) {

                    startOhterHomepage(data.userId);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Both name spans use nick_name_color without an underline, which sets them apart from
            // the gray reply text.
            ds.setColor(mContext.getResources().getColor(R.color.nick_name_color));
            ds.setUnderlineText(false);
        }
    }

    private class ViewHolder {
        public TextView mNameTextView,
                mCommentTextViewt,
                mTimeTextView;
        public CircleImageView mHeadImageView;
        public RelativeLayout mGourpLayout;
        public View mGroupBottomDivider;
    }

    private class ChildLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Only the reply's author can delete it: the stored userId, passed through
            // getLegalString, must equal the logged-in id. Returning true in every case consumes
            // the press, so no ordinary click follows it.
            KcbCommentReply data = (KcbCommentReply) v.getTag();
            String userId = UserDetailsManager.getUserId(mContext);
            if (StringUtils.getLegalString(data.userId).equals(userId)) {
                // The confirm action is replaced on every press so that the shared dialog acts on
                // the item just pressed.
                mDialog.setOnConfirmClikListener(new OnConfirmListener(data.commentId));
                mDialog.show();
            }

            return true;
        }

    }

    private class ChildViewHolder {
        public TextView mChildTextView;
        public View mChildDivider;
        public LinearLayout mDividerLayout;
    }

    private class GroupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mGourpClickListener != null) {
                // Forwards the comment stored in the row's tag; nothing happens if no group
                // listener was set.
                mGourpClickListener.onClick((KcbComment) v.getTag(), v);
            }

        }

    }

    private class GroupLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            KcbComment data = (KcbComment) v.getTag();
            String userId = UserDetailsManager.getUserId(mContext);
            // Same author check as for replies, applied to the whole comment.
            if (StringUtils.getLegalString(data.userId).equals(userId)) {
                mDialog.setOnConfirmClikListener(new OnConfirmListener(data.commentId));
                mDialog.show();
            }
            return true;
        }

    }

    private class OnConfirmListener implements CustomAlterDialog.OnConfirmClickListener {

        private String commentId;

        public OnConfirmListener(String commentId) {
            this.commentId = commentId;
        }

        @Override
        public void Onclick() {

            // Confirmation only reports the id. The adapter removes nothing itself, so the owner
            // has to pass the updated list to refreshData.
            if (mDeleteCommentListener != null) {
                mDeleteCommentListener.onDelete(commentId);
            }
        }

    }

    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

        /**
         * Held weakly so that a download still in progress does not keep the adapter reachable.
         */
        private WeakReference<CommentAdapter> adapterRef;

        public ImageDownloadListener(CommentAdapter adapter) {
            adapterRef = new WeakReference<CommentAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            CommentAdapter adapter = adapterRef.get();
            if (adapter != null) {
                // Redraws every row, which makes getGroupView call initHeadImage again for each
                // visible comment.
                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Left empty: a failed download leaves the default head that initHeadImage already set.
         */
        @Override
        public void onFailed() {
        }
    }

}
