/*
 * Shows DiscoveryCategory entries as image tiles sized to fit two per screen width. The
 * constructor computes a single tile size from the screen width, paddings and a 167:120 aspect
 * ratio. getView applies that size only to freshly inflated rows. Each bind then toggles the side
 * paddings by position parity, loads the thumbnail, and sets a click handler that opens
 * SingleCategoryActivity with the category as JSON. A successful download makes the weakly held
 * adapter call notifyDataSetChanged so the rows rebind.
 */
package com.belnemex.greencampus.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.SingleCategoryActivity;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryStyleAdapter extends BaseAdapter {

    /**
     * Number of tiles sharing the screen width in the size calculation.
     */
    private final int COLUMN_NUM = 2;

    private Context mContext;
    private List<DiscoveryCategory> mCategoryList;
    private ImageDownloadListener mListener;

    /**
     * Pixel size shared by every tile, fixed at construction, so a later screen-width change is
     * not picked up.
     */
    private int mImageWidth;
    private int mImageHeight;

    public CategoryStyleAdapter(Context context, List<DiscoveryCategory> dataList) {
        mContext = context;
        mCategoryList = dataList;

        Resources resources = mContext.getResources();
        final int scaleWidth = resources.getDimensionPixelOffset(R.dimen.dimen_167dp);
        final int scaleHeight = resources.getDimensionPixelOffset(R.dimen.dimen_120dp);
        final int horizentalSpace =
                resources.getDimensionPixelSize(R.dimen.dimen_10dp);
        final int padding = resources.getDimensionPixelOffset(R.dimen.dimen_8dp);
        // The screen width minus both outer paddings and the gaps between columns, split evenly
        // with integer division. For example, a 1080 px screen at density 3 gives 8dp=24 and
        // 10dp=30, so (1080-48-30)/2 = 501.
        mImageWidth = (DensityUtils.getScreenWidth(mContext) - padding * 2 -
                horizentalSpace * (COLUMN_NUM - 1)) / COLUMN_NUM;
        // Keeps the 167:120 ratio. Multiplying before dividing keeps precision: 501*360/501 = 360
        // at density 3.
        mImageHeight = mImageWidth * scaleHeight / scaleWidth;

        mListener = new ImageDownloadListener(this);
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public DiscoveryCategory getItem(int position) {
        return position >= 0 && position < mCategoryList.size() ?
                mCategoryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.kb_adapter_category_style, parent, false);
            viewHolder = new ViewHolder();
            Injector.inject(viewHolder, convertView);
            // Runs only when a row is inflated. Recycled rows already carry the size.
            initImageSize(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        initViews(position, viewHolder);
        initListeners(position, viewHolder);
        return convertView;
    }

    private void initViews(int position, ViewHolder viewHolder) {
        // Even positions show the left padding and odd positions the right. Position 3, for
        // example, shows only the right padding.
        viewHolder.mLeftPadding.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
        viewHolder.mRightPadding.setVisibility(position % 2 == 1 ? View.VISIBLE : View.GONE);
        loadImage(position, viewHolder);
    }

    private void loadImage(int position, ViewHolder viewHolder) {
        ImageDownloader download = new ImageDownloader(mContext,
                ImageDownloader.ImageType.DISCOVER_CONTENT,
                DensityUtils.getMeasurWidth(viewHolder.mCategoryImg),
                DensityUtils.getMeasurHeigt(viewHolder.mCategoryImg));
        download.setOnDownloadListener(mListener);
        // The thumbnail is fetched at the image view's measured size. A null bitmap shows
        // ic_picture_loading until onSuccess triggers a rebind.
        Bitmap bitmap = download.downloadImage(getItem(position).thumbnail);
        if (bitmap != null) {
            viewHolder.mCategoryImg.setImageBitmap(bitmap);
        } else {
            viewHolder.mCategoryImg.setImageResource(R.drawable.ic_picture_loading);
        }
    }

    private void initListeners(int position, ViewHolder viewHolder) {
        final DiscoveryCategory category = mCategoryList.get(position);
        viewHolder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SingleCategoryActivity.class);
                // Sent as a JSON string under the key "Category", so the receiving activity must
                // parse it back.
                intent.putExtra("Category", GsonUtils.objectToJson(category));
                mContext.startActivity(intent);
            }
        });
    }

    private void initImageSize(ViewHolder viewHolder) {
        // The cast requires the image's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.mCategoryImg.getLayoutParams();
        params.height = mImageHeight;
        params.width = mImageWidth;
        viewHolder.mCategoryImg.setLayoutParams(params);
    }

    private class ViewHolder {
        @ViewId(R.id.left_padding)
        public View mLeftPadding;
        @ViewId(R.id.root_layout)
        public LinearLayout mRootLayout;
        @ViewId(R.id.category_img)
        public ImageView mCategoryImg;
        @ViewId(R.id.right_padding)
        public View mRightPadding;
    }

    /**
     * Static and weakly referenced, so a pending download does not hold the adapter. Failures
     * leave the loading placeholder.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        private WeakReference<CategoryStyleAdapter> mAdapterRef;

        public ImageDownloadListener(CategoryStyleAdapter adapter) {
            mAdapterRef = new WeakReference<CategoryStyleAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            CategoryStyleAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {
        }
    }
}
