/*
 * Lets the user write a board post of up to 140 characters with up to nine pictures, then sends
 * it. Pictures come from the camera, a photo picker or a preview screen through onActivityResult
 * and are kept in mPhotoList, which the grid adapter redraws. Confirm marks unsent pictures for
 * upload, and a worker thread shrinks and uploads them one by one, posting one message per picture
 * to the handler. Once every picture has uploaded, a second thread sends the text, the anonymity
 * flag, the server image paths and a UUID. mIsUploading blocks new taps meanwhile, and mIsRetry
 * with mUuid lets a failed post be resent under the same id.
 */
package com.belnemex.greencampus.campusBBS.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.UploadImageAdatper;
import com.belnemex.greencampus.framework.dialog.SmilePicker;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.AddingTopicParams;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.SelectHeadImageDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel.UploadImageState;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoPreviewActivity;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.FileUtils;
import com.belnemex.greencampus.framework.utils.ImageLoader;
import com.belnemex.greencampus.framework.utils.IntentChecker;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SdCardUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/** 发布话题界面 */
@SuppressWarnings("unchecked")
public class PublishTopicActivity extends Activity {
    private UploadImageAdatper mAdatper; // 九宫格适配器
    private List<PhotoModel> mPhotoList; // 图片列表
    /**
     * Keyed by the photo's original path, holding the server path of each image that uploaded.
     */
    private HashMap<String, String> mUploadImagePaths; // 已经上传成功的图片路径
    private SelectHeadImageDialog mHeadImageDialog;
    private SmilePicker mPicker; // 表情工具
    private TextView mAnonymousView; // 匿名
    private TextView mConfrim; // 完成
    private TextView mWorldLimted; // 剩余字数
    private ImageView mBack;
    private ImageView mExpression; // 表情
    private EditText mTopicEdit; // 话题
    private GridView mImageGrid; // 九宫格图片
    private CustomAlterDialog mChoiceDialog;

    /**
     * Set each time a post is sent; after a failure it is compared with the current text to decide
     * whether a resend keeps the old UUID.
     */
    private String mFailedContent; // 发送失败的内容
    /**
     * Sent as the post's unique id; kept across a retry of unchanged text and replaced otherwise.
     */
    private String mUuid; //当前发布话题的UUID
    private String mTempPhotoPath;
    private boolean mAnonymous; //是否匿名
    private boolean mIsUploading; //是否正在上传图片
    /**
     * Set true only when a post fails; any change to the photo set clears it, so the next send
     * gets a fresh UUID.
     */
    private boolean mIsRetry = false; //是否需要重试

    private final int REQUEST_PHOTO = 1; //照片选择器请求码
    private final int REQUEST_CAMERA = 2; //相机请求码
    private final int REQUEST_PREVIEW = 3; //图片预览请求码
    private final int EVENT_ADD_TOPIC_OK = 1; //发布话题成功
    private final int EVENT_ADD_TOPIC_ERROR = 2; //发布话题失败
    private final int EVENT_UPLOAD_IMAGE_OK = 3; //发布图片成功
    private final int EVENT_UPLOAD_IMAGE_ERROR = 4; //发布图片失败
    private final int DEALY_FINISH = 2000; //预览时间，2秒

    private final int MAX_IMAGE_NUMBER = 9; //最大照片数量
    private final int MAX_TEXT_LENGTH = 140; //最大文本长度

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even when the message comes from an upload or post thread.
     */
    private CustomerHandler mHandler = new CustomerHandler(this); //Handler

