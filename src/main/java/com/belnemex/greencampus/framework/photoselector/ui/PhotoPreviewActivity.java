/*
 * Shows the given photos in a ViewPager and lets the user uncheck or recheck each one. mSelected
 * is a private copy of the starting selection; the checkbox listener edits it for the current
 * page, and updatePage syncs the "n/total" label and the checkbox whenever the page changes.
 * finish is overridden to build the result, so the cancel button, the back key and any other
 * finish all return RESULT_OK with the photos still checked.
 */
package com.belnemex.greencampus.framework.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览已选图片，可逐张取消选择。
 * 参数：photos 全部图片，selectedPhotos 已选（默认全部），position 起始页。
 * 返回（任何方式关闭）：RESULT_OK，"photos" 为仍选中的图片（按photos中的顺序）。
 */
public class PhotoPreviewActivity extends Activity {
    private List<PhotoModel> mPhotos;
    /**
     * Membership is tested with PhotoModel.equals, so it matches by path rather than by instance.
     */
    private List<PhotoModel> mSelected;
    private ViewPager mPager;
    private TextView mIndexView;
    private CheckBox mCheckBox;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        Intent intent = getIntent();
        mPhotos = (List<PhotoModel>) intent.getSerializableExtra("photos");
        if (mPhotos == null) {
            mPhotos = new ArrayList<PhotoModel>();
        }
        List<PhotoModel> selected = (List<PhotoModel>) intent.getSerializableExtra("selectedPhotos");
        // Copied so toggling never changes the caller's list; with no selectedPhotos extra, every
        // photo starts checked.
        mSelected = new ArrayList<PhotoModel>(selected != null ? selected : mPhotos);

        mIndexView = (TextView) findViewById(R.id.photo_index);
        mCheckBox = (CheckBox) findViewById(R.id.photo_state);
        mPager = (ViewPager) findViewById(R.id.photo_preview_pager);
        // initImageLoader initializes the global ImageLoader if needed before any page calls
        // displayImage.
        mPager.setAdapter(new PreviewAdapter(PhotoSelectorActivity.initImageLoader(this)));
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePage(position);
            }
        });
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photos getCurrentItem is 0 and mPhotos.get(0) would throw, so the click
                // does nothing.
                if (mPhotos.isEmpty()) {
                    return;
                }
                PhotoModel photo = mPhotos.get(mPager.getCurrentItem());
                if (mCheckBox.isChecked()) {
                    // The check keeps a photo from being added twice when it is checked again.
                    if (!mSelected.contains(photo)) {
                        mSelected.add(photo);
                    }
                } else {
                    mSelected.remove(photo);
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int position = intent.getIntExtra("position", 0);
        // An out-of-range position is ignored and the pager stays on page 0.
        if (position >= 0 && position < mPhotos.size()) {
            mPager.setCurrentItem(position, false);
        }
        // Called directly so the label and checkbox are set for the first page, which is shown
        // without any page change.
        updatePage(mPager.getCurrentItem());
    }

    private void updatePage(int position) {
        if (mPhotos.isEmpty()) {
            mIndexView.setText("0/0");
            return;
        }
        // Position is zero-based, so the first of 5 photos shows "1/5".
        mIndexView.setText((position + 1) + "/" + mPhotos.size());
        mCheckBox.setChecked(mSelected.contains(mPhotos.get(position)));
    }

    @Override
    public void finish() {
        // Walks mPhotos rather than mSelected, so the result keeps pager order. With photos A, B,
        // C, unchecking B and checking it again leaves mSelected as [A, C, B], but the result is
        // [A, B, C].
        ArrayList<PhotoModel> result = new ArrayList<PhotoModel>();
        for (PhotoModel photo : mPhotos) {
            if (mSelected.contains(photo)) {
                result.add(photo);
            }
        }
        Intent data = new Intent();
        data.putExtra("photos", result);
        // RESULT_OK is set on every exit, including cancel, so callers always get the current
        // selection.
        setResult(RESULT_OK, data);
        super.finish();
    }

    private class PreviewAdapter extends PagerAdapter {
        private final DisplayImageOptions mOptions;

        PreviewAdapter(DisplayImageOptions options) {
            mOptions = options;
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The local path is turned into a file URI string, the form the loader's displayImage
            // takes here.
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(mPhotos.get(position).getOriginalPath())).toString(), image, mOptions);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView from instantiateItem when the pager drops a page.
            container.removeView((View) object);
        }
    }
}
