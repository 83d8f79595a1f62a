/*
 * Shows the interests layout and closes when its popup layout is tapped. initView must run before
 * initListener because the listener is attached to the view that initView looks up.
 */
package com.belnemex.greencampus.instantMessage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;

public class InterestsDialog extends Dialog {
	private LinearLayout mPopupLayout;

	public InterestsDialog(Context context) {
		super(context, R.style.DialogStyle);
		initView();
		initListener();
	}

	private void initListener() {
		mPopupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initView() {
		setContentView(R.layout.im_interests_dialog);
		mPopupLayout = (LinearLayout) findViewById(R.id.popup_layout);

	}
}
