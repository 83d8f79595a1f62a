/*
 * Inflates a full-screen popup with two choice entries and a cancel entry, all handled by one
 * shared click listener. Either choice calls the matching OnTakePhotoListener method if one is
 * registered, then dismisses; cancel and a tap on the outer layout only dismiss. The listener is
 * read at click time, so it can be set any time after construction.
 */
package com.belnemex.greencampus.homepage.popuwindows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * 功能:点击用户头像后的触发选择弹出框
 */
public class ImagePicker extends PopupWindow {
	
	private Context mContext;
	private LinearLayout mPopupLayout;
	private TextView mPhotographView , mLocalPictureView , mCancelView;
	private OnTakePhotoListener mOnTakePhotoListener;
	
	
	public ImagePicker(Context context) {
		this.mContext = context;
		initView();
	}
	
	public void setOnTakePictureClickListener( OnTakePhotoListener onTakePicture){
		this.mOnTakePhotoListener = onTakePicture;
	}
	
	private void initView(){
		
		View view = LayoutInflater.from( mContext ).inflate(R.layout.my_picker_take_photo, null );
		setContentView( view );
		setAnimationStyle( android.R.style.Animation_Dialog );
		setWidth( ViewGroup.LayoutParams.FILL_PARENT );
		setHeight( ViewGroup.LayoutParams.FILL_PARENT );
		// Focusable plus outside-touchable lets the back key and touches outside the window
		// dismiss the popup.
		this.setFocusable( true );
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
		setOutsideTouchable( true );
		
		mPopupLayout = (LinearLayout)view.findViewById( R.id.popup_layout );
		mPhotographView = (TextView)view.findViewById( R.id.take_picture );
		mLocalPictureView = (TextView)view.findViewById( R.id.local_picture );
		mCancelView = (TextView)view.findViewById( R.id.tv_cancel );
		ClickListener l = new ClickListener();
		
		// The outer layout gets the same listener, so a tap on it lands in the popup_layout case
		// and acts like cancel.
		mPopupLayout.setOnClickListener( l );
		mPhotographView.setOnClickListener( l );
		mLocalPictureView.setOnClickListener( l );
		mCancelView.setOnClickListener( l );
	}

	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			switch ( view.getId() ) {
			
			case R.id.local_picture:
				// The callback runs before dismiss, so the popup is still showing while the
				// listener starts its work.
				if ( mOnTakePhotoListener!=null ){
					mOnTakePhotoListener.onLocalPicture();
				}
				
				dismiss();
				break;
				
			case R.id.take_picture:
				if ( mOnTakePhotoListener!=null ){
					mOnTakePhotoListener.onTakePicture();
				}
				dismiss();
				break;
			
				
			case R.id.tv_cancel:
				dismiss();
				break;

			case R.id.popup_layout:
				dismiss();
				break;
			default:
				break;
			}
		}
		
	}
	
	public interface OnTakePhotoListener{
		
		public abstract void onTakePicture();
		
		public abstract void onLocalPicture();
	}
	
}
