/*
 * Shows a full-screen guide dialog whose image is pushed down by a fixed top margin and which
 * closes through its OK image, not by a touch outside.
 */
package com.belnemex.greencampus.homepage.popuwindows;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnemex.greencampus.R;

public class GuideDialog extends Dialog {

	private ImageView mConfirmBtn;
	private ImageView mGuideImage1;
	
	public GuideDialog(Context context) {
		super(context ,R.style.FullDialogStyle );
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.my_dialog_guide);
		mConfirmBtn = (ImageView)findViewById(R.id.guide_image_ok);
		mGuideImage1 = (ImageView)findViewById(R.id.kcb_guide_image1);
		setCanceledOnTouchOutside( false );
		
		// The cast needs the image's parent in the layout to be a RelativeLayout, or a
		// ClassCastException is thrown.
		RelativeLayout.LayoutParams param = ( RelativeLayout.LayoutParams)mGuideImage1.getLayoutParams();
		// The margin is the sum of three dimension resources, each converted to whole pixels by
		// getDimensionPixelOffset before adding.
		int topMargins = getContext().getResources().getDimensionPixelOffset( R.dimen.dimen_25dp )+
						 getContext().getResources().getDimensionPixelOffset( R.dimen.dimen_78dp )+
						 getContext().getResources().getDimensionPixelOffset( R.dimen.dimen_10dp );
		param.setMargins(0, topMargins, 0, 0);
		
		mGuideImage1.setLayoutParams(param);
		
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
	}
}
