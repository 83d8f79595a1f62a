/*
 * Feeds a list view with up to ten campus news items, each row showing a colored type tag before
 * the title, a shortened publish date and an optional thumbnail. getView reuses or inflates a row,
 * then filldata fills it and calls loadImage. A tap on the row opens the news detail screen with
 * that item. One listener shared by all rows refreshes the whole list whenever any thumbnail
 * finishes downloading, so every row is bound again and asks for its image once more.
 */
package com.belnemex.greencampus.inCampus.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.news.activity.NewsDetailActivity;
import com.belnemex.greencampus.news.http.data.NewsDetail;

import java.lang.ref.WeakReference;
import java.util.List;

/*
 * 校园动态适配器
 */
public class CampusDynamicsAdapter extends BaseAdapter {
    /**
     * Backing list; setData replaces it, and only its first ten entries are ever shown.
     */
    private List<NewsDetail> mDiscoveryList;
    /**
     * Extra key under which the tapped NewsDetail is passed to NewsDetailActivity.
     */
    public static final String KEY_NEWS = "news";
    private Context mContext;
    /**
     * Created once and handed to every downloader that loadImage makes.
     */
    private ImageDownloadListener mListener;


    public CampusDynamicsAdapter(Context context, List<NewsDetail> list) {
        mContext = context;
        mDiscoveryList = list;
        mListener = new ImageDownloadListener(this);

    }
    /**
     * Swaps in the new list by reference and redraws the rows.
     */
    public void setData(List<NewsDetail> list) {
        mDiscoveryList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the row count: a list of 25 items yields 10 rows, and a list of 4 yields 4.
        if (mDiscoveryList.size() <= 10) {
            return mDiscoveryList.size();
        } else {
            return 10;
        }
    }

    @Override
    public NewsDetail getItem(int position) {
        // Gives null instead of throwing when position is past the end of the list.
        if (mDiscoveryList != null && mDiscoveryList.size() > 0 && mDiscoveryList.size() > position) {
            return mDiscoveryList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already carries its ViewHolder as its tag, so only a fresh row is
        // inflated.
        if (null == view) {
            view = initView();
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        filldata(viewHolder, position);

        return view;
    }

    private View initView() {
        View dynamics = LayoutInflater.from(mContext).inflate(R.layout.campus_dynamics_item, null);
        // Looks up the child views once and stores them in the tag, so a reused row skips
        // findViewById.
        ViewHolder holder = new ViewHolder();
        holder.mContect = (TextView) dynamics.findViewById(R.id.contect);
        holder.mInfoImage = (ImageView) dynamics.findViewById(R.id.school_dynamics_image);
        holder.mTime = (TextView) dynamics.findViewById(R.id.time);
        holder.mLayout = (RelativeLayout) dynamics.findViewById(R.id.infos_layout);
        dynamics.setTag(holder);
        return dynamics;
    }

    private void filldata(ViewHolder viewHolder, int position) {
        final NewsDetail detail = getItem(position);
        // Converts publishTime from the full date-time pattern to month and day only;
        // getLegalString is applied to the raw value before parsing.
        String time = DateUtils.getDateTrans ("yyyy-MM-dd hh:mm:ss","MM-dd",StringUtils.getLegalString(detail.publishTime));
        //校园动态的类型的颜色改变
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // With typeName "Notice" and title "Library hours" the text reads "[Notice] Library
        // hours", and only the bracketed part, brackets included, is colored.
        SpannableString typeSpannable = new SpannableString("[" + detail.typeName + "]");
        typeSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_5bbf58)), 0, typeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(typeSpannable);
        spannableStringBuilder.append(" ");
        //发布类型的名称和标题
        spannableStringBuilder.append(detail.title);
        viewHolder.mContect.setText(spannableStringBuilder);
        viewHolder.mTime.setText(time);
        loadImage(viewHolder, position);

        // A new listener is set on every bind, so a recycled row opens the item it shows now, not
        // the one it showed before.
        viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                // The whole NewsDetail travels in the intent under KEY_NEWS.
                intent.putExtra(KEY_NEWS, detail);
                mContext.startActivity(intent);
            }
        });

    }

    private void loadImage(ViewHolder viewHolder, int position) {
        // Requested thumbnail size, in pixels, taken from dimension resources.
        int width = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_75dp);
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
        ImageDownloader downloader = new ImageDownloader(mContext, ImageDownloader.ImageType.DISCOVER_CONTENT, width, height);
        downloader.setOnDownloadListener(mListener);
        // With no thumbnail the image view is hidden, and View.GONE also frees its space in the
        // row.
        if (StringUtils.isNullOrEmpty(getItem(position).thumbnail)) {
            viewHolder.mInfoImage.setVisibility(View.GONE);
        } else {
            viewHolder.mInfoImage.setVisibility(View.VISIBLE);
            // A non-null result is shown at once. On null the placeholder is set, and the shared
            // listener's refresh later binds the row again.
            Bitmap bitmap = downloader.downloadImage(getItem(position).thumbnail);
            if (bitmap != null) {
                viewHolder.mInfoImage.setImageBitmap(bitmap);
            } else {
                viewHolder.mInfoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.mInfoImage.setImageResource(R.drawable.ic_default_head);
            }
        }
    }

    /**
     * Holds the adapter weakly, so a download still running does not keep the adapter and its
     * Context in memory.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        private WeakReference<CampusDynamicsAdapter> mAdapterRef;

        public ImageDownloadListener(CampusDynamicsAdapter adapter) {
            mAdapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            CampusDynamicsAdapter adapeter = mAdapterRef.get();
            if (adapeter != null) {
                // Ignores the passed bitmap and redraws every row, which lets loadImage ask the
                // downloader again.
                adapeter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {

        }
    }


    /**
     * One per row, cached in the row's tag by initView.
     */
    private class ViewHolder {
        /*校园动态内容*/
        public TextView mContect;
        /*校园动态图片*/
        public ImageView mInfoImage;
        /*校园动态时间*/
        public TextView mTime;
        /*整个选项布局*/
        private RelativeLayout mLayout;

    }
}
