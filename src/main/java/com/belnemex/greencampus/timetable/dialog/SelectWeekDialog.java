/*
 * Shows a grid of week numbers 1 to 25 that the user can toggle on and off, then reports the
 * chosen weeks as one comma-separated string. The constructor runs three steps in a fixed order:
 * initMemberValue builds the week map, initView hands that map to the grid adapter, and
 * initListener wires the buttons and grid found by initView. Each grid tap flips one week in the
 * shared map and passes the map back to the adapter. Confirm joins the checked weeks, passes them
 * to the optional listener and dismisses the dialog, while cancel only dismisses it.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.adapter.SelectWeekAdapter;

public class SelectWeekDialog extends Dialog {
	private Button mCancelbtn;
	private Button mConfirmbtn;
	private GridView mWeekGrid;

	private SparseBooleanArray mWeekNumList;
	private SelectWeekAdapter mAdapter;
	private ClickListener mClickListener;
	private ItemClickLinstener mItemClickLinstener;
	private OnConfirmClickListener mOnConfirmClickListener;

	public SelectWeekDialog(Context context) {
		super(context, R.style.DialogStyle);
		// The order matters: initView passes mWeekNumList to the adapter, and initListener needs
		// the views that initView finds.
		initMemberValue();
		initView();
		initListener();
	}

	public void setOnConfirmClikListener(OnConfirmClickListener listener) {
		this.mOnConfirmClickListener = listener;
	}

	private void initMemberValue() {
		this.mWeekNumList = new SparseBooleanArray();

		// Keys run from 1 to 25 and every week starts unchecked.
		for (int i = 1; i <= 25; i++) {
			this.mWeekNumList.put(i, false);
		}
	}

	private void initView() {
		this.setContentView(R.layout.kcb_dialog_week_number);

		this.mCancelbtn = (Button) this.findViewById(R.id.cancel_button);
		this.mConfirmbtn = (Button) this.findViewById(R.id.confirm_button);
		this.mWeekGrid = (GridView) this.findViewById(R.id.week_gridview);

		this.mAdapter = new SelectWeekAdapter(this.getContext(),
				this.mWeekNumList);
		this.mWeekGrid.setAdapter(this.mAdapter);

	}

	private void initListener() {
		this.mClickListener = new ClickListener();
		this.mItemClickLinstener = new ItemClickLinstener();

		this.mConfirmbtn.setOnClickListener(this.mClickListener);
		this.mCancelbtn.setOnClickListener(this.mClickListener);

		this.mWeekGrid.setOnItemClickListener(this.mItemClickLinstener);
	}

	private void confirm() {
		String week = "";
		// The scan is ascending, so the result is sorted. For example, with weeks 10 and 3 checked
		// it builds "3,10," and the trim below makes it "3,10". With nothing checked, the listener
		// receives an empty string.
		for (int i = 1; i <= 25; i++) {
			if (this.mWeekNumList.get(i)) {
				week += i + ",";
			}
		}

		// 去掉末尾的逗号
		if (week.length() > 0) {
			week = week.substring(0, week.length() - 1);
		}

		// The listener is optional, and the dialog closes whether or not one is set.
		if (this.mOnConfirmClickListener != null) {
			this.mOnConfirmClickListener.Onclick(week);
		}

		dismiss();
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.cancel_button:
				dismiss();
				break;
			case R.id.confirm_button:
				confirm();
				break;
			}
		}

	}

	private class ItemClickLinstener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
			// Grid positions start at 0 and week keys start at 1, so tapping position 0 flips week
			// 1.
			boolean isChecked = !SelectWeekDialog.this.mWeekNumList
					.get(position + 1);
			SelectWeekDialog.this.mWeekNumList.put(position + 1, isChecked);
			SelectWeekDialog.this.mAdapter
					.notifyDataSetChanged(SelectWeekDialog.this.mWeekNumList);
		}

	}

	public interface OnConfirmClickListener {
		void Onclick(String week);
	}
}
