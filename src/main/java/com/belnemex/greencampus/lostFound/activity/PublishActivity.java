/*
 * Builds a lost-and-found post from a text body, an item category, a publish type, contact fields
 * and photos, capped at nine, then sends it in two stages. A confirm click runs addThings, which
 * marks every photo not yet Success as Upload. It then either publishes right away, when all
 * photos are already uploaded or there are none, or starts UploadThingsImageRunnable on a worker
 * thread. That worker compresses and uploads each pending photo and posts one message per photo to
 * CustomerHandler on the main thread. handleUploadResult records each server path under the
 * photo's original path and calls addFindLost once every photo has succeeded; AddFindLostRunable
 * then posts the publish result back the same way. mUploading blocks re-entry while work is in
 * flight, and mIsRetry, mUuid and mFailedContent let an unchanged resubmission after a failed
 * publish reuse the same unique id.
 */
package com.belnemex.greencampus.lostFound.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.UploadImageAdatper;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.SelectHeadImageDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.ImagePath.ImagePathData;
import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel.UploadImageState;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoPreviewActivity;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.FileUtils;
import com.belnemex.greencampus.framework.utils.ImageLoader;
import com.belnemex.greencampus.framework.utils.IntentChecker;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SdCardUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.lostFound.dialog.PublishTypePicker;
import com.belnemex.greencampus.lostFound.dialog.ThingsTypePicker;
import com.belnemex.greencampus.lostFound.http.LostFoundHttpClient;
import com.belnemex.greencampus.lostFound.http.impl.LostFoundHttpClientFactory;
import com.belnemex.greencampus.lostFound.http.params.AddingLostParams;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/** 失物招领发布活动界面
 */
public class PublishActivity extends Activity {
    /**
     * 请求处理结果代码
     */
    private final int REQUEST_PHOTO = 0x01; // 相册
    /**
     * Request codes for startActivityForResult; they overlap the EVENT_ values numerically, which
     * does not matter because request codes are only compared in onActivityResult and events only
     * in CustomerHandler.
     */
    private final int REQUEST_CAMERA = 0X02; // 相机
    private final int REQUEST_PREVIEW = 0X03; // 图片预览

    /**
     * Message.what values that the worker threads send to CustomerHandler; arg1 carries the photo
     * index for the two upload events.
     */
    private final int EVENT_ADD_THINGS_OK = 0x01;
    private final int EVENT_ADD_THINGS_ERROR = 0x02;
    private final int EVENT_UPLOAD_IMAGE_OK = 0x03;
    private final int EVENT_UPLOAD_IMAGE_ERROR = 0x04;
    /**
     * Milliseconds between a successful publish and the Timer-driven finish, long enough for the
     * success toast to be seen.
     */
    private final int DEALY_FINISH = 2000;

    /**
     * Enforced in three places: the adapter's max count, the remaining maxCount passed to the
     * photo selector, and the add-cell check in ItemClickListener.
     */
    private final int MAX_IMAGE_NUMBER = 9; // 最大图片数
    /**
     * Only feeds the remaining-characters label: with 30 characters typed the label shows 110, and
     * past 140 it goes negative because nothing here trims the text.
     */
    private final int MAX_TEXT_LENGTH = 140;
    /**
     * Category code sent when the user never opens the item-type picker; it uses the same
     * two-digit form as codes the picker produces.
     */
    private final String UNKOWN_CODE = "01";// 未知编码

    private GridView mImageGrid;
    private ImageView mBack;
    private TextView mConfrim;
    private EditText mThingsEdit; // 发布的内容
    private TextView mWorldLimted;// 界面显示还可以输入的字数
    private RelativeLayout mThingsTypeLayout;
    private TextView mThingsTypeView; // 物品类型
    private PublishTypePicker mPulishPicker; // 发布的选择器
    private EditText mContactNameView;
    private EditText mContactNumberview;
    private RelativeLayout mPublishTypeLayout;
    private TextView mPublishTypeView; // 发布类型
    private UploadImageAdatper mAdatper;

