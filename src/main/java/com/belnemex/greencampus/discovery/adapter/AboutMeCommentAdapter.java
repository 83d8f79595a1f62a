/*
 * Binds a list of AboutMeComment records to list rows and reuses each inflated row through a
 * ViewHolder whose fields the Injector fills from ViewId annotations. On every bind, getView runs
 * initViews to write the text and images and then initListeners to attach click handlers tied to
 * that position's item. Images come from ImageDownloader, with a placeholder shown whenever
 * downloadImage returns no bitmap. When a download reports success, the shared listener calls
 * notifyDataSetChanged, which rebinds the visible rows and calls downloadImage again. Deleting and
 * replying are passed to the caller through the two listener interfaces.
 */
package com.belnemex.greencampus.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.http.data.AboutMeComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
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

import java.lang.ref.WeakReference;
import java.util.List;

public class AboutMeCommentAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, not copied. addData appends into this same list object, so it has to
     * support addAll.
     */
    private List<AboutMeComment> mCommentList;

    /**
     * One instance serves every downloader this adapter creates. It holds the adapter only through
     * a weak reference.
     */
    private ImageDownloadListener mListener;

    /**
     * Both listeners stay null until their setters are called. While null, a long press deletes
     * nothing and the reply icon does nothing.
     */
    private OnDeleteListener mDeleteListener;
    private OnReplyListener mReplyListener;

    /**
     * dataList must be non-null, because getCount calls size on it directly.
     */
    public AboutMeCommentAdapter(Context context, List<AboutMeComment> dataList) {
        mContext = context;
        mCommentList = dataList;
        mListener = new ImageDownloadListener(this);
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public AboutMeComment getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.kb_adapter_aboute_me_comment, parent, false);
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Both steps run for new and recycled rows alike. Every view state must therefore be set
        // in each branch, or a recycled row keeps the previous item's content and handlers.
        initViews(position, viewHolder);
        initListeners(position, viewHolder);
        return convertView;
    }

    private void initViews(int position, ViewHolder viewHolder) {
        final AboutMeComment comment = mCommentList.get(position);

        // comment header
        loadImage(position, viewHolder);
        // Only an isAnonym of exactly "0" shows the real nickname. Null or any other value shows
        // the anonymous string.
        viewHolder.mNickname.setText(
                "0".equals(comment.isAnonym) ? comment.nickName : mContext.getString(R.string.anonymous));
        // A null or empty school name clears the field, so no empty brackets appear.
        viewHolder.mSchoolName.setText(StringUtils.isNullOrEmpty(comment.schoolName) ? "" :
                mContext.getString(R.string.bracket_container, comment.schoolName));

        // article title
        if (comment.discoveryDetail != null) {
            viewHolder.mArticleTitle.setText(
                    StringUtils.getLegalString(comment.discoveryDetail.title));
        } else {
            // Cleared explicitly so a recycled row does not keep an earlier article title.
            viewHolder.mArticleTitle.setText("");
        }

        // comment content
        if (StringUtils.isNullOrEmpty(comment.content)) {
            viewHolder.mCommentContent.setText("");
        } else {
            // SmileUtils turns the raw text into a Spannable. BufferType.SPANNABLE lets the
            // TextView keep it editable as spans.
            Spannable span = SmileUtils.getSmiledText(mContext, comment.content);
            viewHolder.mCommentContent.setText(span, TextView.BufferType.SPANNABLE);
        }
        viewHolder.mCommentTime.setText(
                DateUtils.getTimestampString(comment.insertTime));

        // relative comment content
        if (comment.relativeComment == null) {
            // Hides the arrow and the quoted text. The other branch sets both back to VISIBLE, so
            // recycled rows recover.
            viewHolder.mArrows.setVisibility(View.GONE);
            viewHolder.mRelativeCommentContent.setVisibility(View.GONE);

        } else {
            final DiscoveryComment relativeComment = comment.relativeComment;
            if (relativeComment != null) {
                Spannable span = SmileUtils.getSmiledText(mContext, relativeComment.content);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The quoted line is built as the colored nickname (or the anonymous label), then
                // the colon_with_space string, then the smiley-converted content of the replied-to
                // comment.
                SpannableString nickname = new SpannableString("0".equals(relativeComment.isAnonym)
                        ? StringUtils.getLegalString(relativeComment.nickName)
                        : mContext.getString(R.string.anonymous));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        mContext.getResources().getColor(R.color.color_00aff0));
                // SPAN_EXCLUSIVE_EXCLUSIVE colors exactly the nickname's characters. Text appended
                // after it, such as the colon and content, does not pick up the color.
                nickname.setSpan(colorSpan, 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(nickname);
                builder.append(mContext.getString(R.string.colon_with_space));
                builder.append(span);

                viewHolder.mRelativeCommentContent.setText(builder);
                viewHolder.mArrows.setVisibility(View.VISIBLE);
                viewHolder.mRelativeCommentContent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadImage(int position, ViewHolder viewHolder) {
        // Head image
        AboutMeComment comment = mCommentList.get(position);
        // Any isAnonym other than "0" gets the default head and starts no download.
        if (!"0".equals(comment.isAnonym)) {
            viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
        } else {
            // Sized from the head view's measured width and height. If downloadImage returns null,
            // the default head shows until onSuccess triggers a rebind and this call runs again.
            ImageDownloader headDownloader = new ImageDownloader(mContext,
                    ImageDownloader.ImageType.HEAD,
                    DensityUtils.getMeasurWidth(viewHolder.mHead),
                    DensityUtils.getMeasurHeigt(viewHolder.mHead));
            headDownloader.setOnDownloadListener(mListener);
            Bitmap bitmap = headDownloader.downloadImage(comment.logoPath);
            if (bitmap != null) {
                viewHolder.mHead.setImageBitmap(bitmap);
            } else {
                viewHolder.mHead.setImageResource(R.drawable.ic_default_head);
            }
        }

        // Article Image
        if (comment.discoveryDetail != null) {
            // The thumbnail is fetched only when the comment carries a discoveryDetail. Every
            // other case, including a failed download, falls back to ic_default_load.
            ImageDownloader imgDownloader = new ImageDownloader(mContext,
                    ImageDownloader.ImageType.DISCOVER_CONTENT,
                    DensityUtils.getMeasurWidth(viewHolder.mArticleImg),
                    DensityUtils.getMeasurHeigt(viewHolder.mArticleImg));
            imgDownloader.setOnDownloadListener(mListener);
            Bitmap bitmap = imgDownloader.downloadImage(comment.discoveryDetail.thumbnail);
            if (bitmap != null) {
                viewHolder.mArticleImg.setImageBitmap(bitmap);
            } else {
                viewHolder.mArticleImg.setImageResource(R.drawable.ic_default_load);
            }
        } else {
            viewHolder.mArticleImg.setImageResource(R.drawable.ic_default_load);
        }
    }

    private void initListeners(int position, ViewHolder viewHolder) {
        // Captured as final so each anonymous listener acts on the item bound now. Every bind
        // replaces the listeners, so recycled rows never fire for their old item.
        final AboutMeComment comment = mCommentList.get(position);
        // Head image clicked
        viewHolder.mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if is anonymous
                if (!"0".equals(comment.isAnonym)) {
                    return;
                }
                showHomePage(comment.userId);
            }
        });
        // Reply image clicked
        viewHolder.mReplyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReplyListener != null) {
                    // position is the list index at bind time, passed along with the comment
                    // object itself.
                    mReplyListener.onReply(position, comment);
                }
            }
        });
        // Comment Container clicked
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.discoveryDetail != null) {
                    // A discoveryDetail status of "2" shows the kb_discovery_deleted toast instead
                    // of opening the article.
                    if("2".equals(comment.discoveryDetail.status)) {
                        ToastUtils.showToast(mContext, R.string.kb_discovery_deleted);
                    } else {
                        // Copies articleId into the detail's id before sending it. This mutates
                        // the object held in the adapter's list. Passing it as an extra requires
                        // the detail type to be Serializable or Parcelable.
                        comment.discoveryDetail.id = comment.articleId;
                        Intent intent = new Intent(mContext, DiscoveryDetailActivity.class);
                        intent.putExtra("discovery", comment.discoveryDetail);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // Comment Container Long Clicked
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only fires for comments whose userId equals the logged-in user's id, and the
                // comparison calls equals on comment.userId. Returning false leaves the long press
                // unconsumed.
                if (mDeleteListener != null && comment.userId.equals(
                        UserDetailsManager.getUserId(mContext))) {
                    mDeleteListener.onDelete(comment.id);
                    return true;
                }
                return false;
            }
        });
    }

    private void showHomePage(String userId) {
        // A visitor who is not logged in goes to LoginActivity, and the target userId is not
        // carried along.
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

    /**
     * Replaces the list reference. Later addData calls append into this new list.
     */
    public void setData(List<AboutMeComment> commentList) {
        mCommentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * Appends into whichever list is currently held, which may be the caller's own list object.
     */
    public void addData(List<AboutMeComment> commentList) {
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setOnReplyListener(OnReplyListener listener)  {
        mReplyListener = listener;
    }

    /**
     * Fields are public and annotated so Injector.inject can assign each view by its ViewId.
     * Inject runs only once per inflated row.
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
        @ViewId(R.id.article_img)
        public ImageView mArticleImg;
        @ViewId(R.id.comment_time)
        public TextView mCommentTime;
        @ViewId(R.id.comment_content)
        public TextView mCommentContent;
        @ViewId(R.id.relative_comment_content)
        public TextView mRelativeCommentContent;
        @ViewId(R.id.reply_img)
        public ImageView mReplyImg;
        @ViewId(R.id.comment_container)
        public LinearLayout mContainer;
        @ViewId(R.id.white_arrows)
        public ImageView mArrows;
    }

    /**
     * Static, with only a weak reference to the adapter, so a pending download does not keep the
     * adapter reachable.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        private WeakReference<AboutMeCommentAdapter> mAdapterRef;

        public ImageDownloadListener(AboutMeCommentAdapter adapter) {
            mAdapterRef = new WeakReference<AboutMeCommentAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            // Yields null once the adapter has been collected, and then the callback does nothing.
            AboutMeCommentAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * A failure leaves the placeholder that loadImage already set.
         */
        @Override
        public void onFailed() {
        }
    }

    public static interface OnDeleteListener {
        public void onDelete(String commentId);
    }

    public static interface OnReplyListener {
        public void onReply(int position, AboutMeComment comment);
    }
}
