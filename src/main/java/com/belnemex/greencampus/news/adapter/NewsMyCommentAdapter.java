/*
 * Binds comment records to list rows. Each row shows the commenter's head image, their nickname or
 * the anonymous label, the school, the commented article's title and thumbnail, the comment text
 * with smileys, its time and, when present, the comment it refers to. getView reuses rows through
 * a tagged ViewHolder, then initViews fills the content (calling loadImage) and initListeners
 * attaches handlers that capture the row's comment. Each image request returns a bitmap or null at
 * once, and a successful download calls notifyDataSetChanged so the rows bind again. Delete and
 * reply go to listeners set by the host, while taps on a head or a row start other activities.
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
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.news.activity.NewsDetailActivity;
import com.belnemex.greencampus.news.http.data.NewsComment;
import com.belnemex.greencampus.news.http.data.NewsMyComment;

import java.util.List;

public class NewsMyCommentAdapter extends BaseAdapter{

    private Context mContext;
    private List<NewsMyComment> mCommentList;
    /**
     * Null until setOnDeleteListener is called; while null, long clicks are not consumed.
     */
    private OnDeleteListener mDeleteListener;
    /**
     * Null until setOnReplyListener is called; while null, tapping the reply icon does nothing.
     */
    private OnReplyListener mReplyListener;
    
    public NewsMyCommentAdapter(Context context, List<NewsMyComment> dataList) {
        mContext = context;
        mCommentList = dataList;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        
        // Inflates and injects only when there is no recycled row; otherwise the holder comes back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kb_adapter_aboute_me_comment, parent, false);
            Injector.inject(viewHolder, convertView);    
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Listeners are set again on every bind because the handlers capture this position and
        // comment; without it a recycled row would act on the item it showed before.
        initViews(position, viewHolder);
        initListeners(position, viewHolder);
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        // Requires a non-null list.
        return mCommentList.size();
    }

    @Override
    public NewsMyComment getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private void initViews(int position, ViewHolder viewHolder) {
        NewsMyComment myComment = mCommentList.get(position);
        
        loadImage(position, viewHolder);
        // Only an isAnonym of "0" shows the stored nickname; any other value, including null,
        // shows the anonymous string.
        viewHolder.mNickname.setText("0".equals(myComment.isAnonym) ? myComment.nickName : mContext.getString(R.string.anonymous));
        // A non-empty school name is passed through the bracket_container format; an empty one
        // leaves the field blank.
        viewHolder.mSchoolName.setText(StringUtils.isNullOrEmpty(myComment.schoolName) ? "" : mContext.getString(R.string.bracket_container, myComment.schoolName));
        // Without an article only the title is cleared here; loadImage shows the placeholder
        // thumbnail for the same case.
        if (myComment.newsDetail != null) {
            viewHolder.mArticleTitle.setText(StringUtils.getLegalString(myComment.newsDetail.title));
        } else {
            viewHolder.mArticleTitle.setText("");
        }
        
        if (StringUtils.isNullOrEmpty(myComment.content)) {
            viewHolder.mCommentContent.setText("");
        } else {
            // The smiley text is set with the SPANNABLE buffer type so its spans stay attached in
            // the view.
            Spannable span = SmileUtils.getSmiledText(mContext, myComment.content);
            viewHolder.mCommentContent.setText(span, TextView.BufferType.SPANNABLE);
        }

        viewHolder.mCommentTime.setText(DateUtils.getTimestampString(myComment.insertTime));
        
        // The arrow and the quoted comment are hidden and shown together, so a recycled row never
        // keeps a stale quote.
        if (myComment.relativeComment == null) {
            viewHolder.mArrows.setVisibility(View.GONE);
            viewHolder.mRelativeCommentContent.setVisibility(View.GONE);
        } else {
            NewsComment relativeComment = myComment.relativeComment;
            if (relativeComment != null) {
                Spannable span = SmileUtils.getSmiledText(mContext, relativeComment.content);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The quoted author follows the same isAnonym rule as the row nickname; the row
                // then reads as name, then the colon_with_space text, then the smiley content.
                SpannableString nickname = new SpannableString("0".equals(relativeComment.isAnonym) ? StringUtils.getLegalString(relativeComment.nickName) : mContext.getString(R.string.anonymous));
                // Only the name is coloured; SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
                // spreading to text appended right after it.
                nickname.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_00aff0)), 
                        0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(nickname);
                builder.append(mContext.getString(R.string.colon_with_space));
                builder.append(span);
                
                viewHolder.mRelativeCommentContent.setText(builder);
                viewHolder.mArrows.setVisibility(View.VISIBLE);
                viewHolder.mRelativeCommentContent.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Both requests take their size from the measured size of the target view; a null bitmap shows
     * the default picture at once, and a later success rebinds the list.
     */
    private void loadImage(int position, ViewHolder viewHolder) {
        final NewsMyComment myComment = mCommentList.get(position);
        // The head downloads the logo only when isAnonym is "0". Every other value shows the
        // default picture, as the nickname shows the anonymous label.
        if (!"0".equals(myComment.isAnonym)) {
            viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageDownloader headDownloader = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, 
                    DensityUtils.getMeasurWidth(viewHolder.mHead), DensityUtils.getMeasurHeigt(viewHolder.mHead));
            // A new listener per request; each only calls notifyDataSetChanged on this adapter.
            headDownloader.setOnDownloadListener(new DownloadLisetener());
            Bitmap bitmap = headDownloader.downloadImage(myComment.logoPath);
            if (bitmap != null) {
                viewHolder.mHead.setImageBitmap(bitmap);
            } else {
                viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
            }
        }
        
        // The article thumbnail is loaded whatever the isAnonym value is.
        if (myComment.newsDetail != null) {
            ImageDownloader imgDownloader = new ImageDownloader(mContext, ImageDownloader.ImageType.DISCOVER_CONTENT, 
                    DensityUtils.getMeasurWidth(viewHolder.mArticleImg), DensityUtils.getMeasurHeigt(viewHolder.mArticleImg));
            imgDownloader.setOnDownloadListener(new DownloadLisetener());
            Bitmap bitmap = imgDownloader.downloadImage(myComment.newsDetail.thumbnail);
            if (bitmap != null) {
                viewHolder.mArticleImg.setImageBitmap(bitmap);
            } else {
                viewHolder.mArticleImg.setImageResource(R.drawable.ic_default_load);
            }
        } else {
            viewHolder.mArticleImg.setImageResource(R.drawable.ic_default_load);
        }
    }

    /**
     * Each handler uses the comment captured at bind time, not the list contents at click time.
     */
    private void initListeners(final int position, ViewHolder viewHolder) {
        final NewsMyComment myComment = mCommentList.get(position);

        viewHolder.mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the head of an anonymous comment are ignored.
                if ("0".equals(myComment.isAnonym)) {
                    showHomePage(myComment.userId);
                }
            }
        });

        viewHolder.mReplyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReplyListener != null) {
                    // Both the position and the comment are passed, so the host can find the row
                    // and the comment being answered.
                    mReplyListener.onReply(position, myComment);
                }
            }
        });

        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myComment.newsDetail != null) {
                    // A status of "2" only shows a toast; any other status, including null, opens
                    // the article.
                    if ("2".equals(myComment.newsDetail.status)) {
                        ToastUtils.showToast(mContext, R.string.kb_discovery_deleted);
                    } else {
                        // The article's id is overwritten with bulletinId before it goes into the
                        // intent, so the detail screen gets that id; the change stays on the
                        // stored article object.
                        myComment.newsDetail.id = myComment.bulletinId;
                        Intent intent = new Intent(mContext, NewsDetailActivity.class);
                        // The article travels under the "news" extra key, which the receiving
                        // activity must read.
                        intent.putExtra("news", myComment.newsDetail);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean consumed = false;

                // Only a comment whose userId equals the logged-in user's id can be deleted, and
                // userId must be non-null here. Returning true consumes the long press.
                if (mDeleteListener != null && myComment.userId.equals(UserDetailsManager.getUserId(mContext))) {
                    mDeleteListener.onDelete(myComment.id);
                    consumed = true;
                }

                return consumed;
            }
        });
    }
    
    private void showHomePage(String userId) {
        // A user who is not logged in is sent to the login screen instead of the profile.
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
    
    public void setData(List<NewsMyComment> commentList) {
        mCommentList = commentList;
        notifyDataSetChanged();
    }
    
    /**
     * Appends into the current list object, so a list given to the constructor or to setData is
     * changed in place; the current list must be non-null.
     */
    public void addData(List<NewsMyComment> commentList) {
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }
    
    public void setOnDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }
    
    public void setOnReplyListener(OnReplyListener listener) {
        mReplyListener = listener;
    }
    
    /**
     * An inner class, so it reaches the adapter directly; a failure does nothing and a success
     * rebinds every row.
     */
    private class DownloadLisetener implements ImageDownloader.OnDownloadListener {

        @Override
        public void onSuccess(Bitmap bitmap) {
            notifyDataSetChanged();
        }

        @Override
        public void onFailed() {
        }
        
    }
    
    /**
     * Filled by Injector.inject from the ViewId annotations when a row is inflated.
     */
    private class ViewHolder {
        
        @ViewId(R.id.head_image)
        public CircleImageView mHead;
        @ViewId(R.id.user_nickname)
        public TextView mNickname;
        @ViewId(R.id.school_name)
        public TextView mSchoolName;
        @ViewId(R.id.article_title)
        public TextView mArticleTitle;
        @ViewId(R.id.comment_content)
        public TextView mCommentContent;
        @ViewId(R.id.comment_time)
        public TextView mCommentTime;
        @ViewId(R.id.reply_img)
        public ImageView mReplyImg;
        @ViewId(R.id.comment_container)
        public LinearLayout mContainer;
        @ViewId(R.id.white_arrows)
        public ImageView mArrows;
        @ViewId(R.id.relative_comment_content)
        public TextView mRelativeCommentContent;
        @ViewId(R.id.article_img)
        public ImageView mArticleImg;
    }
    
    /**
     * Receives only the comment id; the adapter does not remove the item from its list.
     */
    public interface OnDeleteListener {
        public void onDelete(String commentId);
    }
    
    public interface OnReplyListener {
        public void onReply(int position, NewsMyComment myComment);
    }
}
