/*
 * Edits an existing lost-and-found post: the post arrives as JSON in the launching intent, fills
 * the form and photo grid, and the user can change the text, contacts, category and type and add,
 * preview or remove photos. On confirm, every photo not yet on the server is compressed and
 * uploaded on a worker thread, and once all photos are marked Success the modification request is
 * sent on another worker thread. Both workers report back only through CustomerHandler messages,
 * so photo states, mUploading, mIsRetry and mUuid change on the main thread. mUploading blocks a
 * second submission and grid taps while work is in flight, and mIsRetry with mUuid lets a
 * resubmission of unchanged content reuse the same unique id.
 */
package com.belnemex.greencampus.lostFound.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.UploadImageAdatper;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.SelectHeadImageDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoPreviewActivity;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.FileUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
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
import com.belnemex.greencampus.lostFound.http.data.LostFound;
import com.belnemex.greencampus.lostFound.http.impl.LostFoundHttpClientFactory;
import com.belnemex.greencampus.lostFound.http.params.ModifyingLostParams;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LostFoundEditorActvity extends Activity {
    /**
     * Intent extra key whose value must be a LostFound serialized as JSON; initData reads it
     * unconditionally, so the launching intent must always carry it.
     */
    public static final String KEY_FOUND_LOST_DATA = "foundlostData";

    /**
     * Request codes that tell the camera, the photo picker and the preview apart in
     * onActivityResult.
     */
    private final int REQUEST_PHOTO = 1;
    private final int REQUEST_CAMERA = 2;
    private final int REQUEST_PREVIEW = 3;

    /**
     * Message what values that the worker runnables post and CustomerHandler.handleMessage
     * dispatches on.
     */
    private final int EVENT_ADD_THINGS_OK = 1;
    private final int EVENT_ADD_THINGS_ERROR = 2;
    private final int EVENT_UPLOAD_IMAGE_OK = 3;
    private final int EVENT_UPLOAD_IMAGE_ERROR = 4;
    /**
     * Milliseconds between the success toast and the result being set and the activity finishing.
     */
    private final int DEALY_FINISH = 2000;
    /**
     * Caps the photo list: the adapter is given this cap, the picker is asked for 9 minus the
     * current count, and the add tile only opens the source dialog while fewer than 9 photos
     * exist.
     */
    private final int MAX_IMAGE_NUMBER = 9;
    /**
     * Used only for the remaining-characters counter, so 150 typed characters show -10; this class
     * never truncates the text.
     */
    private final int MAX_TEXT_LENGTH = 140;
    /**
     * Category code used until initData replaces it with the post's own code.
     */
    private final String UNKOWN_CODE = "01";

    private ImageView mBack;
    private TextView mConfirmTV;
    private TextView mWorldLimted;
    private GridView mImageGrid;
    private EditText mThingsEdit;
    private EditText mContactNameView;
    private EditText mContactNumberView;
    private TextView mThingsTypeView;
    private RelativeLayout mThingsTypeLayout;
    private SelectHeadImageDialog mHeadImageDialog;
    private List<PhotoModel> mPhotoList;
    private UploadImageAdatper mAdatper;
    private CustomAlterDialog mChoiceDialog;
    private ThingsTypePicker mThingsPicker;
    /**
     * Fixed camera output file that each capture overwrites, which is why handlerTakePhoto moves
     * it to a unique name straight away.
     */
    private String mTempPhotoPath;
    /**
     * Maps a photo's original local path to its server image path; filled from the post's existing
     * images and from each successful upload, and read when the request is built.
     */
    private HashMap<String, String> mUploadImagePaths;
    /**
     * Set when a submission starts and cleared on publish failure or final image failure; never
     * cleared on success because the activity then finishes.
     */
    private boolean mUploading;

    private TextView mPublishTypeView;
    private RelativeLayout mPublishTypeLayout;
    private PublishTypePicker mPulishPicker;
    /**
     * Index into the publish_type_list array, sent as the post type and returned to the caller on
     * success.
     */
    private int mPublishType;

    private String mThingTypeCode;
    /**
     * Unique id sent with each modification request; reused only when a failed submission is
     * retried with identical content.
     */
    private String mUuid;
    /**
     * True after a publish failure; cleared when the photo set changes, the content changes or a
     * publish succeeds.
     */
    private boolean mIsRetry = false;
    /**
     * Content of the most recent submission, compared against the next one to decide whether it
     * counts as a retry.
     */
    private String mFailedContent;
    /**
     * Created with the activity on the main thread, so worker messages are handled on the main
     * thread.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);
    private LostFound mLostFound;

    public LostFoundEditorActvity() {
        // The temp directory is resolved once per instance, so every capture in this activity
        // reuses the same file.
        mTempPhotoPath = FilePathManager.getTempDirectory() + "/tempPhoto.jpg";
        mThingTypeCode = UNKOWN_CODE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so a discarded capture leaves any earlier temp file
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                handlerTakePhoto();
            } else if (requestCode == REQUEST_PHOTO) {
                // The picker returns only the newly chosen photos under "photos", so they are
                // appended rather than replacing the list.
                List<PhotoModel> resultData = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (resultData.size() > 0) {
                    // A changed photo set is a new submission, so the next submit generates a
                    // fresh uuid.
                    mIsRetry = false;
                    mPhotoList.addAll(resultData);
                    mAdatper.refreshData(mPhotoList);
                }
            } else if (requestCode == REQUEST_PREVIEW) {
                // The preview returns the whole remaining list, so it replaces mPhotoList instead
                // of being appended.
                List<PhotoModel> resultData = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (!isSame(mPhotoList, resultData)) {
                    mPhotoList = resultData;
                    mAdatper.refreshData(mPhotoList);
                    mIsRetry = false;
                }
            }

        }
    }

    /**
     * Order-insensitive comparison: equal sizes and every returned model contained in the current
     * list, using PhotoModel.equals; a null on either side gives false, so the returned list
     * replaces the current one. Duplicates are not counted, so [a, b] and [a, a] compare as the
     * same.
     */
    private boolean isSame(List<PhotoModel> photoModelList, List<PhotoModel> comparedList) {
        boolean result = false;
        if (photoModelList != null && comparedList != null && photoModelList.size() == comparedList.size()) {
            result = true;
            for (PhotoModel photoModel : comparedList) {
                if (!photoModelList.contains(photoModel)) {
                    result = false;
                }

            }
        }

        return result;
    }

    @Override
    public void finish() {
        // Cancels any pending toast and hides the keyboard before closing, on every exit path
        // including the delayed finish after a successful publish.
        ToastUtils.cancelToast();
        SoftKeyboardUtils.hideSystemKeyBoard(this, mThingsEdit);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData writes into views and the adapter that initView creates, and
        // initListener attaches listeners only after the initial text is set, so the watcher does
        // not fire for it.
        initView();
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is intercepted to ask for confirmation; only the dialog's confirm button, through
        // ChoiceListener, actually finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mChoiceDialog.show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initView() {
        setContentView(R.layout.sw_activity_publish);
        mImageGrid = (GridView) findViewById(R.id.Image_list);
        mAdatper = new UploadImageAdatper(this);
        mImageGrid.setAdapter(mAdatper);
        mAdatper.setMaxImageCount(MAX_IMAGE_NUMBER);
        mBack = (ImageView) findViewById(R.id.back_image);
        mConfirmTV = (TextView) findViewById(R.id.tv_confirm);
        mThingsEdit = (EditText) findViewById(R.id.publish_edit_view);
        mWorldLimted = (TextView) findViewById(R.id.publish_word_limted);
        mThingsTypeLayout = (RelativeLayout) findViewById(R.id.thisgs_type_layout);
        mThingsTypeView = (TextView) findViewById(R.id.tv_type);
        mContactNameView = (EditText) findViewById(R.id.tv_contact_people);
        mContactNumberView = (EditText) findViewById(R.id.tv_contact_number);
        mPublishTypeLayout = (RelativeLayout) findViewById(R.id.publish_type_layout);
        mPublishTypeView = (TextView) findViewById(R.id.tv_publish_type);

        mPhotoList = new ArrayList<PhotoModel>();
        mUploadImagePaths = new HashMap<String, String>();
        mHeadImageDialog = new SelectHeadImageDialog(this);
        mChoiceDialog = new CustomAlterDialog(this);
        mChoiceDialog.setMessage(R.string.give_up_edit);
        mThingsPicker = new ThingsTypePicker(this);
        mPulishPicker = new PublishTypePicker(this);
    }

    private void initData() {
        // An index outside the publish type array throws inside the try block and falls back to
        // type 0 with the lost_things label.
        String lostFoundData = getIntent().getExtras().getString(KEY_FOUND_LOST_DATA);
        mLostFound = GsonUtils.parseJson(lostFoundData, LostFound.class);
        String[] publishType = getResources().getStringArray(R.array.publish_type_list);
        try {
            mPublishType = mLostFound.lostType;
            mPublishTypeView.setText(publishType[mPublishType]);
        } catch (Exception e) {
            mPublishType = 0;
            mPublishTypeView.setText(getString(R.string.lost_things));
        }

        mThingsEdit.setText(mLostFound.content);
        // The counter is primed here because the text watcher is attached only later in
        // initListener.
        mWorldLimted.setText(String.valueOf(MAX_TEXT_LENGTH - mThingsEdit.length()));
        mThingsTypeView.setText(mLostFound.categoryName);
        mContactNameView.setText(StringUtils.getLegalString(mLostFound.contactName));
        mContactNumberView.setText(StringUtils.getLegalString(mLostFound.contactPhone));

        // Existing images are marked Success so they are never re-uploaded. Their server paths are
        // kept under the photos' paths.
        for (int i = 0; i < mLostFound.images.size(); i++) {
            // The local path is derived from the image URL, and this same path becomes the key
            // linking the photo to its server path in mUploadImagePaths.
            String imagePath = FilePathManager
                    .getLocalImgPath(mLostFound.images.get(i).imageUrl, ImageDownloader.ImageType.LOST_THING);
            PhotoModel photoModel = new PhotoModel();
            photoModel.setOriginalPath(imagePath);
            photoModel.setUploadState(PhotoModel.UploadImageState.Success);
            mPhotoList.add(photoModel);
            mUploadImagePaths.put(imagePath, mLostFound.images.get(i).imagePath);
        }
        mAdatper.refreshData(mPhotoList);

        // The post's own category replaces the default, so an unchanged category is sent back as
        // it was.
        mThingTypeCode = mLostFound.categoryCode;
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBack.setOnClickListener(listener);
        mConfirmTV.setOnClickListener(listener);
        mThingsTypeLayout.setOnClickListener(listener);
        mPublishTypeLayout.setOnClickListener(listener);
        mThingsEdit.addTextChangedListener(new TextWatcher());
        mHeadImageDialog.setOnTakePictureClickListener(new TakePictureListener());
        mHeadImageDialog.setOnLocalPitureClickListener(new LocalPictureListener());
        mImageGrid.setOnItemClickListener(new ItemClickListener());
        mChoiceDialog.setOnConfirmClikListener(new ChoiceListener());
        mThingsPicker.setOnItemSelectListener(new ThingsItemSelectorListener());
        mPulishPicker.setOnItemSelectListener(new PublishItemSelectorListener());
    }

    private void takePhoto() {
        // Without external storage a toast is shown; if no app can handle the capture intent,
        // nothing happens at all.
        if (!SdCardUtils.exist()) {
            Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (IntentChecker.isAvailable(this, intent)) {
                // The camera writes the full-size image to the fixed temp file, not to a returned
                // thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File((mTempPhotoPath))));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Runs after a successful capture: the temp file is renamed to a random name so the next
     * capture cannot overwrite it, and the new model is not marked Success, so it will be uploaded
     * on confirm.
     */
    private void handlerTakePhoto() {
        mIsRetry = false;
        PhotoModel photoModel = new PhotoModel();

        String photoPath = FilePathManager.getTempDirectory() + "/" + UUID.randomUUID().toString() + ".jpg";
        FileUtils.renameFile(new File(mTempPhotoPath), new File(photoPath), true);
        photoModel.setOriginalPath(photoPath);
        mPhotoList.add(photoModel);
        mAdatper.refreshData(mPhotoList);
    }

    /**
     * Entry point for the confirm button; ignored while a submission is already running, and
     * without connectivity only a toast is shown.
     */
    private void addThings() {
        if (!mUploading) {
            SoftKeyboardUtils.hideSystemKeyBoard(this, mThingsEdit);
            if (NetworkUtils.isConnectivityActive(this)) {
                mUploading = true;
                // Marks every photo not yet on the server as Upload, so uploadImageFailed keeps
                // reporting false until each of them has reported back.
                for (PhotoModel photoModel : mPhotoList) {
                    if (photoModel.getUploadState() != PhotoModel.UploadImageState.Success) {
                        photoModel.setUploadState(PhotoModel.UploadImageState.Upload);
                    }

                }
                mAdatper.refreshData(mPhotoList);

                // When nothing needs uploading (only existing photos, or none at all) the request
                // is sent directly.
                if (uploadAllImageSuccess()) {
                    addFindLost();
                } else {

                    uploadImage();
                }
            } else {
                ToastUtils.showToast(this, R.string.no_connect_net);
            }

        }

    }

    /**
     * Called on the main thread with the server result code, or null when no response came back;
     * code 99 shows the illegal keywords message. Setting mIsRetry lets an unchanged resubmission
     * reuse mUuid.
     */
    private void hanlderPublishFailed(Object resultCode) {
        mUploading = false;
        mIsRetry = true;
        if (resultCode == null) {
            ToastUtils.showToast(this, R.string.add_topic_failed);
        } else if ((Integer) resultCode == 99) {
            ToastUtils.showToast(this, R.string.illegal_keywords);
        } else {
            ToastUtils.showToast(this, R.string.add_topic_failed);
        }
    }

    /**
     * True for an empty list, so a post with no photos goes straight to publishing.
     */
    private boolean uploadAllImageSuccess() {
        boolean result = true;
        for (PhotoModel photoModel : mPhotoList) {
            if (photoModel.getUploadState() != PhotoModel.UploadImageState.Success) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * False while any photo is still Wait or Upload; true only once all have settled and at least
     * one is not Success. Example: three photos, one Failed and two still Upload, gives false; if
     * one of those then fails too, the result is true.
     */
    private boolean uploadImageFailed() {
        boolean result = false;
        for (PhotoModel photoModel : mPhotoList) {
            if (photoModel.getUploadState() == PhotoModel.UploadImageState.Wait
                    || photoModel.getUploadState() == PhotoModel.UploadImageState.Upload) {
                return result;
            }
        }

        if (!uploadAllImageSuccess()) {
            result = true;
        }

        return result;
    }

    private void uploadImage() {

        // The worker uploads every non-Success photo one after another and posts one message per
        // photo.
        ToastUtils.showToast(this, R.string.uploading_image);

        Thread thread = new Thread(new UploadThingsImageRunnable());
        thread.start();
    }

    private void addFindLost() {
        String thingsContent = mThingsEdit.getText().toString();
        // Rejects the submit when the text is empty and the adapter reports at most one item, and
        // releases the upload lock so the user can edit.
        if (StringUtils.isNullOrEmpty(thingsContent) && mAdatper.getCount() - 1 <= 0) {
            ToastUtils.showToast(this, R.string.content_null);
            mUploading = false;
        } else {
            // Example: content "A" is sent with uuid U1 and fails, so mIsRetry is true and
            // mFailedContent is "A"; resending "A" keeps U1 with the retry flag set, while editing
            // it to "B" creates U2 and clears the flag.
            if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }

            if (mIsRetry && !thingsContent.equals(mFailedContent)) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }
            Thread thread = new Thread(new AddFindLostRunable(thingsContent));
            thread.start();

            // Recorded on every submission, not only failed ones, so a later retry is compared
            // with the text that was actually sent.
            mFailedContent = thingsContent;
        }
    }

    /**
     * Runs on the main thread; potision is the list index the upload worker was processing, and
     * uploadImage carries the compressed file path in localPath.
     */
    private void handleUploadResult(boolean successful, ImagePath uploadImage, int potision) {
        if (successful) {
            mPhotoList.get(potision).setUploadState(PhotoModel.UploadImageState.Success);
            mAdatper.refreshData(mPhotoList);

            String oldPath = uploadImage.localPath;
            String newPath = FilePathManager.getLocalImgPath(uploadImage.imageUrl,
                    ImageDownloader.ImageType.LOST_THING);
            // Moves the compressed upload into the cache location derived from the returned URL,
            // the same kind of path initData computes for existing images.
            FileUtils.renameFile(new File(oldPath), new File(newPath), true);

            // Keyed by the original path, which is what AddFindLostRunable looks up when it
            // collects image paths.
            mUploadImagePaths.put(mPhotoList.get(potision).getOriginalPath(), uploadImage.imagePath);
            mAdatper.refreshData(mPhotoList);

            // The last successful upload triggers the publish itself, so no separate step follows
            // the upload worker.
            if (uploadAllImageSuccess()) {
                ToastUtils.showToast(this, R.string.uploading_success);
                addFindLost();
            }

        } else {
            // A null localPath means compression failed before upload, so there is no temporary
            // file to delete.
            if (uploadImage.localPath != null) {
                FileUtils.deleteFile(new File(uploadImage.localPath));
            }
            mPhotoList.get(potision).setUploadState(PhotoModel.UploadImageState.Failed);
            mAdatper.refreshData(mPhotoList);

            // The failure toast and the unlock happen only when the failing report finds no photo
            // still pending.
            if (uploadImageFailed()) {
                ToastUtils.showToast(this, R.string.image_upload_failed);
                mUploading = false;
            }
        }
    }

    private void hanlderAddThings() {
        // The Timer runs its task on its own thread after DEALY_FINISH, giving the success toast
        // time to be seen before the result is set.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("publishType", mPublishType);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, DEALY_FINISH);
        mIsRetry = false;
    }

    /**
     * Sends the modification request on a worker thread with the synchronous client and reports
     * the outcome to mHandler.
     */
    private class AddFindLostRunable implements Runnable {
        private String mContent;

        public AddFindLostRunable(String content) {
            this.mContent = content;
        }

        @Override
        public void run() {
            LostFoundHttpClient client = LostFoundHttpClientFactory.buildSynHttpClient(LostFoundEditorActvity.this);
            ArrayList<String> uploadImages = new ArrayList<String>();
            // Paths follow the photo list, so images removed in the preview are no longer sent.
            for (PhotoModel model : mPhotoList) {
                // Photos with no server path yet are skipped rather than sent as local paths.
                String path = mUploadImagePaths.get(model.getOriginalPath());
                if (path != null) {
                    uploadImages.add(path);
                }
            }

            ModifyingLostParams params = new ModifyingLostParams();
            params.setContent(mContent);
            params.setContactName(mContactNameView.getText().toString());
            params.setContactWay(mContactNumberView.getText().toString());
            params.setCategoryCode(mThingTypeCode);
            params.setType(mPublishType);
            params.setCategoryCode(mThingTypeCode);
            params.setId(mLostFound.id);
            params.setImages(uploadImages);
            // The retry flag and uuid are read from the activity when the thread runs, after
            // addFindLost has already set them.
            params.setRetry(mIsRetry);
            params.setUniqueId(mUuid);

            JsonData.StringData response = client.modifyLostFound(params);
            Message msg = null;
            // A null response is posted with no object, which hanlderPublishFailed treats as a
            // generic failure; any result code other than 1 is passed along as the object.
            if (response == null) {
                msg = mHandler.obtainMessage(EVENT_ADD_THINGS_ERROR);
            } else if (response.mResultCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ADD_THINGS_ERROR, response.mResultCode);
            } else {
                msg = mHandler.obtainMessage(EVENT_ADD_THINGS_OK);
            }

            msg.sendToTarget();
        }
    }

    /**
     * Uploads each non-Success photo in turn: the original is shrunk to fit 800 by 800 as JPEG,
     * uploaded, and the list index goes out in arg1 so the handler can update that photo.
     */
    private class UploadThingsImageRunnable implements Runnable {
        @Override
        public void run() {
            LostFoundHttpClient client = LostFoundHttpClientFactory.buildSynHttpClient(LostFoundEditorActvity.this);
            for (int i = 0; i < mPhotoList.size(); i++) {
                if (mPhotoList.get(i).getUploadState() != PhotoModel.UploadImageState.Success) {
                    String smallImagePath = ImageLoader.generateSmallImage(mPhotoList.get(i).getOriginalPath(), 800,
                            800, Bitmap.CompressFormat.JPEG);
                    if (smallImagePath == null) {
                        // A failed compression sends an empty ImagePath, which the handler treats
                        // as an upload failure with nothing to delete.
                        Message msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_ERROR, i, 0, new ImagePath());
                        msg.sendToTarget();
                    } else {
                        ImagePath.ImagePathData response = client.uploadLostThingImage(smallImagePath);
                        Message msg = null;
                        if (response == null || response.mResultCode != 1) {
                            ImagePath imagePath = new ImagePath();
                            imagePath.localPath = smallImagePath;
                            msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_ERROR, i, 0, imagePath);
                        } else {
                            ImagePath imagePath = response.mData;
                            // The compressed path is attached to the server data so the handler
                            // can rename that file into the cache.
                            imagePath.localPath = smallImagePath;
                            msg = mHandler.obtainMessage(EVENT_UPLOAD_IMAGE_OK, i, 0, response.mData);
                        }
                        msg.sendToTarget();
                    }
                }
            }
        }
    }

    private class TextWatcher implements android.text.TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Shows the characters remaining out of MAX_TEXT_LENGTH after each edit.
            mWorldLimted.setText(String.valueOf(MAX_TEXT_LENGTH - s.length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    private class PublishItemSelectorListener implements PublishTypePicker.OnItemSelectListener {

        @Override
        public void onSelect(int position, String data) {
            mPublishTypeView.setText(data);
            // The picker position is stored directly as the type index sent to the server.
            mPublishType = position;
        }
    }

    private class ThingsItemSelectorListener implements ThingsTypePicker.OnItemSelectListener {
        @Override
        public void onSelect(int position, String data) {
            mThingsTypeView.setText(data);
            // The category code is the one-based picker position passed to
            // StringUtils.numberToDigit with width 2, replacing the post's original code.
            mThingTypeCode = StringUtils.numberToDigit((position + 1), 2);
        }
    }

    private class ChoiceListener implements CustomAlterDialog.OnConfirmClickListener {
        @Override
        public void Onclick() {
            finish();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (!mUploading) {
                // While no upload is running, the last grid cell opens the photo source dialog
                // when fewer than 9 photos exist; any other cell, or the last one at the cap,
                // opens the preview at that position.
                if (position == mAdatper.getCount() - 1 && mPhotoList.size() < MAX_IMAGE_NUMBER) {
                    mHeadImageDialog.show();
                } else {
                    ArrayList<PhotoModel> photoModels = new ArrayList<PhotoModel>();
                    // The preview gets the live list as "photos" and a separate copy as
                    // "selectedPhotos".
                    photoModels.addAll(mPhotoList);
                    Intent intent = new Intent(LostFoundEditorActvity.this, PhotoPreviewActivity.class);
                    intent.putExtra("photos", (Serializable) mPhotoList);
                    intent.putExtra("selectedPhotos", photoModels);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }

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
            Intent intent = new Intent(LostFoundEditorActvity.this, PhotoSelectorActivity.class);
            // Asks the picker only for the remaining slots, and uses single-select mode when
            // exactly one slot is left.
            int selectSize = MAX_IMAGE_NUMBER - mPhotoList.size();
            intent.putExtra("maxCount", selectSize);
            intent.putExtra("single", (selectSize == 1 ? true : false));
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_image:
                mChoiceDialog.show();
                break;
            case R.id.thisgs_type_layout:
                mThingsPicker.showAtLocation(mThingsTypeLayout, Gravity.CENTER, 0, 0);
                break;
            case R.id.publish_type_layout:
                // The publish type picker is anchored to the category row view, as the category
                // picker is; only the gravity places it.
                mPulishPicker.showAtLocation(mThingsTypeLayout, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_confirm:
                addThings();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued worker messages do not keep a
     * closed activity alive; messages that arrive after it has been collected are dropped.
     */
    private static class CustomerHandler extends Handler {
        private WeakReference<LostFoundEditorActvity> mActivity;

        public CustomerHandler(LostFoundEditorActvity activity) {
            mActivity = new WeakReference<LostFoundEditorActvity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LostFoundEditorActvity activity = mActivity.get();
            if (activity != null) {
                // Message codes are read through the activity instance because they are instance
                // fields, not static constants.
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
}
