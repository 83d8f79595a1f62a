/*
 * Tips dialog with one message and a confirm button. Its views are bound in the constructor, so
 * the setters work before the dialog is shown. Tapping either the confirm button or the popup
 * layout dismisses it. No callback reaches the caller.
 */
package com.belnemex.greencampus.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * @Title:RemindDialog
 * @Package:com.belnemex.greencampus.framework.dialog
 * @Description: 用于显示提醒dialog
 * 
 */
public class RemindDialog extends Dialog {
	private ClickListener mListener;
	private Button mConfirmBtn;
	private TextView mMessageView;
	private LinearLayout mPopupLayout;

	public RemindDialog(Context context) {
		super(context, R.style.DialogStyle);
		initView();
		initListener();
	}

	public void setTipsMessage(String message) {
		mMessageView.setText(message);
	}

	/**
	 * The int overloads resolve string resources through the dialog's own context.
	 */
	public void setTipsMessage(int strId) {
		mMessageView.setText(getContext().getString(strId));
	}

	public void setConfirmButtonText(int strId) {
		mConfirmBtn.setText(getContext().getString(strId));
	}

	public void setConfirmButtonText(String text) {
		mConfirmBtn.setText(text);
	}

	private void initListener() {
		// Taps on the popup layout view also close the dialog.
		mPopupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mListener = new ClickListener();
		mConfirmBtn.setOnClickListener(mListener);
	}

	private void initView() {
		setContentView(R.layout.dialog_remind_tips);
		mPopupLayout = (LinearLayout) findViewById(R.id.popup_layout);
		mConfirmBtn = (Button) findViewById(R.id.confr_btn);
		mMessageView = (TextView) findViewById(R.id.tips_message);
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.confr_btn:
				dismiss();
				break;

			}
		}
	}
}
