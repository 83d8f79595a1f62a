/*
 * Dialog offering two choices, taking a photo or picking a local picture, each forwarded to its
 * own optional listener. Views and click handling are set up in the constructor. One click handler
 * switches on the view id and calls the matching listener if one is set. It then dismisses in
 * every case, so the dialog closes after either choice even when no listener was given.
 */
package com.belnemex.greencampus.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * @Title:SelectHeadImageDialog
 * @Package:com.belnemex.greencampus.framework.dialog
 * @Description: 用于选择拍照或者选择本地照片设置为头像
 *
 */
public class SelectHeadImageDialog extends Dialog {

	private ClickListener mClickListener;
	private TextView mPhotographView, mLocalPictureView;
	private OnTakePictureListener mTakePictrueListener;
	private OnLocalPitureListener mLocalPitureListener;
	

	public SelectHeadImageDialog(Context context) {
		super(context, R.style.DialogStyle);
		initView();
		initListener();
	}

	/**
	 * 
	 * @Title: setOnTakePictureClickListener
	 * @Description: 设置拍照按键的监听器
	 * @param listener
	 * @return void
	 */
	public void setOnTakePictureClickListener(OnTakePictureListener listener) {
		mTakePictrueListener = listener;
	}

	/**
	 * 
	 * @Title: setOnLocalPitureClickListener
	 * @Description: 设置照片选择按键的监听器
	 * @param listener
	 * @return void
	 */
	public void setOnLocalPitureClickListener(OnLocalPitureListener listener) {
		mLocalPitureListener = listener;
	}

	private void initView() {
		setContentView(R.layout.dialog_headimage);
		mPhotographView = (TextView) findViewById(R.id.take_picture);
		mLocalPictureView = (TextView) findViewById(R.id.local_picture);
	}

	private void initListener() {
		mClickListener = new ClickListener();
		mPhotographView.setOnClickListener(mClickListener);
		mLocalPictureView.setOnClickListener(mClickListener);
	}


	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The listener runs before dismiss, while the dialog is still showing.
			case R.id.take_picture:
				if (mTakePictrueListener != null) {
					mTakePictrueListener.onClick();
				}
				dismiss();
				break;
			case R.id.local_picture:
				if (mLocalPitureListener != null) {
					mLocalPitureListener.onClick();
				}
				dismiss();
				break;
			}
		}
	}

	/**
	 * Two separate interfaces with the same method let callers register a distinct handler for
	 * each option.
	 */
	public interface OnTakePictureListener {
		public void onClick();
	}

	public interface OnLocalPitureListener {
		public void onClick();
	}

}
