/*
 * Shows a full-screen popup holding a list of strings and hands the tapped string to an
 * OnInfoPicked callback before dismissing. Construction inflates the layout and attaches an
 * InfoPickerAdapter, then wires the item and backdrop listeners, so initView must run before
 * initListener. setPickerList refreshes the adapter and, for lists longer than SHOW_MAX_ITEM,
 * gives the content box a fixed height sized for that many rows, leaving the ListView to scroll
 * the rest.
 */
package com.belnemex.greencampus.homepage.popuwindows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.homepage.adapter.InfoPickerAdapter;

import java.util.List;

/**
 * 功能ListView样式的选择弹出框
 */
public class InfoPicker extends PopupWindow {

	private final int SHOW_MAX_ITEM = 6 ;
	private Context mContext;
	private LinearLayout mPopupLayout , mContentLayout;
	private ListView mSexListView ;
	private OnInfoPicked mOnInfoPicked;
	private InfoPickerAdapter mAdapter;
	
	public InfoPicker(Context context) {
		super( context );
		this.mContext = context;
		initView();
		initListener();
	}
	
	public void setOnInfoPicked( OnInfoPicked li){
		mOnInfoPicked = li;
	}
	
	public void setPickerList(List<String> pickList){
		this.mAdapter.refreshData(pickList);
		// With six items or fewer the existing layout params are left as they are.
		if ( pickList.size()>SHOW_MAX_ITEM ){
			//设置一个初始高度
			int itemHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_40dp );
			int pickHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_30dp );
			int layoutWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_240dp );
			// Height is SHOW_MAX_ITEM rows plus pickHeight, all in pixels: if rows resolve to 40px
			// and pickHeight to 30px, 6*40+30 = 270px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, itemHeight*SHOW_MAX_ITEM+pickHeight );
			mContentLayout.setLayoutParams( params );
		}
	}
	
	private void initListener( ){
		mSexListView.setOnItemClickListener(new ItemClickListener());
		// A tap on the outer layout dismisses, the same as tapping outside the list.
		mPopupLayout.setClickable( true );
		mPopupLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private void initView(){
		
		View view = LayoutInflater.from( mContext ).inflate(R.layout.homepager_select_sex , null);
		setContentView( view );
		setAnimationStyle( android.R.style.Animation_Dialog );
		setWidth( ViewGroup.LayoutParams.FILL_PARENT );
		setHeight( ViewGroup.LayoutParams.FILL_PARENT );
		this.setFocusable( true );
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
		setOutsideTouchable( true );
		mSexListView = (ListView)view.findViewById( R.id. popup_list );
		mPopupLayout = (LinearLayout)view.findViewById(R.id.popup_layout);
		mContentLayout = (LinearLayout)view.findViewById(R.id.content_layout );
		mAdapter = new InfoPickerAdapter(mContext );
		mSexListView.setAdapter(mAdapter);
	}
	
	/**
	 * 列表的点击事件
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				
			if ( mOnInfoPicked!=null ){
				// The tapped row's adapter item is handed over, and the popup closes whether or
				// not a callback is set.
				mOnInfoPicked.Onclick( mAdapter.getItem( position ));
			}
			
			dismiss();
		}
	}
	
	
	/**
	 * 选择点击的结果
	 */
	public interface OnInfoPicked{
		public void Onclick(String result);
	}
	
}
