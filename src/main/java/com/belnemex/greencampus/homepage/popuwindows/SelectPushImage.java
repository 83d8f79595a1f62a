/*
 * Shows a full-screen popup with two image-source entries and a cancel entry. Construction
 * inflates the layout and finds the views, then attaches listeners, in that order because
 * initListener uses the views found in initView. One shared listener routes the two entries to
 * their private helper methods and dismisses on cancel, while a separate listener dismisses on a
 * tap on the outer layout.
 */
package com.belnemex.greencampus.homepage.popuwindows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * 功能：需要添加图片的信的时候
 */
public class SelectPushImage extends PopupWindow {

	private Context mContext;
	private RelativeLayout mPushImageLayout;
	private TextView mChosePhone;
	private TextView mShootingImage;
	private TextView mCancle;

	public SelectPushImage(Context context) {
		super(context);
		this.mContext = context;
		initView();
		initListener();
	}

	private void initListener() {
		ClickListener clickListener = new ClickListener();
		mChosePhone.setOnClickListener(clickListener);
		mShootingImage.setOnClickListener(clickListener);
		mCancle.setOnClickListener(clickListener);
		mPushImageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initView() {

		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.home_select_pushimage, null);
		setContentView(view);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.shape_popupwindow));
		setOutsideTouchable(true);
		// The outer layout is cast to RelativeLayout, so the layout file must keep that type for
		// this id.
		mPushImageLayout = (RelativeLayout) view
				.findViewById(R.id.select_pushimage_layout);
		mShootingImage = (TextView) view.findViewById(R.id.shooting_image);
		mChosePhone = (TextView) view.findViewById(R.id.chose_myphone);
		mCancle = (TextView) view.findViewById(R.id.cancel);

	}

	private void goShootingImage() {
		
	}

	private void goChosePhone() {
		
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Ids not listed fall to default and are ignored; the outer layout has its own
			// dismissing listener instead.
			switch (v.getId()) {

			case R.id.shooting_image:
				goShootingImage();
				break;

			case R.id.chose_myphone:
				goChosePhone();
				break;

			case R.id.cancel:
				dismiss();
				break;

			default:
				break;
			}
		}

	}

}
