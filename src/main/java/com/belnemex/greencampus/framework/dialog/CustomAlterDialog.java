/*
 * Confirmation dialog with a message and confirm and cancel buttons. Its layout and click handling
 * are built in the constructor, so each setter can run right after construction. A caller may tag
 * the dialog with a request code. The confirm callback runs before dismiss, so it can still read
 * that code, while dismiss resets it to 0.
 */
package com.belnemex.greencampus.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * @Title:CustomAlterDialog
 * @Package:com.belnemex.greencampus.framework.dialog
 * @Description:自定义diglog，显示文本与按钮
 * 
 */
public class CustomAlterDialog extends Dialog {

	private ClickListener mListener;
	private OnConfirmClickListener mOnConfirmClickListener;
	private Button mConfirmBtn, mCancelBtn;
	private String mMessage;
	/**
	 * Caller-chosen tag for the request being confirmed; reset to 0 on each dismiss.
	 */
	private int mRequestCode;
	private TextView mMessageView;
	private Context mContext;

	public CustomAlterDialog(Context context) {
		super(context, R.style.DialogStyle);
		mContext = context;
		initView();
		initListener();
	}

	public void setOnConfirmClikListener(OnConfirmClickListener listener) {
		mOnConfirmClickListener = listener;
	}

	@Override
	public void dismiss() {
		// Clearing here keeps a reused dialog from carrying an earlier code into its next showing.
		mRequestCode = 0;
		super.dismiss();
	}

	public void setMessage(String message) {
		mMessage = message;
		if (mMessage != null) {
			mMessageView.setText(mMessage);
		}
	}

	/**
	 * Resolves the id through the stored context, then sets the text the same way the string
	 * overload does.
	 */
	public void setMessage(int ResId) {
		mMessage = mContext.getResources().getString(ResId);
		if (mMessage != null) {
			mMessageView.setText(mMessage);
		}
	}

	public void setConfrimBtnText(String text) {
		if (text != null) {
			mConfirmBtn.setText(text);
		}
	}

	public void setCancelBtnText(String text) {
		if (text != null) {
			mCancelBtn.setText(text);
		}
	}
	
	public void setRequestCode(int requestCode) {
		mRequestCode = requestCode;
	}
	
	public int getRequstCode() {
		return mRequestCode;
	}

	private void initView() {
		setContentView(R.layout.dialog_delete);
		mConfirmBtn = (Button) findViewById(R.id.confirm_button);
		mCancelBtn = (Button) findViewById(R.id.cancel_button);
		mMessageView = (TextView) findViewById(R.id.delete_message_text);
		if (mMessage != null) {
			mMessageView.setText(mMessage);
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
			// Callback first, then dismiss, so the listener sees the request code before it is
			// cleared.
			case R.id.confirm_button:
				if (mOnConfirmClickListener != null) {
					mOnConfirmClickListener.Onclick();
					dismiss();
				}
				break;
			// Cancel only closes the dialog and calls back to no one.
			case R.id.cancel_button:
				dismiss();
				break;
			}
		}

	}
}
