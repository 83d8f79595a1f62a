/*
 * Lists the device's images from MediaStore, newest first, in a grid and returns the user's
 * choice. In single mode a tap returns that photo at once, or, with crop set, first opens
 * CropImage and returns the cropped file from onActivityResult. In multi mode taps toggle photos
 * in mSelected up to mMaxCount, and the finish button returns them. Every result goes through
 * finishWithPhotos. The crop output path is kept in the saved instance state so the crop result
 * can still be handled if the activity is recreated while CropImage is in front.
 */
package com.belnemex.greencampus.framework.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.photoselector.crop.CropImage;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册（MediaStore）选择图片。
 * 参数：maxCount 最多可选张数（默认9）；single 单选（点一张即返回）；crop 单选后裁剪，outputX/outputY 为裁剪输出尺寸。
 * 返回：RESULT_OK，"photos" 为 ArrayList&lt;PhotoModel&gt;（裁剪时为裁剪后的图片）。
 */
public class PhotoSelectorActivity extends Activity {
    /**
     * Request code that onActivityResult uses to recognise the CropImage result.
     */
    private static final int REQUEST_CROP = 1;
    private static final int DEFAULT_MAX_COUNT = 9;

    /**
     * Forced to 1 in single mode, whatever maxCount says.
     */
    private int mMaxCount;
    private boolean mSingle;
    private boolean mCrop;
    private int mOutputX;
    private int mOutputY;
    /**
     * Output file for the current crop. startCrop sets it, the saved state restores it, and
     * onActivityResult reads it.
     */
    private String mCropPath;
    private List<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
    /**
     * Kept in tap order, which is the order the finish button returns.
     */
    private ArrayList<PhotoModel> mSelected = new ArrayList<PhotoModel>();
    private PhotoAdapter mAdapter;
    private TextView mFinishView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);
        Intent intent = getIntent();
        mSingle = intent.getBooleanExtra("single", false);
        mMaxCount = mSingle ? 1 : intent.getIntExtra("maxCount", DEFAULT_MAX_COUNT);
        mCrop = intent.getBooleanExtra("crop", false);
        // 0 means no output size was given; startCrop then asks for a square aspect.
        mOutputX = intent.getIntExtra("outputX", 0);
        mOutputY = intent.getIntExtra("outputY", 0);
        // Restored so a crop result that arrives after the activity was recreated still finds its
        // file path.
        if (savedInstanceState != null) {
            mCropPath = savedInstanceState.getString("cropPath");
        }

        mPhotos = queryPhotos();
        mAdapter = new PhotoAdapter(this);
        GridView grid = (GridView) findViewById(R.id.gv_photos_ar);
        grid.setEmptyView(findViewById(R.id.photo_selector_empty));
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by the same mPhotos list, so the grid position indexes it
                // directly.
                onPhotoClick(mPhotos.get(position));
            }
        });

        mFinishView = (TextView) findViewById(R.id.tv_complete);
        // Hidden in single mode because a tap already returns the photo.
        mFinishView.setVisibility(mSingle ? View.GONE : View.VISIBLE);
        mFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPhotos(mSelected);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish without setResult leaves the default RESULT_CANCELED for the caller.
                finish();
            }
        });
        // Sets the first label, such as 0 of 9, and disables the button until something is picked.
        updateFinishView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cropPath", mCropPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop with a known output path returns; a cancelled crop leaves the
        // grid open for another pick.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && mCropPath != null) {
            PhotoModel photo = new PhotoModel();
            photo.setOriginalPath(mCropPath);
            List<PhotoModel> photos = new ArrayList<PhotoModel>();
            photos.add(photo);
            finishWithPhotos(photos);
        }
    }

    /**
     * 相册中的图片，新的在前
     */
    private List<PhotoModel> queryPhotos() {
        List<PhotoModel> photos = new ArrayList<PhotoModel>();
        // Fetches only the file-path column, sorted by DATE_ADDED descending so the newest images
        // come first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list, and the grid then shows its empty view.
        if (cursor == null) {
            return photos;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Rows without a path are skipped, so every model has a non-null path.
                if (path != null) {
                    PhotoModel photo = new PhotoModel();
                    photo.setOriginalPath(path);
                    photos.add(photo);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return photos;
    }

    private void onPhotoClick(PhotoModel photo) {
        if (mSingle) {
            if (mCrop) {
                startCrop(photo);
            } else {
                List<PhotoModel> photos = new ArrayList<PhotoModel>();
                photos.add(photo);
                finishWithPhotos(photos);
            }
            return;
        }
        // A tap on a selected photo removes it. At the limit, a new tap only shows the toast and
        // changes nothing: with maxCount 9 and 9 picked, a tenth tap is refused, but tapping a
        // picked one still frees a slot.
        if (mSelected.contains(photo)) {
            mSelected.remove(photo);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, getString(R.string.tip_max_pic_num, mMaxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(photo);
        }
        // Redraws the grid so the checkboxes reflect the new selection.
        mAdapter.notifyDataSetChanged();
        updateFinishView();
    }

    private void updateFinishView() {
        mFinishView.setText(getString(R.string.confirm_pic_num, mSelected.size(), mMaxCount));
        // Disabled while the selection is empty, so the finish button never returns an empty list.
        mFinishView.setEnabled(!mSelected.isEmpty());
    }

    private void startCrop(PhotoModel photo) {
        // Falls back to the internal cache directory when external storage is unavailable.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The current time in the file name gives each crop its own output file.
        mCropPath = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg").getPath();
        Intent intent = new Intent(this, CropImage.class);
        intent.setDataAndType(Uri.fromFile(new File(photo.getOriginalPath())), "image/*");
        // 宽高比与输出尺寸一致，未给输出尺寸时为正方形
        intent.putExtra("aspectX", mOutputX > 0 && mOutputY > 0 ? mOutputX : 1);
        // With outputX 200 and outputY 100 the aspect is 200:100; if either is 0 or less, both
        // aspects are 1.
        intent.putExtra("aspectY", mOutputX > 0 && mOutputY > 0 ? mOutputY : 1);
        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        // CropImage writes to mCropPath, and onActivityResult builds the returned model from that
        // same path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCropPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void finishWithPhotos(List<PhotoModel> photos) {
        Intent data = new Intent();
        // Copied into an ArrayList because putExtra needs a Serializable, and the parameter may be
        // any List; a selection changed later does not alter the sent extra.
        data.putExtra("photos", new ArrayList<PhotoModel>(photos));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 图片缩略图用Universal-Image-Loader异步加载；应用未初始化时在此按默认配置初始化
     */
    static DisplayImageOptions initImageLoader(Context context) {
        // Initializes the global loader only once, with the application context so it does not
        // keep this activity alive.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // Options cache decoded images in memory and apply EXIF orientation. RGB_565 uses 2 bytes
        // per pixel instead of the 4 of ARGB_8888.
        return new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private class PhotoAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final DisplayImageOptions mOptions;

        PhotoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mOptions = initImageLoader(context);
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public PhotoModel getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions because the list never changes while the grid is shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when the grid has none to give.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_photo_selector, parent, false);
            }
            PhotoModel photo = getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_photo_lpsi);
            // Checkboxes are hidden in single mode, where a tap returns at once.
            check.setVisibility(mSingle ? View.GONE : View.VISIBLE);
            // Set on every bind because a recycled row still carries the checked state of its
            // previous photo.
            check.setChecked(mSelected.contains(photo));
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(photo.getOriginalPath())).toString(), image, mOptions);
            return convertView;
        }
    }
}
