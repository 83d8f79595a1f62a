/*
 * Shows a list of Hobby entries as white text chips built in code, each with one of four
 * background shapes chosen by its position. setData swaps in the caller's list and refreshes the
 * view. getHobbiesStr reads the same list back as a formatted string of hobby ids, so the ids it
 * returns match the rows on screen.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.homepage.http.data.Hobby;

import java.util.ArrayList;
import java.util.List;

public class MyHobbyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Hobby> mHobbies = new ArrayList<Hobby>();

	public MyHobbyAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The list object itself is kept, not copied. hobbies must not be null, because getCount and
	 * getHobbiesStr read it directly.
	 */
	public void setData(List<Hobby> hobbies) {
		mHobbies = hobbies;
		notifyDataSetChanged();
	}

	/**
	 * Ids are gathered in list order, one per hobby, so a hobby listed twice gives its id twice.
	 * An empty list passes an empty list to the formatter.
	 */
	public String getHobbiesStr() {
		List<String> hobbyIds = new ArrayList<String>();
		for (Hobby hobby : mHobbies) {
			hobbyIds.add(hobby.id);
		}
		return StringUtils.formatStringList(hobbyIds);
	}

	@Override
	public int getCount() {
		return mHobbies.size();
	}

	@Override
	public Hobby getItem(int position) {
		return mHobbies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		// Styling is applied only when a new view is built: text size in pixels from a dimension
		// resource, colour, padding and wrap-content layout params. A recycled view keeps that
		// styling, and only its background and text are reset below.
		if (convertView == null) {
			textView = new TextView(mContext);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
					.getDimensionPixelOffset(R.dimen.dimen_12dp));
			textView.setTextColor(Color.WHITE);
			int PaddingLeft = mContext.getResources()
					.getDimensionPixelOffset(R.dimen.dimen_15dp);
			int paddingTop = mContext.getResources()
					.getDimensionPixelOffset(R.dimen.dimen_5dp);
			textView.setPadding(PaddingLeft, paddingTop, PaddingLeft, paddingTop);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			textView = (TextView)convertView;
		}
		// Backgrounds repeat every four rows. Position 5 gives 5 % 4 = 1 and so shape_hobby_bg_2.
		// The default branch is reached only for negative positions.
		switch (position % 4) {
		case 0:
			textView
					.setBackgroundResource(R.drawable.shape_hobby_bg_1);
			break;
		case 1:
			textView
					.setBackgroundResource(R.drawable.shape_hobby_bg_2);
			break;
		case 2:
			textView
					.setBackgroundResource(R.drawable.shape_hobby_bg_3);
			break;
		case 3:
			textView
					.setBackgroundResource(R.drawable.shape_hobby_bg_4);
			break;
		default:
			break;
		}
		textView.setText(getItem(position).name);
		return textView;
	}

}
