/*
 * Binds news comments to rows of kb_adapter_comment, showing the author, smiley-rendered text, the
 * time and, when present, the comment being replied to. getView reuses a row's ViewHolder, which
 * Injector fills once from the ViewId annotations. It then runs initViews and initListeners on
 * every bind, so the listeners capture the comment at the current position. When downloadImage
 * returns a non-null bitmap for an avatar, it is shown at once. Otherwise the default head is
 * shown, and ImageDownloadListener later calls notifyDataSetChanged so the row binds again. Reply
 * and delete actions go to listeners set by the owner; the adapter never edits the list for them.
 */
package com.belnemex.greencampus.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.news.http.data.NewsComment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 新闻评论适配器（同DiscoveryCommentAdapter）：点击评论回复，长按自己的评论删除
 */
public class NewsCommentAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so addData appends into the very list the caller passed in.
     */
    private List<NewsComment> mCommentList;

    private Context mContext;

    private OnDeleteListener mDeleteListener;

    private OnReplyListener mReplyListener;

    /**
     * One listener is shared by all rows, and every finished avatar refreshes the whole list.
     */
    private ImageDownloadListener mListener;

    public NewsCommentAdapter(Context context, List<NewsComment> dataList) {
        mContext = context;
        mCommentList = dataList;
        mListener = new ImageDownloadListener(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a newly inflated row gets a new ViewHolder; recycled rows carry theirs in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kb_adapter_comment, parent, false);
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both run on every bind, so text, visibility and listeners left by another comment on a
        // recycled row are overwritten.
        initViews(position, viewHolder);
        initListeners(position, viewHolder);
        return convertView;
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public NewsComment getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData or addData.
        return position;
    }

    private void initViews(int position, ViewHolder viewHolder) {
        NewsComment comment = mCommentList.get(position);
        loadHeadImage(comment, viewHolder);
        // Only isAnonym "0" shows the real nickname. Any other value, including null, shows the
        // anonymous label.
        viewHolder.mNickname.setText("0".equals(comment.isAnonym) ? comment.nickName : mContext.getString(R.string.anonymous));
        // Empty text is set explicitly, so a recycled row does not keep the previous comment's
        // content.
        if (StringUtils.isNullOrEmpty(comment.content)) {
            viewHolder.mCommentContent.setText("");
        } else {
            Spannable span = SmileUtils.getSmiledText(mContext, comment.content);
            viewHolder.mCommentContent.setText(span, TextView.BufferType.SPANNABLE);
        }
        viewHolder.mCommentTime.setText(DateUtils.getTimestampString(comment.insertTime));
        // 被回复的评论：昵称（蓝色）+ 冒号 + 内容
        if (comment.relativeComment == null) {
            // The arrow and the quoted area are toggled together in both branches, since a
            // recycled row may arrive in either state.
            viewHolder.mArrows.setVisibility(View.GONE);
            viewHolder.mRelativeCommentArea.setVisibility(View.GONE);
        } else {
            NewsComment relativeComment = comment.relativeComment;
            viewHolder.mArrows.setVisibility(View.VISIBLE);
            viewHolder.mRelativeCommentArea.setVisibility(View.VISIBLE);
            viewHolder.mRelativeCommentTime.setText(DateUtils.getTimestampString(relativeComment.insertTime));
            // An empty quoted comment shows only blank text with no nickname, though its time is
            // still shown.
            if (StringUtils.isNullOrEmpty(relativeComment.content)) {
                viewHolder.mRelativeCommentContent.setText("");
            } else {
                Spannable span = SmileUtils.getSmiledText(mContext, relativeComment.content);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString nickname = new SpannableString("0".equals(relativeComment.isAnonym) ? relativeComment.nickName : mContext.getString(R.string.anonymous));
                // The color span covers only the nickname. For nickname "abc" and content "hi",
                // the text is "abc" in blue, then the colon string, then "hi" with smiley spans.
                nickname.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_00aff0)), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(nickname).append(mContext.getString(R.string.colon_with_space)).append(span);
                viewHolder.mRelativeCommentContent.setText(builder, TextView.BufferType.SPANNABLE);
            }
        }
    }

    private void loadHeadImage(NewsComment comment, ViewHolder viewHolder) {
        // 匿名评论只显示默认头像
        if (!"0".equals(comment.isAnonym)) {
            viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
        } else {
            // A new downloader is made on each bind and is given the head view's measured width
            // and height.
            ImageDownloader downLoadHead = new ImageDownloader(
                    mContext, ImageDownloader.ImageType.HEAD, DensityUtils.getMeasurWidth(viewHolder.mHead),
                    DensityUtils.getMeasurHeigt(viewHolder.mHead));
            downLoadHead.setOnDownloadListener(mListener);
            Bitmap bitmap = downLoadHead.downloadImage(comment.logoPath);
            if (bitmap != null) {
                viewHolder.mHead.setImageBitmap(bitmap);
            } else {
                viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
            }
        }
    }

    private void initListeners(final int position, ViewHolder viewHolder) {
        final NewsComment comment = mCommentList.get(position);
        viewHolder.mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a named comment's avatar opens a profile; a tap on an anonymous avatar does
                // nothing.
                if ("0".equals(comment.isAnonym)) {
                    showHomePage(comment.userId);
                }
            }
        });
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReplyListener != null) {
                    mReplyListener.onReply(position, comment);
                }
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 只能删除自己的评论
                if (mDeleteListener != null && comment.userId.equals(UserDetailsManager.getUserId(mContext))) {
                    mDeleteListener.onDelete(comment.id);
                    return true;
                }
                return false;
            }
        });
    }

    private void showHomePage(String userId) {
        Intent intent;
        // A logged-out user is sent to login instead, and the user id is not passed on.
        if (UserDetailsManager.isLogined(mContext)) {
            intent = new Intent(mContext, OthersHomepageActivity.class);
            intent.putExtra("userId", userId);
        } else {
            intent = new Intent(mContext, LoginActivity.class);
        }
        mContext.startActivity(intent);
    }

    /**
     * Replaces the list reference, so later addData calls append to this new list.
     */
    public void setData(List<NewsComment> commentList) {
        mCommentList = commentList;
        notifyDataSetChanged();
    }

    public void addData(List<NewsComment> commentList) {
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setOnReplyListener(OnReplyListener listener) {
        mReplyListener = listener;
    }

    private class ViewHolder {
        @ViewId(R.id.head_image)
        public CircleImageView mHead;
        @ViewId(R.id.user_nickname)
        public TextView mNickname;
        @ViewId(R.id.comment_content)
        public TextView mCommentContent;
        @ViewId(R.id.comment_time)
        public TextView mCommentTime;
        @ViewId(R.id.comment_container)
        public LinearLayout mContainer;
        @ViewId(R.id.blue_arrows)
        public ImageView mArrows;
        @ViewId(R.id.relative_comment_area)
        public LinearLayout mRelativeCommentArea;
        @ViewId(R.id.relative_comment_content)
        public TextView mRelativeCommentContent;
        @ViewId(R.id.relative_comment_time)
        public TextView mRelativeCommentTime;
    }

    /**
     * 头像下载完成后刷新列表（弱引用，不持有适配器）
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        /**
         * The weak reference lets a pending download finish without keeping the adapter, and
         * through it the context, alive.
         */
        private WeakReference<NewsCommentAdapter> mAdapterRef;

        public ImageDownloadListener(NewsCommentAdapter adapter) {
            mAdapterRef = new WeakReference<NewsCommentAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            NewsCommentAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                // The bitmap itself is ignored. The refresh makes each visible row call
                // downloadImage again.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {
        }
    }

    public interface OnDeleteListener {
        void onDelete(String commentId);
    }

    public interface OnReplyListener {
        void onReply(int position, NewsComment comment);
    }
}
