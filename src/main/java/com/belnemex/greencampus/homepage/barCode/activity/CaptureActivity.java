/*
 * Scan screen that reads a QR code holding a user id from camera preview frames and opens that
 * user. On each resume it tries one frame immediately. On failure it shows a toast and retries
 * every SCAN_INTERVAL milliseconds through the handler until a frame decodes, and onPause cancels
 * any pending retry. A successful decode opens personal info if the id is the current user's own,
 * or that user's homepage otherwise, then finishes this screen.
 */
package com.belnemex.greencampus.homepage.barCode.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import camera.PreviewCamera;

/**
 * 扫一扫：识别用户二维码（内容为用户id），打开该用户的主页
 */
public class CaptureActivity extends BaseActivity {

	// 识别不到时，每隔这么多毫秒再取一帧，直到识别到或离开本页
	private static final long SCAN_INTERVAL = 500;

	/**
	 * Created on the thread that builds the activity, so posted scans run on that thread's looper.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mScanRunnable = new Runnable() {
		@Override
		public void run() {
			if (!scan()) {
				// Reposts only after a failed scan, so this chain keeps a single retry pending at
				// a time.
				mHandler.postDelayed(this, SCAN_INTERVAL);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.my_activity_capture;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toast appears only for the first failed attempt after resuming, not for each retry.
		if (!scan()) {
			ToastUtils.showToast(this, R.string.hp_scan_failed);
			mHandler.postDelayed(mScanRunnable, SCAN_INTERVAL);
		}
	}

	// 取一帧识别，识别到就打开该用户并关闭本页
	private boolean scan() {
		String userId = decode(PreviewCamera.grabFrame());
		if (StringUtils.isNullOrEmpty(userId)) {
			return false;
		}
		openUser(userId);
		// Closing right after starting the user screen removes the scanner, so back does not
		// return to it.
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		// Removing the pending retry stops polling while the screen is not in front; onResume
		// starts the attempts again.
		mHandler.removeCallbacks(mScanRunnable);
		super.onPause();
	}

	public void layoutClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		}
	}

	// 预览帧的亮度数据交给 zxing 识别，识别不到返回 null
	private String decode(PreviewCamera.Frame frame) {
		// No frame available counts as a miss, so scan keeps polling.
		if (frame == null) {
			return null;
		}
		// The crop covers the whole frame, with no horizontal flip. PlanarYUVLuminanceSource reads
		// only the luminance plane, which is the first width*height bytes of the data.
		LuminanceSource source = new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
				0, 0, frame.width, frame.height, false);
		try {
			// Any ReaderException, meaning no code found or a checksum or format error, becomes
			// null, which scan treats as a miss.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	// 自己的二维码打开个人资料，别人的打开其主页
	private void openUser(String userId) {
		Intent intent;
		// Compares the decoded text with the current user's stored id; only another user's id is
		// passed as the userId extra.
		if (userId.equals(UserDetailsManager.getUserId(this))) {
			intent = new Intent(this, PersonalInfoActivity.class);
		} else {
			intent = new Intent(this, OthersHomepageActivity.class);
			intent.putExtra("userId", userId);
		}
		startActivity(intent);
	}
}
