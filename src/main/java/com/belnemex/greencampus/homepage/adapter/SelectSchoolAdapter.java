/*
 * Lists schools under group headers: a school flag of "1" is labelled as a nearby school and any
 * other flag as a hot school. setData replaces or extends the list, then sorts it by flag. getView
 * relies on that order and shows the header only when a school's flag differs from the one above
 * it.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.homepage.http.data.School;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectSchoolAdapter extends BaseAdapter {
	private List<School> mSchoolList = new ArrayList<>();
	private Context mContext;
	
	public SelectSchoolAdapter(Context context) {
		mContext = context;
	};
	
	/**
	 * With isMore false the list is replaced; with isMore true the new schools are appended.
	 * Either way the entries are copied into the adapter's own list before sorting.
	 */
	public void setData(List<School> list, boolean isMore) {
		if(!isMore) {
			mSchoolList.clear();
		}
		mSchoolList.addAll(list);
		// group the schools by their flag
		Collections.sort(mSchoolList, new Comparator<School>() {
			
			@Override
			public int compare(School lhs, School rhs) {
				// Flags compare as strings, so "1" sorts before "2". Collections.sort is stable,
				// so schools with equal flags keep their arrival order. A null flag would throw
				// here.
				return lhs.schoolFlag.compareTo(rhs.schoolFlag);
			}
		});
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mSchoolList.size();
	}

	@Override
	public School getItem(int position) {
		return mSchoolList.get(position);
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
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		School school = getItem(position);
		// Only the exact string "1" selects near_school; every other flag selects hot_school.
		String type = mContext.getString((school.schoolFlag).equals("1")?R.string.near_school:R.string.hot_school);
		// show the type header only on the first school of each group
		if(position == 0) {
			viewHolder.mSchoolType.setText(type);
			viewHolder.mSchoolTypeLayout.setVisibility(View.VISIBLE);
		} else {
			School lastSchool = getItem(position-1);
			// Example with flags 1, 1, 2: position 1 matches position 0 and hides its header,
			// while position 2 differs and shows hot_school. The header's visibility is set on
			// every path, so a recycled row never keeps a stale header.
			if(school.schoolFlag.equals(lastSchool.schoolFlag)) {
				viewHolder.mSchoolTypeLayout.setVisibility(View.GONE);
			} else {
				viewHolder.mSchoolType.setText(type);
				viewHolder.mSchoolTypeLayout.setVisibility(View.VISIBLE);
			}
		}
		viewHolder.mSchoolInfo.setText(school.schoolName);

		return convertView;
	}

	/**
	 * Inflates a row and caches its three child views in the tag for reuse.
	 */
	private View initView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_school_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.mSchoolInfo = (TextView) view.findViewById(R.id.tv_school_info);
		holder.mSchoolType = (TextView) view.findViewById(R.id.tv_school_type);
		holder.mSchoolTypeLayout = (LinearLayout) view.findViewById(R.id.school_type_layout);
		view.setTag(holder);

		return view;
	}

	private class ViewHolder {
		public TextView mSchoolInfo; 
		public TextView mSchoolType;
		public LinearLayout mSchoolTypeLayout;
	}
}
