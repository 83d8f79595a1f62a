/*
 * Shows the user's photo album in a grid, loads it from the server one page at a time, and lets
 * the user add a photo (camera then crop, or pick from the device) or delete the photos they
 * select. Each network call runs in a Runnable on a new Thread and posts an event code to
 * CustomHandler, which calls back into the activity on the main thread. mQuerying stops album
 * queries from overlapping, and mPage holds the next page to request. After a successful upload or
 * removal, the cached user details are updated and the album is reloaded from page 1.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.photoselector.crop.CropImage;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.greencampus.framework.utils.ApplicationUtils;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.FileUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.IntentChecker;
import com.belnemex.greencampus.framework.utils.SdCardUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.adapter.PhotoAlbumAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.popuwindows.ImagePicker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends BaseActivity {

	/**
	 * Event codes carried in Message.what from worker threads to CustomHandler;
	 * EVENT_ACCOUT_EXCPTION sends the user to log in again.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;

	private final int EVENT_PHOTO_OK = 1;
	private final int EVENT_PHOTO_ERROR = 2;
	private final int EVENT_PHOTO_MORE_OK = 3;
	private final int EVENT_PHOTO_MORE_ERROR = 4;

	private final int EVENT_ADD_OK = 5;
	private final int EVENT_ADD_ERROR = 6;

	private final int EVENT_REMOVE_OK = 7;
	private final int EVENT_REMOVE_ERROR = 8;

	/**
	 * Request codes for startActivityForResult; they share numbers with some event codes but are
	 * only compared in onActivityResult, so the two sets never meet.
	 */
	private final int REQUEST_PHOTO = 3;
	private final int REQUEST_CAMERA = 4;
	private final int REQUEST_CROP = 5;

	@ViewId(R.id.tv_edit)
	private TextView mEditText;

	@ViewId(R.id.delete_layout)
	private RelativeLayout mDeleteLayout;

	@ViewId(R.id.delete_btn)
	private Button mDeleteBtn;

	@ViewId(R.id.photo_albun_grid)
	private GridView mPhotoAlbumGrid;
	// 读取相册错误提示；
	@ViewId(R.id.request_state_view)
	private RequestStateView mStateView;

	private PhotoAlbumAdapter mAdapter;
	private ImagePicker mPicker;

	/**
	 * mPage is reset to 1 on a full reload and advances only after a page arrives with data;
	 * mQuerying is true while a query thread is running; mTotleCount is the total the server last
	 * reported.
	 */
	private int mPage = 1;
	private boolean mQuerying = false;
	private int mTotleCount = 0;
	/**
	 * Images shown in the grid; grid position 0 is the add-photo cell, so grid position p maps to
	 * index p-1 here.
	 */
	private List<ImagePath> mImageList = new ArrayList<ImagePath>();

	/**
	 * Camera and crop output files; each is set just before its activity starts and is read back
	 * in onActivityResult, so both are saved across recreation.
	 */
	private String mTempPhotoPath;
	private String mTempHeadPath;

	/**
	 * Built during field initialisation, so it binds to the main thread's looper, and every
	 * handler* method runs there.
	 */
	private CustomHandler mHandler = new CustomHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.my_activity_photo_album;
	}

	/**
	 * The edit toggle switches the delete bar and the adapter's edit state together so they never
	 * disagree; delete only proceeds after the dialog is confirmed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.tv_edit:
			if (mDeleteLayout.getVisibility() == View.VISIBLE) {
				mDeleteLayout.setVisibility(View.GONE);
				mAdapter.setEidtState(false);
			} else {
				mDeleteLayout.setVisibility(View.VISIBLE);
				mAdapter.setEidtState(true);
			}
			break;
		case R.id.delete_btn:
			CustomAlterDialog dialog = new CustomAlterDialog(this);
			dialog.setMessage(R.string.remove_photo_remind);
			dialog.show();
			dialog.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {

				@Override
				public void Onclick() {
					startRemove();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Every exit through finish reports RESULT_OK to the caller, whether or not anything changed.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The temp paths are restored before anything else because a camera or crop result can
		// arrive after the activity has been recreated.
		if (savedInstanceState != null) {
			mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
			mTempHeadPath = savedInstanceState.getString("tempHeadPath");
		}
		init();
		queryPhotoAlbum(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhotoPath", mTempPhotoPath);
		outState.putString("tempHeadPath", mTempHeadPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. A camera shot goes on to cropping, a picked
		// photo uploads its first original path, and a finished crop uploads the crop output file.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_CAMERA) {
			Uri uri = Uri.fromFile(new File(mTempPhotoPath));
			cropPhoto(uri);
		} else if (requestCode == REQUEST_PHOTO) {
			List<PhotoModel> photoList = (List<PhotoModel>) data.getSerializableExtra("photos");
			if (photoList != null && photoList.size() > 0) {
				startUpload(photoList.get(0).getOriginalPath());
			}
		} else if (requestCode == REQUEST_CROP) {
			startUpload(mTempHeadPath);
		}
	}

	private void init() {
		mStateView.setContentViewId(R.id.photo_album_layout);
		mPicker = new ImagePicker(this);
		mAdapter = new PhotoAlbumAdapter(this);
		mPhotoAlbumGrid.setAdapter(mAdapter);
		mPicker.setOnTakePictureClickListener(new ImagePicker.OnTakePhotoListener() {
			@Override
			public void onTakePicture() {
				takePhoto();
			}

			@Override
			public void onLocalPicture() {
				selectPhoto();
			}
		});

		mPhotoAlbumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the add cell opens the picker centred on the grid and also leaves edit
				// mode.
				if (position == 0) {
					mPicker.showAtLocation(mPhotoAlbumGrid, Gravity.CENTER, 0, 0);
					mDeleteLayout.setVisibility(View.GONE);
					mAdapter.setEidtState(false);
				} else {
					CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_photo_lpsi);
					// In edit mode a tap only toggles the cell's checkbox. Otherwise the whole
					// list is serialised to JSON and opened in the viewer, so tapping position 3
					// opens index 2.
					if (mAdapter.getEidtState()) {
						if (checkbox.isChecked()) {
							checkbox.setChecked(false);
						} else {
							checkbox.setChecked(true);
						}
					} else {
						ImagePath.ImagePathList imagePathList = new ImagePath.ImagePathList();
						imagePathList.data = mImageList;
						imagePathList.count = mImageList.size();

						String dataJson = GsonUtils.objectToJson(imagePathList);
						Intent intent = new Intent(PhotoAlbumActivity.this, ImageShowActivity.class);
						intent.putExtra("imageList", dataJson);
						intent.putExtra("imagePosition", position - 1);
						startActivity(intent);

					}
				}

			}
		});

		mPhotoAlbumGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more runs only when scrolling stops on the last cell, more items remain and
				// no query is running. Example: total 45, adapter count 21 (20 images plus the add
				// cell), last visible 20, so page 2 is fetched.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (mAdapter.getCount() == 0) {
						return;
					}
					int lasPos = view.getLastVisiblePosition();
					if (mTotleCount > (mAdapter.getCount() - 1) && !mQuerying && lasPos == (mAdapter.getCount() - 1)) {
						queryPhotoAlbum(true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {
			@Override
			public void onClick() {
				queryPhotoAlbum(false);
			}

		});
	}

	// 利用子线程，获取相册数据
	private void queryPhotoAlbum(boolean loadMore) {
		// Calls made while a query is running are dropped. A full reload restarts at page 1 and
		// shows the loading state, and the page number is captured in the Runnable when it starts.
		if (!mQuerying) {
			if (!loadMore) {
				mPage = 1;
				mStateView.showRequestStatus();
			}
			mQuerying = true;
			Runnable runnable = new QueryPhotoAlbumRunnable(mPage, loadMore);
			new Thread(runnable).start();
		}
	}

	// handler 处理读取相册数据的结果
	private void handlerPhotoAlbum(boolean successful, ImagePath.ImagePathList data) {
		// Whatever the outcome, the busy flag is cleared first so later queries can run. A zero
		// count or null data shows the empty state; otherwise the list is replaced and mPage moves
		// to 2.
		mQuerying = false;
		if (successful) {
			if (data.count == 0 || data.data == null) {
				mStateView.showNothingStatus();
			} else {
				mStateView.showSuccessfulStatus();
				mPage++;
				mTotleCount = data.count;
				mImageList.clear();
				mImageList = data.data;
				mAdapter.setImagePathList(mImageList);
			}
		} else {
			mStateView.showFailedStatus();
		}
	}

	// handler 处理读取更多相册数据
	private void handlerMorePhotoAlbum(ImagePath.ImagePathList data) {
		// A page with no data leaves mPage unchanged, so the same page is requested the next time
		// the user scrolls to the end.
		mQuerying = false;
		if (data.count != 0 && data.data != null) {
			mPage++;
			mImageList.addAll(data.data);
			mAdapter.setImagePathList(mImageList);
		}
	}

	/**
	 * Needs an SD card. The gallery3d camera is preferred when it is installed, and if no activity
	 * can handle the intent nothing is launched and no temp file path is made.
	 */
	private void takePhoto() {
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (ApplicationUtils.isInastalled(this, "com.android.gallery3d")) {
				intent.setPackage("com.android.gallery3d");
			}
			if (IntentChecker.isAvailable(this, intent)) {
				mTempPhotoPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		}
	}

	private void selectPhoto() {
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			// Asks the selector for a single photo; the result comes back as a serializable
			// "photos" list of PhotoModel.
			Intent intent = new Intent(this, PhotoSelectorActivity.class);
			intent.putExtra("single", true);
			intent.putExtra("crop", true);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			startActivityForResult(intent, REQUEST_PHOTO);
		}
	}

	private void cropPhoto(Uri uri) {
		// A fresh temp file receives a square 300x300 JPEG crop. With return-data false the image
		// comes back through that file rather than in the intent.
		mTempHeadPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
		Intent intent = new Intent(PhotoAlbumActivity.this, CropImage.class);
		intent.putExtra("crop", "true");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempHeadPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_CROP);
	}

	private void startUpload(String imagePath) {
		// The result arrives later as EVENT_ADD_OK or EVENT_ADD_ERROR; the toast only announces
		// that the upload has started.
		ToastUtils.showToast(this, R.string.upload_image);
		Runnable runnable = new AddImageRunnable(imagePath);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	// 处理上传图片的结果
	private void handlerAddImage(boolean successful, ImagePath.ImagePathData uploadResult) {
		if (successful) {
			// The local cache path is derived from the server's image URL, so the cropped file can
			// be moved there without downloading it again.
			String newPath = FilePathManager.getLocalImgPath(uploadResult.mData.imageUrl,
					ImageDownloader.ImageType.HOME_PAGE);
			File oldFile = new File(uploadResult.mData.localPath);
			File newFile = new File(newPath);
			// Only the cropped temp file is moved; a photo picked from the device is left in place.
			if (uploadResult.mData.localPath.equals(mTempHeadPath)) {
				FileUtils.renameFile(oldFile, newFile, true);
				if (oldFile.exists()) {
					oldFile.delete();
				}
			}
			// The new image goes to the front of both the cached user details and the on-screen
			// list, so it shows at once before the reload finishes.
			UserDetail detail = UserDetailsManager.getUserDetails(this);
			detail.images.add(0, uploadResult.mData);
			UserDetailsManager.saveUserDetails(this, detail);

			mImageList.add(0, uploadResult.mData);
			mAdapter.setImagePathList(mImageList);
			// The server's page offsets have shifted, so the album is reloaded from page 1.
			queryPhotoAlbum(false);

		} else {
			ToastUtils.showToast(this, R.string.upload_photo_failed);
		}
	}

	private void startRemove() {
		// Sends the adapter's selection as one string; its format is whatever the adapter builds.
		Runnable runnable = new removeImageRunnable(mAdapter.getSelectedImage());
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void handlerRemoveImage(boolean successful) {
		if (successful) {
			// Removes the adapter's selected ImagePath objects from the shown list before the
			// cached details are rebuilt from it.
			mImageList.removeAll(mAdapter.getSelectedImagePath());
			// The deleted images leave the selection, and the screen leaves edit mode.
			mAdapter.getSelectedImagePath().clear();
			mDeleteLayout.setVisibility(View.GONE);
			mAdapter.setEidtState(false);
			UserDetail userDetail = UserDetailsManager.getUserDetails(this);
			userDetail.images.clear();
			// 用户资料中只保存前4张图片
			for (int i = 0; i < mImageList.size(); i++) {
				if(i == 4){
					break;
				}
				userDetail.images.add(mImageList.get(i));
			}
			UserDetailsManager.saveUserDetails(this, userDetail);
			queryPhotoAlbum(false);
		} else {
			ToastUtils.showToast(this, R.string.remove_photo_failed);
		}
	}

	/**
	 * Loads one page of 20 images on a worker thread and reports the outcome, choosing between the
	 * load-more and full-load event pair from mLoadMore.
	 */
	private class QueryPhotoAlbumRunnable implements Runnable {
		private int mQueryPage;
		private boolean mLoadMore;

		public QueryPhotoAlbumRunnable(int page, boolean loadMore) {
			mQueryPage = page;
			mLoadMore = loadMore;
		}

		@Override
		public void run() {
			MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(PhotoAlbumActivity.this);
			ImagePath.ImagePathListData result = client.queryPhotoAlbum(mQueryPage, 20);
			Message msg;
			// A null result is a transport failure. A login code other than 1 means the session is
			// invalid whatever the result code says; only result code 1 with data counts as
			// success.
			if (result == null) {
				msg = mHandler.obtainMessage(mLoadMore ? EVENT_PHOTO_MORE_ERROR : EVENT_PHOTO_ERROR);
			} else if (result.mLoginCode != 1) {
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else {
				if (result.mResultCode == 1 && result.mData != null) {

					msg = mHandler.obtainMessage(mLoadMore ? EVENT_PHOTO_MORE_OK : EVENT_PHOTO_OK, result.mData);
				} else {
					msg = mHandler.obtainMessage(mLoadMore ? EVENT_PHOTO_MORE_ERROR : EVENT_PHOTO_ERROR);
				}
			}
			// The Message is queued on CustomHandler, so the UI is only touched on the main
			// thread.
			msg.sendToTarget();
		}

	}

	/**
	 * Adds an image in two server calls: uploading the file, then registering the returned image
	 * path with the album. The login check applies only to the second call.
	 */
	private class AddImageRunnable implements Runnable {
		private String mImagePath;

		public AddImageRunnable(String imagePath) {
			mImagePath = imagePath;
		}

		@Override
		public void run() {
			MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(PhotoAlbumActivity.this);
			ImagePath.ImagePathData uploadResult = client.uploadImage(mImagePath);
			Message msg;
			if (uploadResult == null || uploadResult.mResultCode != 1
					|| uploadResult.mData == null) {
				msg = mHandler.obtainMessage(EVENT_ADD_ERROR);
			} else {
				// Stores the local path on the result so handlerAddImage can tell a crop temp file
				// from a picked photo.
				uploadResult.mData.localPath = mImagePath;
				JsonData.StringData result = client.addMyImage(uploadResult.mData.imagePath);
				if (result == null) {
					msg = mHandler.obtainMessage(EVENT_ADD_ERROR);
				} else if (result.mLoginCode != 1) {
					msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
				} else {
					if (result.mResultCode != 1) {
						msg = mHandler.obtainMessage(EVENT_ADD_ERROR);
					} else {
						msg = mHandler.obtainMessage(EVENT_ADD_OK, uploadResult);
					}
				}
			}
			msg.sendToTarget();

		}

	}

	/**
	 * Deletes the selected images in one call and maps null, login failure, result failure and
	 * success to their events.
	 */
	private class removeImageRunnable implements Runnable {
		private String mImagePaths;

		public removeImageRunnable(String imagePath) {
			mImagePaths = imagePath;
		}

		@Override
		public void run() {
			MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(PhotoAlbumActivity.this);
			JsonData.StringData result = client.removeMyImage(mImagePaths);
			Message msg;
			if (result == null) {
				msg = mHandler.obtainMessage(EVENT_REMOVE_ERROR);
			} else {
				if (result.mLoginCode != 1) {
					msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
				} else {
					if (result.mResultCode != 1) {
						msg = mHandler.obtainMessage(EVENT_REMOVE_ERROR);
					} else {
						msg = mHandler.obtainMessage(EVENT_REMOVE_OK);
					}
				}
			}
			msg.sendToTarget();
		}

	}

	/**
	 * Holds the activity weakly so a pending message does not keep a closed activity alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<PhotoAlbumActivity> mActivityRef;

		public CustomHandler(PhotoAlbumActivity activity) {
			mActivityRef = new WeakReference<PhotoAlbumActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PhotoAlbumActivity activity = mActivityRef.get();
			if (activity == null)
				return;
			if (msg.what == activity.EVENT_PHOTO_OK) {
				activity.handlerPhotoAlbum(true, (ImagePath.ImagePathList) msg.obj);
			} else if (msg.what == activity.EVENT_PHOTO_ERROR) {
				activity.handlerPhotoAlbum(false, null);
			} else if (msg.what == activity.EVENT_PHOTO_MORE_OK) {
				activity.handlerMorePhotoAlbum((ImagePath.ImagePathList) msg.obj);
			} else if (msg.what == activity.EVENT_PHOTO_MORE_ERROR) {
				// A failed load-more only clears the busy flag, so scrolling to the end again
				// retries the same page.
				activity.mQuerying = false;
			} else if (msg.what == activity.EVENT_ADD_OK) {
				activity.handlerAddImage(true, (ImagePath.ImagePathData) msg.obj);
			} else if (msg.what == activity.EVENT_ADD_ERROR) {
				activity.handlerAddImage(false, null);
			} else if (msg.what == activity.EVENT_REMOVE_OK) {
				activity.handlerRemoveImage(true);
			} else if (msg.what == activity.EVENT_REMOVE_ERROR) {
				activity.handlerRemoveImage(false);
			} else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
				// Both the query and the upload/remove runnables send this event when the server
				// reports that the login is no longer valid.
				CustomApplication customApplication = (CustomApplication) activity.getApplication();
				customApplication.askTologin(activity);
			}
		}

	}

}