    /**
     * 发布类型
     */
    private int mPublishType;
    /**
     * 保存和上传图片的最外层结构
     */
    private List<PhotoModel> mPhotoList;

    private SelectHeadImageDialog mHeadImageDialog;
    private CustomAlterDialog mChoiceDialog;
    private ThingsTypePicker mThingsPicker;
    // 临时图片的路径
    private String mTempPhotoPath = FilePathManager.getTempDirectory() + "/tempPhoto.jpg";
    // 是否已经上传，如果再次点击上传，就不再进行处理
    private boolean mUploading;
    /**
     * Created during field initialisation on the main thread, so messages sent from the upload and
     * publish threads are handled on the UI thread; the weak reference lets the activity be
     * collected if it goes away while a thread still holds the handler.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);
    // 存储上传成功的图片路径，以原图路径为键
    private HashMap<String, String> mUploadImagePaths;

    // 物品类型的编号，编号生成规则为index+1，不足两个数字在前面补零
    private String mThingTypeCode = UNKOWN_CODE;
    /**
     * 用户发布的内容
     */
    private String mFailedContent;
    /**
     * 标识是否为重试
     */
    private boolean mIsRetry = false;
    /**
     * 请求唯一的标识
     */
    private String mUuid;
    /**
     * Cancelled or failed results are ignored entirely, so the photo list and retry state only
     * change when a picker, the camera or the preview returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // 如果是调用相机拍照时
                handlerTakePhoto();
            } else if (requestCode == REQUEST_PHOTO) {
                // 如果是直接从相册获取
                List<PhotoModel> result = (List<PhotoModel>) data
                        .getExtras().getSerializable("photos");
                // An empty selection leaves both the list and the retry flag untouched.
                if (result.size() > 0) {
                    mPhotoList.addAll(result);
                    mAdatper.refreshData(mPhotoList);
                    // Any change to the photo set clears mIsRetry so that the next publish gets a
                    // fresh unique id instead of reusing the failed one.
                    mIsRetry = false;
                }
            } else if (requestCode == REQUEST_PREVIEW) {
                // 从预览界面返回
                List<PhotoModel> result = (List<PhotoModel>) data.getExtras().getSerializable(
                        "photos");
                // The preview may delete photos; the list is replaced only if the returned set
                // differs. Upload paths of removed photos stay in mUploadImagePaths but are
                // skipped when the request is built, because that loop walks mPhotoList.
                if (!isSame(mPhotoList, result)) {
                    mPhotoList = result;
                    mAdatper.refreshData(mPhotoList);
                    mIsRetry = false;
                }
            }
        }
    }

    /**
     * Treats the lists as sets of equal size using List.contains, so [a,b] and [b,a] match, [a,b]
     * and [a] do not, and a null list on either side counts as different; the outcome depends on
     * PhotoModel equality.
     */
    private boolean isSame(List<PhotoModel> photoModelList, List<PhotoModel> comparedList) {
        boolean isSame = false;
        if (photoModelList != null && comparedList != null
                && photoModelList.size() == comparedList.size()) {
            isSame = true;
            for (PhotoModel photoModel : comparedList) {
                if (!photoModelList.contains(photoModel)) {
                    isSame = false;
                    break;
                }
            }
        }

        return isSame;
    }

    /**
     * Reached from the confirm dialog and from the delayed finish after a successful publish, so
     * the toast and keyboard are cleared on both exits.
     */
    @Override
    public void finish() {
        // 点击返回取消Toast显示
        ToastUtils.cancelToast();
        SoftKeyboardUtils.hideSystemKeyBoard(this, mThingsEdit);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry KEY_PUBLISH_TYPE, and its value must be a valid index
        // into publish_type_list, because initView uses it to pick the label text.
        mPublishType = getIntent().getExtras().getInt(KEY_PUBLISH_TYPE);
        initView();
        initListener();
    }

