/*
 * Binds a list of DiscoveryComment objects to recycled list rows, showing each comment's author,
 * emoji-rendered text and time, and, when it answers another comment, that comment shown below
 * with its author's name in color. Rows are reused through a ViewHolder kept in the view's tag.
 * Each time a row is bound, getView fills its views with initViews and then attaches fresh click
 * handlers for the current position with initListeners. Avatars come from ImageDownloader, with a
 * weakly held listener that refreshes the list when a download succeeds. Reply and delete actions
 * go to optional callbacks set by the owner.
 */
package com.belnemex.greencampus.discovery.adapter;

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
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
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

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 发现评论适配器
 * 
 * 
 */
public class DiscoveryCommentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. addData appends into this same object, so any list passed to
     * the constructor or to setData must be mutable.
     */
    private List<DiscoveryComment> mCommentList;

    private Context mContext;
    
    private OnDeleteListener mDeleteListener;
    
    private OnReplyListener mReplyListener;
    
    /**
     * One listener is shared by every avatar download this adapter starts.
     */
    private ImageDownloadListener mListener;

    public DiscoveryCommentAdapter(Context context, List<DiscoveryComment> dataList) {
        
        mContext = context;
        mCommentList = dataList;
        // The listener keeps only a weak reference to the adapter.
        mListener = new ImageDownloadListener(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated, the
        // holder's annotated fields are injected and the holder is stored in the tag. Otherwise
        // the stored holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kb_adapter_comment, parent, false);
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initViews(position, viewHolder);
        // Handlers are reset on every bind, because a recycled row would otherwise keep handlers
        // that captured an earlier position and comment.
        initListeners(position, viewHolder);
        return convertView;
    }

    @Override
    public int getCount() {
        
        return mCommentList.size();
    }

    @Override
    public DiscoveryComment getItem(int position) {
        
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        // The position doubles as the id, so ids shift whenever setData or addData changes the
        // list.
        return position;
    }

    private void initViews(int position, ViewHolder viewHolder) {

        DiscoveryComment comment = mCommentList.get(position);
        loadHeadImage(position, viewHolder);
        // Only an isAnonym of exactly "0" shows the real nickname. Any other value, including
        // null, shows the anonymous label.
        viewHolder.mNickname.setText("0".equals(comment.isAnonym) ? comment.nickName : mContext.getString(R.string.anonymous));
        // Empty or null content clears the text explicitly, so a recycled row does not keep the
        // previous comment's text.
        if (StringUtils.isNullOrEmpty(comment.content)) {
            viewHolder.mCommentContent.setText("");
        } else {
            Spannable span = SmileUtils.getSmiledText(mContext, comment.content);
            viewHolder.mCommentContent.setText(span, TextView.BufferType.SPANNABLE);
        }
        viewHolder.mCommentTime.setText(DateUtils.getTimestampString(comment.insertTime));
        // Both the arrow and the quoted area must be set either way, because a recycled row may
        // have shown them for another comment.
        if (comment.relativeComment == null) {
            viewHolder.mArrows.setVisibility(View.GONE);
            viewHolder.mRelativeCommentArea.setVisibility(View.GONE);
        } else {
            DiscoveryComment relativeComment = comment.relativeComment;
            viewHolder.mArrows.setVisibility(View.VISIBLE);
            viewHolder.mRelativeCommentArea.setVisibility(View.VISIBLE);
            viewHolder.mRelativeCommentTime.setText(DateUtils.getTimestampString(relativeComment.insertTime));
            if (StringUtils.isNullOrEmpty(relativeComment.content)) {
                viewHolder.mRelativeCommentContent.setText("");
            } else {
                Spannable span = SmileUtils.getSmiledText(mContext, relativeComment.content);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The quoted line is built as name, then the colon string, then the emoji-rendered
                // content. For example, name "Ann" and content "hi" give "Ann", the separator and
                // "hi", with only "Ann" colored.
                SpannableString nickname = new SpannableString("0".equals(relativeComment.isAnonym) ? relativeComment.nickName : mContext.getString(R.string.anonymous));
                // The span covers 0 to the name's length and is exclusive at both ends, so text
                // appended afterwards stays uncolored.
                nickname.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_00aff0)), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(nickname).append(mContext.getString(R.string.colon_with_space)).append(span);
                viewHolder.mRelativeCommentContent.setText(builder, TextView.BufferType.SPANNABLE);
            }
        }
    }
    
    private void loadHeadImage(int position, ViewHolder viewHolder) {
        
        DiscoveryComment comment = mCommentList.get(position);
        // Anonymous comments never start an avatar download and always show the default head.
        if (!"0".equals(comment.isAnonym)) {
            viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
        } else {
            // The image is requested at the head view's measured width and height.
            ImageDownloader downLoadHead = new ImageDownloader(
                    mContext, ImageDownloader.ImageType.HEAD, DensityUtils.getMeasurWidth(viewHolder.mHead),
                    DensityUtils.getMeasurHeigt(viewHolder.mHead));
            downLoadHead.setOnDownloadListener(mListener);
            Bitmap bitmap = downLoadHead.downloadImage(comment.logoPath);
            // A null result shows the default head. If the download later succeeds, the listener
            // refreshes the list and this method runs again for visible rows.
            if (bitmap != null) {
                viewHolder.mHead.setImageBitmap(bitmap);
            } else {
                viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
            }
        }
    }
    
    private void initListeners(final int position, ViewHolder viewHolder) {
        
        final DiscoveryComment comment = mCommentList.get(position);
        viewHolder.mHead.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Tapping an anonymous author's head does nothing.
                if ("0".equals(comment.isAnonym)) {
                    showHomePage(comment.userId);
                }
            }
        });
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Tapping the row container hands this position and comment to the reply callback.
                // With no callback set, the tap is ignored.
                if (mReplyListener != null) {
                    mReplyListener.onReply(position, comment);
                }
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a delete callback exists and the comment's
                // userId equals the current user's id. Otherwise false is returned, so the view's
                // normal long-press handling applies.
                boolean consumed = false;
                if (mDeleteListener != null && comment.userId.equals(UserDetailsManager.getUserId(mContext))) {
                    consumed = true;
                    mDeleteListener.onDelete(comment.id);
                }
                return consumed;
            }
        });
    }
    
    private void showHomePage(String userId) {
        
        // Opening another user's homepage requires login. When not logged in, the login screen
        // opens instead and the userId is not passed on.
        if (UserDetailsManager.isLogined(mContext)) {
            Intent intent = new Intent(mContext, OthersHomepageActivity.class);
            intent.putExtra("userId", userId);
            mContext.startActivity(intent);
        } else {
            startLoginActivity();
        }
    }
    
    private void startLoginActivity() {
        
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }
    
    public void setData(List<DiscoveryComment> commentList) {
        
        // Replaces the reference, so later addData calls append to this new list object.
        mCommentList =  commentList;
        notifyDataSetChanged();
    }
    
    public void addData(List<DiscoveryComment> commentList) {
        
        // Appends in place to the current list, which is the caller's own object.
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
     * Being static with a weak reference, it holds no reference that keeps the adapter reachable.
     * Once the adapter is collected, callbacks do nothing.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

        private WeakReference<DiscoveryCommentAdapter> mAdapterRef;
        
        public ImageDownloadListener(DiscoveryCommentAdapter adapter) {
            
            mAdapterRef = new WeakReference<DiscoveryCommentAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            
            DiscoveryCommentAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                // Refreshes every visible row rather than setting the received bitmap on one
                // specific view.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {}
    }
    
    public interface OnDeleteListener {
        
        void onDelete(String id);
    }
    
    public interface OnReplyListener {
        
        void onReply(int position,DiscoveryComment comment);
    }
}
