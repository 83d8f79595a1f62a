/*
 * Dialog showing an update's version and new-function text, with confirm and cancel buttons.
 * Unlike the other dialogs, its views are built in onCreate, which runs when the dialog is first
 * created or shown. So setVersionInfo and setFunctionInfo must be called before that. Later calls
 * change the stored strings but not the text on screen.
 */
package com.belnemex.greencampus.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * @Title:UpdateDialog
 * @Package:com.belnemex.greencampus.framework.dialog
 * @Description: 升级以及显示新功能提示的dialog
 * 
 */
public class UpdateDialog extends Dialog {

	private ClickListener mListener;
	private OnConfirmClickListener mOnConfirmClickListener;
	private Button mConfirmBtn, mCancelBtn;
	private TextView mVersionTextView, mFunctionTextView;
	private String mVersionStr, mFunctionStr;
	private Context mContext;
	
	public UpdateDialog(Context context) {
		super(context, R.style.DialogStyle);
		// The context is kept to format the version line from a string resource.
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	public void setOnConfirmClikListener(OnConfirmClickListener listener) {
		mOnConfirmClickListener = listener;
	}
	
	public void setVersionInfo(String versionInfo) {
		mVersionStr = versionInfo;
	}
	
	public void setFunctionInfo(String FunctionInfo) {
		mFunctionStr = FunctionInfo;
	}

	private void initView() {
		setContentView(R.layout.dialog_update);
		mConfirmBtn = (Button) findViewById(R.id.confirm_button);
		mCancelBtn = (Button) findViewById(R.id.cancel_button);
		mVersionTextView = (TextView) findViewById(R.id.update_version_text);
		mFunctionTextView = (TextView) findViewById(R.id.new_function_text);
		if (mVersionStr != null) {
			// The version string becomes the format argument of update_version_info; a null
			// version leaves the layout's own text.
			mVersionTextView.setText(mContext.getString(R.string.update_version_info, mVersionStr));
		}
		if (mFunctionStr != null) {
			mFunctionTextView.setText(mFunctionStr);
		}
	}

	private void initListener() {
		mListener = new ClickListener();
		mConfirmBtn.setOnClickListener(mListener);
		mCancelBtn.setOnClickListener(mListener);
	}

	public interface OnConfirmClickListener {
		public void Onclick();
	}
	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The callback runs first, then the dialog closes.
			case R.id.confirm_button:
				if (mOnConfirmClickListener != null) {
					mOnConfirmClickListener.Onclick();
					dismiss();
				}
				break;
			// Cancel only dismisses.
			case R.id.cancel_button:
				dismiss();
				break;
			}
		}

	}
}