    /**
     * Back no longer closes the screen directly; it opens the give-up dialog, and only that
     * dialog's confirm button calls finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        // 判断返回键是在什么时候按下
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mChoiceDialog.show();
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    private void initView() {
        setContentView(R.layout.sw_activity_publish);
        mImageGrid = (GridView) findViewById(R.id.Image_list);
        mAdatper = new UploadImageAdatper(this);
        mImageGrid.setAdapter(mAdatper);
        mAdatper.setMaxImageCount(MAX_IMAGE_NUMBER);
        mBack = (ImageView) findViewById(R.id.back_image);
        mConfrim = (TextView) findViewById(R.id.tv_confirm);
        mThingsEdit = (EditText) findViewById(R.id.publish_edit_view);
        mWorldLimted = (TextView) findViewById(R.id.publish_word_limted);
        mThingsTypeLayout = (RelativeLayout) findViewById(R.id.thisgs_type_layout);
        mThingsTypeView = (TextView) findViewById(R.id.tv_type);
        mContactNameView = (EditText) findViewById(R.id.tv_contact_people);
        mContactNumberview = (EditText) findViewById(R.id.tv_contact_number);
        mPublishTypeLayout = (RelativeLayout) findViewById(R.id.publish_type_layout);
        mPublishTypeView = (TextView) findViewById(R.id.tv_publish_type);
        // The photo list and upload-path map are created here, so initView must run before any
        // listener or activity result can touch them.
        mPhotoList = new ArrayList<PhotoModel>();
        mUploadImagePaths = new HashMap<String, String>();
        mHeadImageDialog = new SelectHeadImageDialog(this);
        mChoiceDialog = new CustomAlterDialog(this);
        mChoiceDialog.setMessage(R.string.give_up_edit);
        mThingsPicker = new ThingsTypePicker(PublishActivity.this);
        mPulishPicker = new PublishTypePicker(PublishActivity.this);
      // 初始化发布类型
        String publishType[] = getResources().getStringArray(R.array.publish_type_list);
        // mPublishType doubles as the index into this array and as the type value sent to the
        // server and returned to the caller.
        mPublishTypeView.setText(publishType[mPublishType]);
    }

    private void initListener() {
        // Must run after initView, because every view and dialog wired up here is created there.
        ClickListener clickListener = new ClickListener();
        mBack.setOnClickListener(clickListener);
        mConfrim.setOnClickListener(clickListener);
        mThingsTypeLayout.setOnClickListener(clickListener);
        mPublishTypeLayout.setOnClickListener(clickListener);
        mThingsEdit.addTextChangedListener(new TextWatcher());
        mHeadImageDialog.setOnTakePictureClickListener(new TakePictureListener());
        mHeadImageDialog.setOnLocalPitureClickListener(new LocalPictureListener());
        mImageGrid.setOnItemClickListener(new ItemClickListener());
        mChoiceDialog.setOnConfirmClikListener(new ChoiceListener());
        mThingsPicker.setOnItemSelectListener(new ThingsItemSelectorListener());
        mPulishPicker.setOnItemSelectListener(new PublishItemSelectorListener());
    }

    /*** 从相机拍照 */
    private void takePhoto() {
        // With no SD card only a toast appears; when no app handles the capture intent nothing
        // happens at all.
        if (!SdCardUtils.exist()) {
            Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (IntentChecker.isAvailable(this, takeIntent)) {
                // The camera always writes to the same temp file, which handlerTakePhoto moves to
                // a unique name afterwards so the next shot does not overwrite it.
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
                startActivityForResult(takeIntent, REQUEST_CAMERA);
            }
        }
    }
    /*** 发布失物招领信息 */
    private void addThings() {
        // Repeated confirm taps while an upload or publish is running are dropped here.
        if (!mUploading) {
            if (NetworkUtils.isConnectivityActive(this)) {
                // 隐藏输入法
                SoftKeyboardUtils.hideSystemKeyBoard(this, mThingsEdit);
                // Set before any asynchronous work starts. It is cleared only for empty content,
                // after a finished round with a failed image, or on a failed publish; after a
                // successful publish it stays set until the screen closes.
                mUploading = true;
                // 将重传的状态修改为上传
                for (PhotoModel model : mPhotoList) {
                    // Failed and Wait photos are all reset to Upload, while Success photos keep
                    // their state so they are neither uploaded again nor shown as pending.
                    if (model.getUploadState() != UploadImageState.Success) {
                        model.setUploadState(UploadImageState.Upload);
                    }
                }
                mAdatper.refreshData(mPhotoList);
                // A retry after a failed publish whose images all succeeded, or a post with no
                // photos, skips the upload stage and publishes directly.
                if (uploadAllImageSuccess()) {
                    addFindLost();
                } else {
                    // 上传图片
                    uploadImage();
                }
            } else {
                ToastUtils.showToast(this, R.string.network_is_disconnected);
            }
        }
    }
    private void handlerTakePhoto() {
        // Moving the captured file to a random UUID name gives every shot a distinct original
        // path, which is the key used in mUploadImagePaths.
        PhotoModel photoModel = new PhotoModel();
        // The camera writes to the shared temp file; each shot is moved to its own path.
        String photoPath = FilePathManager.getTempDirectory() + "/" + UUID.randomUUID().toString() + ".jpg";
        FileUtils.renameFile(new File(mTempPhotoPath), new File(photoPath), true);
        photoModel.setOriginalPath(photoPath);
        mPhotoList.add(photoModel);
        mAdatper.refreshData(mPhotoList);
        mIsRetry = false;
    }

