/*
 * Shows a full-screen guide overlay with two images and closes when the confirm image is tapped;
 * touches outside it are ignored. The second image's top margin is computed in code so that it
 * sits within the screen space that is left over.
 */
package com.belnemex.greencampus.instantMessage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.DensityUtils;

public class GuideDialog extends Dialog {
	private ImageView mConfirmBtn;
	private ImageView mGuideImage1;
	private ImageView mGuideImage2;

	public GuideDialog(Context context) {
		super(context, R.style.FullDialogStyle);
		initView();
	}

	private void initView() {
		setContentView(R.layout.im_dialog_guide);
		mConfirmBtn = (ImageView) findViewById(R.id.guide_image_ok);
		mGuideImage1 = (ImageView) findViewById(R.id.kcb_guide_image1);
		mGuideImage2 = (ImageView) findViewById(R.id.kcb_guide_image2);
		setCanceledOnTouchOutside(false);
		RelativeLayout.LayoutParams layoutPar = (RelativeLayout.LayoutParams) mGuideImage2.getLayoutParams();
		// The space left is the screen height minus the status bar, the 59dp, 49dp and 20dp
		// dimensions, and the first image's measured height. For example, 1920 - 60 - 177 - 147 -
		// 60 - 400 = 1076 px gives a margin of 538. Integer division drops any odd pixel.
		int top = DensityUtils.getScreenHeight(getContext()) - DensityUtils.getStatusHeight(getContext())
				- getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_59dp)
				- getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_49dp)
				- getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_20dp)
				- DensityUtils.getMeasurHeigt(mGuideImage1);
		layoutPar.setMargins(0, top / 2, 0, 0);
		mGuideImage2.setLayoutParams(layoutPar);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

}
