/*
 * A full-screen pager over a list of images, received as a JSON string in the intent extras.
 * setImageList inflates one view per image and tags it with its ImagePath, which downloadImage
 * later reads back. Images load lazily: each time a page is selected, and directly for page 0,
 * because setting the pager to its current item does not report a selection. Tapping a photo or
 * its page closes the screen. A long press shows the operation picker for that image, and a
 * counter shows the current position.
 */
package com.belnemex.greencampus.framework.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.dialog.ImageOperationPicker;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.FixedViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageShowActivity extends Activity {

    /**
     * Extra keys: the list is JSON for ImagePath.ImagePathList, and the position is the zero-based
     * index of the first page to show.
     */
    public static final String KEY_IMAGE_LIST = "imageList";
    public static final String KEY_IMAGE_POSITION = "imagePosition";

    private FixedViewPager mImagePager;
    private TextView mConutText;

    private List<ImagePath> mImageList;
    private List<View> mImageViewList;
    private int mPosition;


    private CustomerViewPagerAdapter mAdapter;
    private ImageOperationPicker mPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the list must be parsed before setImageList iterates it, and the pager
        // must exist before an adapter is set.
        initIntentData();
        initView();
        initListener();
        setImageList();
    }

    private void initIntentData(){
        String dataGson = getIntent().getExtras().getString(KEY_IMAGE_LIST);
        if(!StringUtils.isNullOrEmpty(dataGson)){
            ImagePath.ImagePathList imagePathList = GsonUtils.parseJson(dataGson, ImagePath.ImagePathList.class);
            mImageList = imagePathList.data;
            // The position is read only when the list string is present.
            mPosition = getIntent().getExtras().getInt(KEY_IMAGE_POSITION);
        }
    }

    private void initView(){
        setContentView(R.layout.tb_activity_imagepager);
        mImagePager = (FixedViewPager)findViewById(R.id.iamge_pager);
        mConutText = (TextView)findViewById(R.id.image_count_view);

        // The page limit comes from a dimension resource in pixels, so it depends on density: 3dp
        // is 3 at medium density and 4 at high density, where 4.5 is truncated.
        mImagePager.setOffscreenPageLimit(getResources().getDimensionPixelOffset(
                R.dimen.dimen_3dp));
        mImagePager.setOnPageChangeListener(new PageChangeListener());

        mPicker = new ImageOperationPicker(this);
    }

    private void initListener(){

    }

    /**
     * Loads the picture for one page into its pre-inflated view. If the downloader returns a
     * bitmap at once, it is shown and the progress bar is hidden. Otherwise the progress bar stays
     * until the listener's onSuccess or onFailed hides it.
     */
    private void downloadImage(int position) {
        View imageView = mImageViewList.get(position);
        PhotoView headView = (PhotoView) imageView
                .findViewById(R.id.load_image);
        ProgressBar progressBar = (ProgressBar) imageView.findViewById(R.id.load_progress);
        headView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImagePath imagePath = (ImagePath)imageView.getTag();
        // Width and height are both the screen width.
        ImageDownloader downLoadHead = new ImageDownloader(this,
                ImageDownloader.ImageType.BBS_CONTENT,
                DensityUtils.getScreenWidth(this),
                DensityUtils.getScreenWidth(this));
        downLoadHead.setOnDownloadListener(new ImageDownloadListener(imageView));
        Bitmap bitmap = downLoadHead.downloadImage(imagePath.imageUrl);
        if(bitmap != null){
            headView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
        // Listeners are attached again on every selection, replacing the earlier ones.
        headView.setOnViewTapListener(new ViewTapListener());
        headView.setOnLongClickListener(new LongClick(imagePath.imageUrl));

        // The counter is one-based: index 2 of 5 images shows "3/5".
        mConutText.setText(new StringBuilder().append(position+1).append("/")
                .append(mImageList.size()).toString());
    }

    /**
     * One view per image, kept in mImageViewList and shared with the adapter, so the images a page
     * has loaded stay when it is scrolled away.
     */
    private void setImageList(){
        mImageViewList = new ArrayList<View>();
        for(ImagePath topicImage : mImageList){
            View view = LayoutInflater.from(this).inflate(R.layout.tb_view_load_image, null);
            view.setTag(topicImage);
            view.setOnClickListener(new ClickListener());
            mImageViewList.add(view);
        }

        // For a non-zero position, setCurrentItem below changes the page and fires onPageSelected,
        // which does the loading. At 0 the page does not change, so it is loaded here.
        if(mPosition == 0){
            downloadImage(mPosition);
        }

        mAdapter = new CustomerViewPagerAdapter(mImageViewList);
        mImagePager.setAdapter(mAdapter);
        mImagePager.setCurrentItem(mPosition);
    }

    /**
     * Requests the bitmap again with a new downloader that has no listener, so the picker opens
     * only if the bitmap comes back at once. It returns true so the long press is consumed.
     */
    private class LongClick implements View.OnLongClickListener{
        private String mImageUrl;
        public LongClick(String imageUrl) {
            super();
            mImageUrl = imageUrl;
        }
        @Override
        public boolean onLongClick(View v) {
            ImageDownloader downLoadHead = new ImageDownloader(ImageShowActivity.this,
                    ImageDownloader.ImageType.BBS_CONTENT,
                    DensityUtils.getScreenWidth(ImageShowActivity.this),
                    DensityUtils.getScreenWidth(ImageShowActivity.this));
            Bitmap bitmap = downLoadHead.downloadImage(mImageUrl);
            if(bitmap != null){
                mPicker.setImageData(bitmap);
                mPicker.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
            return true;
        }
    }

    //图片点击的监听
    private class ViewTapListener implements PhotoViewAttacher.OnViewTapListener{

        /**
         * Tapping the photo closes the screen.
         */
        @Override
        public void onViewTap(View view, float x, float y) {
            finish();
        }
    }

    /**
     * Clicking the page view outside the photo also closes the screen.
     */
    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * A static class holding only a weak reference, so a pending download does not keep a
     * discarded page view or the activity alive.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener{

        private WeakReference<View> mViewReference;

        public ImageDownloadListener(View view) {
            mViewReference = new WeakReference<View>(view);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            View view = mViewReference.get();
            // If the view has already been collected, the result is dropped.
            if (view != null) {
                PhotoView headView = (PhotoView) view
                        .findViewById(R.id.load_image);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.load_progress);

                headView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailed() {
            View view = mViewReference.get();
            if (view != null) {
                // On failure it shows a toast and hides the progress bar.
                ToastUtils.showToast(view.getContext(),R.string.image_load_failed);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.load_progress);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /*滑动监听*/
    private class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        /**
         * Fires every time a page becomes current, including on revisits, so each visit calls the
         * downloader again.
         */
        @Override
        public void onPageSelected(int position) {
            downloadImage(position);
        }
    }

    /**
     * An adapter over views that were created in advance. instantiateItem adds the stored view and
     * returns it as the page key, and isViewFromObject compares by identity. destroyItem removes
     * the view from the pager but leaves it in the list for reuse.
     */
    private class CustomerViewPagerAdapter extends PagerAdapter{

        private List<View> mViewList;
        public CustomerViewPagerAdapter(List<View> views){
            mViewList = views;
        }

        //取得要滑动的控件的数量
        @Override
        public int getCount() {
            return mViewList.size();
        }

        //判断instantiateItem(ViewGroup container, int position)返回的对象是不是该view
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        //把position对应的控件加入container(即ViewPager),并返回该view对象
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in mViewList, so coming back to the page adds the same view with its
            // image.
            container.removeView(mViewList.get(position));

        }
    }
}
