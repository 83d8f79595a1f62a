/*
 * Lists hobbies to choose from and shows a tick image on each hobby whose selected flag is set.
 * setData stores the full list and sets that flag directly on its Hobby objects for every id found
 * in the selected list. The selection state therefore lives in the hobby objects, not in the
 * adapter.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.homepage.http.data.Hobby;

import java.util.ArrayList;
import java.util.List;

public class SelectHobbyAdapter extends BaseAdapter {
	private List<Hobby> mHobbyList = new ArrayList<>();
	private Context mContext;
	
	public SelectHobbyAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Keeps the caller's list object. selectedHobbyList must not be null, and flags already true
	 * are never reset here.
	 */
	public void setData(List<Hobby> hobbyList, List<Hobby> selectedHobbyList) {
		mHobbyList = hobbyList;
		setSelectedData(selectedHobbyList);
		notifyDataSetChanged();
	}
	
	// marks every hobby of the list that also appears in the selected list
	private void setSelectedData(List<Hobby> selectedHobbyList) {
		for(Hobby selecteHobby : selectedHobbyList) {
			// Because of the break, each selected hobby marks only the first entry with the same
			// id. A selected id missing from the list marks nothing. The work grows with the
			// product of both list sizes.
			for(Hobby hobby : mHobbyList) {
				// Ids are compared with equals, so each hobby.id in the full list must not be
				// null.
				if (hobby.id.equals(selecteHobby.id)) {
					hobby.selected = true;
					break;
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return mHobbyList.size();
	}

	@Override
	public Hobby getItem(int position) {
		return mHobbyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = initView(parent);
		}
		
		Hobby hobby = getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.mHobbyInfo.setText(StringUtils.getLegalString(hobby.name));
		// Visibility is set on every call, so a recycled row never keeps another hobby's tick.
		viewHolder.mSelectOk.setVisibility(hobby.selected?View.VISIBLE:View.GONE);

		return convertView;
	}

	/**
	 * Inflates a row and stores its holder as the tag that getView reads back.
	 */
	private View initView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_hobby_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.mHobbyInfo = (TextView) view.findViewById(R.id.hobby_info);
		holder.mSelectOk = (ImageView) view.findViewById(R.id.select_ok);
		view.setTag(holder);

		return view;
	}

	private class ViewHolder {
		public TextView mHobbyInfo; 
		public ImageView mSelectOk;
	}
}