    public PublishTopicActivity() {
        // Initial camera temp path; each capture replaces it with a new file in takePhoto.
        mTempPhotoPath = FilePathManager.getTempDirectory() + "/tempPhoto.jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored and leave the photo list as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                handlerTakePhoto();
            } else if (requestCode == REQUEST_PHOTO) {
                // Picked photos are appended; LocalPictureListener already limited the picker to
                // the slots left, so the total stays within nine.
                List<PhotoModel> resultData = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (resultData.size() > 0) {
                    mPhotoList.addAll(resultData);
                    mAdatper.refreshData(mPhotoList);
                    // The photo set changed, so a later send must not count as a retry of the
                    // failed post.
                    mIsRetry = false;
                }
            } else if (requestCode == REQUEST_PREVIEW) {
                List<PhotoModel> resultData = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                // The preview returns its whole list, possibly with photos removed; the list is
                // replaced only when its contents differ.
                if (!isSame(mPhotoList, resultData)) {
                    mPhotoList = resultData;
                    mAdatper.refreshData(mPhotoList);
                    mIsRetry = false;
                }
            }
        }
    }

    /**
     * True only when both lists exist, have the same size and every photo of comparedList is
     * contained in photoModelList by equals; order is ignored, so [a, b] and [b, a] count as the
     * same.
     */
    private boolean isSame(List<PhotoModel> photoModelList, List<PhotoModel> comparedList) {
        boolean isContain = false;
        if (photoModelList != null && comparedList != null) {
            if (photoModelList.size() == comparedList.size()) {
                isContain = true;
                for (PhotoModel model : comparedList) {
                    if (!photoModelList.contains(model)) {
                        isContain = false;
                        break;
                    }
                }
            }
        }
        return isContain;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back opens the discard dialog instead of closing; only its confirm button, through
        // ChoiceListener, finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            mChoiceDialog.show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        // Both ways out, the discard dialog and the timer after a successful post, pass through
        // here, so the pending toast and the keyboard are always dismissed.
        ToastUtils.cancelToast();
        SoftKeyboardUtils.hideSystemKeyBoard(this, mTopicEdit);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path if the activity was recreated while the camera was open,
        // so handlerTakePhoto adds the file the camera actually wrote.
        if (savedInstanceState != null && savedInstanceState.getString("tempPhotoPath") != null) {
            mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
        }
        initView();
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempPhotoPath", mTempPhotoPath);
    }

    private void initView() {
        setContentView(R.layout.tb_activity_publish_topic);

        mImageGrid = (GridView) findViewById(R.id.Image_list);
        mAdatper = new UploadImageAdatper(this);
        mImageGrid.setAdapter(mAdatper);
        mAdatper.setMaxImageCount(MAX_IMAGE_NUMBER);

        mBack = (ImageView) findViewById(R.id.back_image);
        mConfrim = (TextView) findViewById(R.id.confrim_btn);
        mAnonymousView = (TextView) findViewById(R.id.anonymous_view);
        mExpression = (ImageView) findViewById(R.id.emoji_image);
        mTopicEdit = (EditText) findViewById(R.id.publish_edit_view);
        mWorldLimted = (TextView) findViewById(R.id.publish_word_limted);

        mPhotoList = new ArrayList<PhotoModel>();
        mUploadImagePaths = new HashMap<String, String>();

        mHeadImageDialog = new SelectHeadImageDialog(this);
        mPicker = new SmilePicker(this, mTopicEdit);
        // The emoji picker uses the same 140 limit as the remaining-characters counter.
        mPicker.setMaxLenth(MAX_TEXT_LENGTH);

        mChoiceDialog = new CustomAlterDialog(this);
        mChoiceDialog.setMessage(R.string.give_up_edit);
    }

    private void initListener() {
        ClickListener l = new ClickListener();
        mBack.setOnClickListener(l);
        mConfrim.setOnClickListener(l);
        mAnonymousView.setOnClickListener(l);
        mExpression.setOnClickListener(l);

        mChoiceDialog.setOnConfirmClikListener(new ChoiceListener());
        mTopicEdit.addTextChangedListener(new TextWatcher());
        mHeadImageDialog.setOnTakePictureClickListener(new TakePictureListener());
        mHeadImageDialog.setOnLocalPitureClickListener(new LocalPictureListener());
        mImageGrid.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * The camera result intent is not read; the new photo points at mTempPhotoPath, where
     * takePhoto asked the camera to write.
     */
    private void handlerTakePhoto() {
        PhotoModel photoModel = new PhotoModel();
        photoModel.setOriginalPath(mTempPhotoPath);
        mPhotoList.add(photoModel);
        mAdatper.refreshData(mPhotoList);
        mIsRetry = false;
    }

    /**
     * Keeps the view's selected state and mAnonymous in step; the flag is read when the post is
     * sent.
     */
    private void swichAnonymous() {
        if (!mAnonymous) {
            mAnonymousView.setSelected(true);
            mAnonymous = true;
        } else {
            mAnonymousView.setSelected(false);
            mAnonymous = false;
        }
    }

    private void takePhoto() {
        // Without external storage the camera cannot write its file, so only a toast is shown.
        if (!SdCardUtils.exist()) {
            Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles the capture intent, nothing happens and the temp path stays
        // unchanged.
        if (IntentChecker.isAvailable(this, intent)) {
            mTempPhotoPath = FilePathManager.getTempDirectory() + "/tempPhoto_" + UUID.randomUUID().toString() + ".jpg";
            File tempFile = new File(mTempPhotoPath);
            // The camera writes to a new temp path for each capture. handlerTakePhoto then adds a
            // photo pointing at that file, since no result data is read.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Needs a live connection; otherwise only a toast is shown and the state stays as it was.
     */
    private void addTopic() {
        SoftKeyboardUtils.hideSystemKeyBoard(this, mTopicEdit);
        if (NetworkUtils.isConnectivityActive(this)) {
            mIsUploading = true;
            // Photos that failed before are set back to Upload so they are sent again; photos
            // already uploaded are skipped.
            for (PhotoModel photoModel : mPhotoList) {
                if (photoModel.getUploadState() != UploadImageState.Success) {
                    photoModel.setUploadState(UploadImageState.Upload);
                }
            }
            mAdatper.refreshData(mPhotoList);
            // With no pictures, or all of them already uploaded, the post is sent at once.
            if (uploadAllImageSuccess()) {
                addTopicContent();
            } else {
                uploadImage();
            }
        } else {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        }
    }

    /**
     * True for an empty list, which lets a text-only post skip the upload step.
     */
    private boolean uploadAllImageSuccess() {
        boolean status = true;
        for (PhotoModel photoModel : mPhotoList) {
            if (photoModel.getUploadState() != UploadImageState.Success) {
                status = false;
                break;
            }
        }
        return status;
    }

    /**
     * False while any photo is still Wait or Upload, meaning the batch is unfinished; once all
     * have settled, true if any is not Success. Example: [Success, Failed, Upload] gives false,
     * [Success, Failed] gives true.
     */
    private boolean uploadImageFailed() {
        boolean status = false;
        for (PhotoModel photoModel : mPhotoList) {
            if ((photoModel.getUploadState() == UploadImageState.Wait)
                    || (photoModel.getUploadState() == UploadImageState.Upload)) {
                return status;
            }
        }
        if(!uploadAllImageSuccess()){
            status = true;
        }
        return status;
    }

    /**
     * One thread uploads every pending photo in turn; results arrive as handler messages that call
     * handleUploadResult.
     */
    private void uploadImage() {
        ToastUtils.showToast(this, R.string.uploading_image);
        Thread thread = new Thread(new UploadTopicImageRunnable());
        thread.start();
    }

    private void addTopicContent() {
        String topicContent = mTopicEdit.getText().toString();
        // Refused only when the text is empty and the adapter has at most one item; clearing
        // mIsUploading lets confirm work again.
        if (StringUtils.isNullOrEmpty(topicContent) && mAdatper.getCount() <= 1) {
            ToastUtils.showToast(this, R.string.content_null);
            mIsUploading = false;
        } else {
            // A first send, or any send that is not a retry, gets a new UUID.
            if (StringUtils.isNullOrEmpty(mUuid) || (!mIsRetry)) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }
            // A retry whose text changed is treated as a new post. Example: "hi" fails, then
            // sending "hi" keeps the UUID with retry true, while sending "hello" gets a new UUID
            // with retry false.
            if (mIsRetry && !topicContent.equals(mFailedContent)) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }
            Thread thread = new Thread(new AddTopicRunable(topicContent));
            thread.start();
            // Stored before the outcome is known; it only matters after a failure sets mIsRetry.
            mFailedContent = topicContent;
        }
    }

    /**
     * Re-enables confirm and marks the next send as a retry. Result code 99 shows the
     * illegal-keywords toast; a null response or any other code shows the generic failure toast.
     */
    private void handlelAddTopicFailed(Object data) {
        mIsUploading = false;
        mIsRetry = true;
        if (data != null && (Integer) data == 99) {
            ToastUtils.showToast(this, R.string.illegal_keywords);

        } else {
            ToastUtils.showToast(this, R.string.add_topic_failed);
        }
    }

    /**
     * Runs on the main thread; potision is the index the upload thread sent in arg1, so it names
     * the same photo in mPhotoList.
     */
    private void handleUploadResult(boolean successful, ImagePath uploadImage, int potision) {
        if (successful) {
            mPhotoList.get(potision).setUploadState(UploadImageState.Success);
            mAdatper.refreshData(mPhotoList);
            String oldPath = uploadImage.localPath;
            // The shrunk temp file is moved to the local path FilePathManager gives for the
            // returned image URL as board content.
            String newPath = FilePathManager.getLocalImgPath(uploadImage.imageUrl, ImageDownloader.ImageType.BBS_CONTENT);
            FileUtils.renameFile(new File(oldPath), new File(newPath), true);
            // The server path is stored under the photo's path. AddTopicRunable later reads these
            // in photo-list order.
            mUploadImagePaths.put(mPhotoList.get(potision).getOriginalPath(), uploadImage.imagePath);
            mAdatper.refreshData(mPhotoList);
            // Checked after each result: when all succeeded the post is sent, and when every photo
            // has settled with some failed, uploading stops so confirm can retry.
            if (uploadAllImageSuccess()) {
                ToastUtils.showToast(this, R.string.uploading_success);
                addTopicContent();
            } else if (uploadImageFailed()) {
                ToastUtils.showToast(this, R.string.image_upload_failed);
                mIsUploading = false;
            }
        } else {
            // The shrunk temp file is deleted when one was made; a failed shrink sends an
            // ImagePath with no local path.
            if(uploadImage.localPath != null){
                FileUtils.deleteFile(new File(uploadImage.localPath));
            }
            mPhotoList.get(potision).setUploadState(UploadImageState.Failed);
            mAdatper.refreshData(mPhotoList);
            // The post is not sent until a later confirm re-uploads the failed photos.
            if (uploadImageFailed()) {
                ToastUtils.showToast(this, R.string.image_upload_failed);
                mIsUploading = false;
            }
        }
    }

    //-----------------------------以下为内部类------------------------

    private class AddTopicRunable implements Runnable {
        private String mContent;

        public AddTopicRunable(String content) {
            mContent = content;
        }

        @Override
        public void run() {
            // A synchronous client is used because this runs on its own thread, not the main
            // thread.
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(PublishTopicActivity.this);
            ArrayList<String> uploadImages = new ArrayList<String>();
            // Uploaded paths go out in grid order; photos removed in the preview are left out.
            for (PhotoModel model : mPhotoList) {
                String path = mUploadImagePaths.get(model.getOriginalPath());
                if (path != null) {
                    uploadImages.add(path);
                }
            }
            AddingTopicParams params = new AddingTopicParams();
            params.setContent(mContent);
            params.setAnonym(mAnonymous);
            params.setSortRule(uploadImages);
            // The retry flag and UUID are read at send time, after addTopicContent set them.
            params.setRetry(mIsRetry);
            params.setUniqueId(mUuid);
            JsonData.StringData data = client.addTopic(params);
            Message msg;
            // A null response carries no result code, so the failure handler shows the generic
            // toast; a non-1 code is passed along so code 99 can be recognised.
            if (data == null) {
                msg = mHandler.obtainMessage(EVENT_ADD_TOPIC_ERROR);
            } else if (data.mResultCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ADD_TOPIC_ERROR, data.mResultCode);
            } else {
                msg = mHandler.obtainMessage(EVENT_ADD_TOPIC_OK);
            }
            msg.sendToTarget();
        }
    }

    /**
     * Static and holding the activity only weakly, so a message that arrives after the activity
     * has been collected is dropped.
     */
    private static class CustomerHandler extends Handler {
        private WeakReference<PublishTopicActivity> mActivity;

        public CustomerHandler(PublishTopicActivity activity) {
            mActivity = new WeakReference<PublishTopicActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishTopicActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_ADD_TOPIC_OK) {
                    activity.hanlderAddTopic();
                    ToastUtils.showToast(activity, R.string.add_topic_success);
                } else if (msg.what == activity.EVENT_UPLOAD_IMAGE_OK) {
                    // arg1 carries the photo's index and obj the ImagePath built by the upload
                    // thread.
                    activity.handleUploadResult(true, (ImagePath) msg.obj, msg.arg1);
                } else if (msg.what == activity.EVENT_ADD_TOPIC_ERROR) {
                    activity.handlelAddTopicFailed(msg.obj);
                } else if (msg.what == activity.EVENT_UPLOAD_IMAGE_ERROR) {
                    activity.handleUploadResult(false, (ImagePath) msg.obj, msg.arg1);
                }
            }
        }
    }

    //发表话题成功，让用户预览2S就关闭界面
    public void hanlderAddTopic() {
        // Waits 2000 ms before returning RESULT_OK and closing, so the user sees the success toast
        // first.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PublishTopicActivity.this.setResult(Activity.RESULT_OK);
                PublishTopicActivity.this.finish();
            }
        }, DEALY_FINISH);
        // After a success no later send is a retry.
        mIsRetry = false;
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.anonymous_view: {
                    swichAnonymous();
                }
                    break;
                case R.id.back_image: {
                    mChoiceDialog.show();
                }
                    break;
                case R.id.confrim_btn: {
                    // Taps are ignored while pictures upload or the post is being sent, so two
                    // sends cannot overlap.
                    if (!mIsUploading) {
                        addTopic();
                    }
                }
                    break;
                case R.id.emoji_image: {
                    mPicker.showAtLocation(mTopicEdit, Gravity.BOTTOM, 0, 0);
                    // The keyboard is hidden so the emoji picker is not covered by it.
                    SoftKeyboardUtils.hideSystemKeyBoard(PublishTopicActivity.this, mTopicEdit);
                }
                    break;
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!mIsUploading) {
                // The last grid cell opens the source dialog while fewer than nine photos exist;
                // any other cell opens the preview. Example: with 3 photos the count is 4 and
                // position 3 opens the dialog.
                if ((position == (mAdatper.getCount() - 1)) && (mPhotoList.size() < MAX_IMAGE_NUMBER)) {
                    mHeadImageDialog.show();
                } else {
                    ArrayList<PhotoModel> photoModels = new ArrayList<PhotoModel>();
                    photoModels.addAll(mPhotoList);
                    Intent intent = new Intent(PublishTopicActivity.this, PhotoPreviewActivity.class);
                    // The preview gets the full list and a copy as its selection; its returned
                    // list comes back through REQUEST_PREVIEW.
                    intent.putExtra("photos", (Serializable) mPhotoList);
                    intent.putExtra("selectedPhotos", photoModels);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }
        }
    }

    //上传图片的任务
    private class UploadTopicImageRunnable implements Runnable {

        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(PublishTopicActivity.this);
            // Walks the list by index and sends the index as arg1, so each result updates the
            // matching photo.
            for (int i = 0; i < mPhotoList.size(); i++) {
                if (mPhotoList.get(i).getUploadState() != UploadImageState.Success) {
                    // Each image is shrunk to at most the screen size as a JPEG temp file before
                    // upload; null means shrinking failed and reports a failure with no temp file
                    // to remove.
                    String smallImagePath = ImageLoader.generateSmallImage(mPhotoList.get(i).getOriginalPath(), DensityUtils.getScreenWidth(PublishTopicActivity.this),
                            DensityUtils.getScreenHeight(PublishTopicActivity.this), Bitmap.CompressFormat.JPEG);
                    if (smallImagePath == null) {
                        Message msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_ERROR, i, 0, new ImagePath());
                        msg.sendToTarget();
                    } else {
                        ImagePath.ImagePathData response = client.uploadTopicImage(smallImagePath);
                        Message msg;
                        //这里检查图片是否上传成功，如果成功，和本地临时图片进行处理。
                        //如果不成功，那么也要去保存路径，这样方便在删除本地临时图片。
                        if (response != null && response.mResultCode == 1) {
                            ImagePath imagePath = response.mData;
                            imagePath.localPath = smallImagePath;
                            msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_OK, i, 0, response.mData);
                        } else {
                            ImagePath imagePath = new ImagePath();
                            imagePath.localPath = smallImagePath;
                            msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_ERROR, i, 0, imagePath);
                        }
                        msg.sendToTarget();
                    }
                }
            }
        }
    }

    private class TextWatcher implements android.text.TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows how many characters remain. Example: 25 typed characters display 115.
            mWorldLimted.setText(String.valueOf(MAX_TEXT_LENGTH - editable.length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class TakePictureListener implements SelectHeadImageDialog.OnTakePictureListener {
        @Override
        public void onClick() {
            takePhoto();
        }
    }

    private class LocalPictureListener implements SelectHeadImageDialog.OnLocalPitureListener {
        @Override
        public void onClick() {
            Intent intent = new Intent(PublishTopicActivity.this, PhotoSelectorActivity.class);
            // The picker may add only the slots left. Example: with 8 photos maxCount is 1 and
            // single mode is on.
            int selectSize = MAX_IMAGE_NUMBER - mPhotoList.size();
            intent.putExtra("maxCount", selectSize);
            intent.putExtra("single", selectSize == 1);
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    private class ChoiceListener implements CustomAlterDialog.OnConfirmClickListener {

        @Override
        public void Onclick() {
            // Closing from the discard dialog sets no result, unlike a successful post.
            finish();
        }

    }
}