    /**
     * 是否所有图片都上传成功
     */
    private boolean uploadAllImageSuccess() {
        // Returns true for an empty list, which is what lets a post without photos go straight to
        // publishing.
        boolean uploadSuccess = true;
        for (PhotoModel model : mPhotoList) {
            if (model.getUploadState() != UploadImageState.Success) {
                uploadSuccess = false;
                break;
            }
        }
        return uploadSuccess;
    }

    /**
     * 判断是否有不成功的图片上传
     */
    private boolean uploadImageFailed() {
        // Reports failure only once no photo is still Wait or Upload and at least one is not
        // Success; with states Success, Failed and Upload it returns false, and when the third
        // photo later reports Success it returns true.
        boolean uploadFailed = false;
        for (PhotoModel model : mPhotoList) {
            // 上传失败之前应该没有还在等待和上传状态
            if (model.getUploadState() == UploadImageState.Wait
                    || model.getUploadState() == UploadImageState.Upload) {
                return uploadFailed;
            }
        }
        // 所有图片都走完上传流程，但上传不一定成功
        if (!uploadAllImageSuccess()) {
            uploadFailed = true;
        }
        return uploadFailed;
    }
    /*** 上传图片 */
    private void uploadImage() {
        // The worker uploads photos one after another and reports each through the handler, so
        // this method returns at once and the remaining flow continues in handleUploadResult.
        ToastUtils.showToast(this, R.string.uploading_image);
        Thread thread = new Thread(new UploadThingsImageRunnable());
        thread.start();
    }
    /*** 发布一条失物招领的信息 */
    private void addFindLost() {
        // This runs on the main thread both from addThings and after the last image upload
        // succeeds, so the text is read at publish time rather than when confirm was pressed.
        String thingsContent = mThingsEdit.getText().toString();
        if (StringUtils.isNullOrEmpty(thingsContent)) {
            ToastUtils.showToast(this, R.string.content_null);
            // 输入内容为空的时候重置可以点击状态
            mUploading = false;
        } else {
            // A new id is made for the first publish and for every non-retry publish; a retry
            // keeps the id of the failed attempt so the server can recognise the duplicate.
            if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }
            // A retry whose text was edited since the failed attempt, for example a typo fixed, is
            // treated as a new post with a new id.
            if (mIsRetry && !thingsContent.equals(mFailedContent)) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }
            Thread thread = new Thread(new AddFindLostRunable(thingsContent));
            thread.start();
            // Remembered so the next retry can compare its text with this attempt.
            mFailedContent = thingsContent;
        }
    }
    // ---------------- classes ----------------

    private static class CustomerHandler extends Handler {

        /**
         * Dispatches on msg.what: upload events pass the photo index in arg1 and an ImagePath in
         * obj, and a publish error passes the server result code in obj, or nothing when no
         * response was parsed.
         */
        private WeakReference<PublishActivity> mActivity;

        public CustomerHandler(PublishActivity activity) {
            mActivity = new WeakReference<PublishActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_ADD_THINGS_OK) {
                    activity.hanlderAddThings();
                    ToastUtils.showToast(activity, R.string.add_topic_success);
                } else if (msg.what == activity.EVENT_UPLOAD_IMAGE_OK) {
                    activity.handleUploadResult(true, (ImagePath) msg.obj, msg.arg1);
                } else if (msg.what == activity.EVENT_ADD_THINGS_ERROR) {
                    activity.hanlderPublishFailed(msg.obj);
                } else if (msg.what == activity.EVENT_UPLOAD_IMAGE_ERROR) {
                    activity.handleUploadResult(false, (ImagePath) msg.obj, msg.arg1);
                }
            }
        }
    }

    /**
     * The selector is limited to the remaining slots; with six photos it gets maxCount 3, and with
     * exactly one slot left it switches to single-selection mode.
     */
    private class LocalPictureListener implements SelectHeadImageDialog.OnLocalPitureListener {

        @Override
        public void onClick() {
            Intent intent = new Intent(PublishActivity.this, PhotoSelectorActivity.class);
            // 设置最大可以选择的图片数量
            int maxCount = MAX_IMAGE_NUMBER - mPhotoList.size();
            intent.putExtra("maxCount", maxCount);
            intent.putExtra("single", (1 == maxCount));
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    private class TakePictureListener implements
            SelectHeadImageDialog.OnTakePictureListener {
        @Override
        public void onClick() {
            // 调用相机进行拍照
            takePhoto();
        }
    }

    private class ClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    mChoiceDialog.show();
                    break;
                case R.id.tv_confirm:
                    // 发布失物招领
                    addThings();
                    break;
                case R.id.thisgs_type_layout:
                    // 选择物品分类
                    mThingsPicker.showAtLocation(mThingsTypeLayout, Gravity.CENTER, 0, 0);
                    break;
                case R.id.publish_type_layout:
                    // Both pickers are anchored to the item-type layout; they are shown centred,
                    // so the anchor only supplies the window token.
                    mPulishPicker.showAtLocation(mThingsTypeLayout, Gravity.CENTER, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }

    private class TextWatcher implements
            android.text.TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 显示还能输入的字数
            mWorldLimted.setText(String.valueOf(MAX_TEXT_LENGTH - s.length()));
        }
    }

    private class ItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps on photos are ignored while uploading, so the list cannot be changed under the
            // worker threads from the grid.
            if (!mUploading) {
                // The last cell is taken as the add button only while fewer than nine photos
                // exist; at the cap every cell, including the last, opens the preview.
                if (position == mAdatper.getCount() - 1 && mPhotoList.size() < MAX_IMAGE_NUMBER) {
                    // 选择添加图片
                    mHeadImageDialog.show();
                } else {
                    // 查看图片
                    ArrayList<PhotoModel> photoModels = new ArrayList<PhotoModel>();
                    photoModels.addAll(mPhotoList);
                    Intent intent = new Intent(PublishActivity.this, PhotoPreviewActivity.class);
                    // The live list goes in as "photos" and a copy as "selectedPhotos"; whatever
                    // comes back under "photos" is compared in onActivityResult.
                    intent.putExtra("photos", (Serializable) mPhotoList);
                    intent.putExtra("selectedPhotos", photoModels);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }
        }
    }

    private class ChoiceListener implements
            CustomAlterDialog.OnConfirmClickListener {
        @Override
        public void Onclick() {
            PublishActivity.this.finish();
        }
    }

    private class ThingsItemSelectorListener implements ThingsTypePicker.OnItemSelectListener {
        @Override
        public void onSelect(int position, String ythingstype) {
            mThingsTypeView.setText(ythingstype);
            // The picker's zero-based position is shifted to one-based before padding, so the
            // first entry becomes code 01, the same as UNKOWN_CODE.
            mThingTypeCode = StringUtils.numberToDigit(position + 1, 2);
        }
    }

    private class PublishItemSelectorListener implements PublishTypePicker.OnItemSelectListener {
        @Override
        public void onSelect(int position, String yPublishtype) {
            mPublishTypeView.setText(yPublishtype);
            // This position is sent as the publish type and also returned to the caller as the
            // result extra after a successful publish.
            mPublishType = position;
        }
    }

    private class UploadThingsImageRunnable implements Runnable {

        @Override
        public void run() {
            // 上传失物图片
            LostFoundHttpClient httpClient = LostFoundHttpClientFactory
                    .buildSynHttpClient(PublishActivity.this);
            // Photos are processed one at a time in list order, and each photo not already Success
            // produces exactly one message, so the handler sees one result per pending photo.
            for (int i = 0; i < mPhotoList.size(); i++) {
                Message msg;
                if (mPhotoList.get(i).getUploadState() != UploadImageState.Success) {
                    // A compressed JPEG copy bounded by 800 by 800 is uploaded instead of the
                    // original file; a null path means compression failed.
                    String imagePath = ImageLoader.generateSmallImage(mPhotoList.get(i)
                            .getOriginalPath(), 800, 800, CompressFormat.JPEG);
                    if (imagePath == null) {
                        // This error carries an ImagePath with no localPath, so the handler has no
                        // compressed file to delete.
                        msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_ERROR, i, 0, new ImagePath());
                        msg.sendToTarget();
                    } else {
                        ImagePathData result = httpClient.uploadLostThingImage(imagePath);
                        // Result code 1 means success; the compressed copy's path is attached so
                        // the handler can move it into the image cache.
                        if (result != null && result.mResultCode == 1) {
                            String localPath = imagePath;
                            result.mData.localPath = localPath;
                            msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_OK, i, 0, result.mData);
                        } else {
                            // On upload failure the compressed copy's path is still sent so the
                            // handler can delete it.
                            ImagePath imagePathData = new ImagePath();
                            imagePathData.localPath = imagePath;
                            msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_ERROR, i, 0,
                                    imagePathData);
                        }
                        msg.sendToTarget();
                    }
                }
            }

        }

    }
    /**
     * 上传成功后更改图片路径
     */
    private void handleUploadResult(boolean isOk, ImagePath uploadImage, int potision) {
        // Runs on the main thread once per uploaded photo; the position comes from arg1 and
        // indexes mPhotoList.
        if (isOk) {
            mPhotoList.get(potision).setUploadState(UploadImageState.Success);
            mAdatper.refreshData(mPhotoList);
            String oldPath = uploadImage.localPath;
            // The compressed file is moved to the cache path derived from the returned image URL,
            // so the uploaded picture can later be found locally without downloading it.
            String newPath = FilePathManager.getLocalImgPath(uploadImage.imageUrl,
                    ImageType.LOST_THING);
            FileUtils.renameFile(new File(oldPath), new File(newPath), true);
            
            // Keyed by the photo's original path, so a re-uploaded photo replaces its own entry.
            mUploadImagePaths.put(mPhotoList.get(potision).getOriginalPath(), uploadImage.imagePath);
            mAdatper.refreshData(mPhotoList);
            // The last photo to succeed triggers the publish step, so publishing begins only after
            // every image has a server path.
            if (uploadAllImageSuccess()) {
                ToastUtils.showToast(this, R.string.uploading_success);
                addFindLost();
            }
        } else {
            // 删除生成的本地压缩图片
            if (uploadImage.localPath != null) {
                // The local path is null only when compression failed, in which case there is no
                // file to remove.
                FileUtils.deleteFile(new File(uploadImage.localPath));
            }
            mPhotoList.get(potision).setUploadState(UploadImageState.Failed);
            mAdatper.refreshData(mPhotoList);
            // The error toast and the reset of mUploading wait until no photo is still pending;
            // the next confirm then resets the Failed photos to Upload and uploads only those.
            if (uploadImageFailed()) {
                // 如果有图片上失败，则停止上传,并提示用户重试
                ToastUtils.showToast(this, R.string.image_upload_failed);
                mUploading = false;
            }
        }
    }

    private class AddFindLostRunable implements Runnable {

        /**
         * Holds the text read on the main thread; the contact fields, codes, retry flag and id are
         * read when run executes.
         */
        private String mContent;

        public AddFindLostRunable(String content) {
            mContent = content;
        }

        @Override
        public void run() {
            LostFoundHttpClient httpClient = LostFoundHttpClientFactory
                    .buildSynHttpClient(PublishActivity.this);
            ArrayList<String> imageList = new ArrayList<String>();
            // Image paths are sent in the order of the photo list; photos removed in the preview
            // are left out.
            for (PhotoModel model : mPhotoList) {
                // A photo that never uploaded successfully has no entry and is simply left out of
                // the request.
                String imagepath = mUploadImagePaths.get(model.getOriginalPath());
                if (imagepath != null) {
                    imageList.add(imagepath);
                }
            }
            AddingLostParams params = new AddingLostParams();
            params.setContent(mContent);
            params.setContactName(mContactNameView.getText().toString());
            params.setCategoryCode(mThingTypeCode);
            params.setContactWay(mContactNumberview.getText().toString());
            params.setType(mPublishType);
            params.setCategoryCode(mThingTypeCode);
            params.setImages(imageList);
            // The retry flag and unique id travel together, so the server receives the same id for
            // an unchanged resubmission.
            params.setRetry(mIsRetry);
            params.setUniqueId(mUuid);
            StringData result = httpClient.addLostFound(params);
            Message msg;
            // A null response sends the error with no code; a non-1 code is sent as a boxed
            // Integer, which hanlderPublishFailed inspects.
            if (result == null) {
                msg = mHandler.obtainMessage(EVENT_ADD_THINGS_ERROR);
            } else if (result.mResultCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ADD_THINGS_ERROR, result.mResultCode);
            } else {
                msg = mHandler.obtainMessage(EVENT_ADD_THINGS_OK);
            }
            msg.sendToTarget();
        }

    }
    /**
     * 处理添加失物招领
     */
    private void hanlderAddThings() {
        // Returns the publish type to the caller and closes the screen after DEALY_FINISH
        // milliseconds, so the success toast stays visible first.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra(KEY_PUBLISH_TYPE, mPublishType);
                setResult(RESULT_OK, intent);
                PublishActivity.this.finish();
            }
        }, DEALY_FINISH);
        // A successful publish ends retry mode, so any later publish from this screen would get a
        // new id.
        mIsRetry = false;
    }

    /**
     * 当添加失败时，处理相关提示
     */
    private void hanlderPublishFailed(Object resultCode) {
        // mIsRetry is set so that the next confirm with unchanged text reuses mUuid; uploaded
        // images keep their Success state and are not sent again.
        mUploading = false;
        mIsRetry = true;
        // Result code 99 gets its own message about forbidden keywords; a missing code and every
        // other code get the generic failure toast.
        if (resultCode == null) {
            ToastUtils.showToast(this, R.string.add_topic_failed);
        } else if ((Integer) resultCode == 99) {
            // 内容包含非法关键字
            ToastUtils.showToast(this, R.string.illegal_keywords);
        } else {
            ToastUtils.showToast(this, R.string.add_topic_failed);
        }
    }
    
    /**
     * IntentExtra：发布类型
     */
    public static final String KEY_PUBLISH_TYPE = "publishType";
}
