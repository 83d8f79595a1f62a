/*
 * Shows the logged-in user's nickname, avatar, and a QR code that encodes the user id. fillData
 * reads the stored user details once, from onCreate. It builds the QR bitmap at a 225dp size and
 * asks ImageDownloader for the avatar, which is filled either from the direct return value or
 * later through ImageDownloadListener.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.barCode.encoding.BarCodeGenerator;

import java.lang.ref.WeakReference;

public class ShowQRCodeActivity extends BaseActivity {
	@ViewId(R.id.my_head) private ImageView mHeadImage;
	@ViewId(R.id.persion_name_text) private TextView mName;
	@ViewId(R.id.rwm) private ImageView mQRCode;

	@Override
	protected int getLayoutId() {
		return R.layout.popupwindow_showqr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillData();
	}
	
	private void fillData() {
		UserDetail detail = UserDetailsManager.getUserDetails(this);
		mName.setText(detail.nickName);
		updateHead(detail.logoPath);
		try {
			// getDimension returns pixels as a float, which is truncated to int here. If the size
			// resource is missing or encoding fails, the exception is only logged and the QR view
			// stays empty.
			Bitmap bm = BarCodeGenerator.generateQRCode(detail.userId, (int)(getResources().getDimension(R.dimen.dimen_225dp)));
			mQRCode.setImageBitmap(bm);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
    public void layoutClick(View v) {
        switch (v.getId()) {
            case R.id.back_image :
            	finish();
            	break;
            default :
                break;
        }
    }
    
	private void updateHead(String path) {
		// The 78dp pixel size is used for both the width and the height of the avatar.
		int imageSize = getResources().getDimensionPixelOffset(R.dimen.dimen_78dp);
		ImageDownloader imageDownloader = new ImageDownloader(this,ImageDownloader.ImageType.BBS_CONTENT, imageSize, imageSize);

		imageDownloader.setOnDownloadListener(new ImageDownloadListener(mHeadImage));

		Bitmap bitmap = imageDownloader.downloadImage(path);

		// A non-null return is shown at once; the listener can also set the image when its
		// onSuccess fires.
		if (bitmap != null) {
			mHeadImage.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Holds the view weakly so a pending download does not keep it alive. onFailed is empty, so a
	 * failed download leaves the current image in place.
	 */
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
		private WeakReference<ImageView> mImageViewRef;

		public ImageDownloadListener(ImageView imageView) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			ImageView imageView = mImageViewRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onFailed() {
		}
	}
}
