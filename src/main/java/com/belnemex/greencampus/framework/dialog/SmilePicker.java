/*
 * Popup that shows expression icons in pages of 15 and writes the chosen ones into an EditText.
 * The constructor inflates the layout, builds the names ee_1 to ee_N from the count in SmileUtils,
 * and fills one grid page per slice of that list. The two-argument form also binds the edit field
 * and takes over its delete key. Picking an item looks up its text in SmileUtils by reflection and
 * appends it if the length limit allows. The delete entry and the delete key both go through
 * deleteEditText.
 */
package com.belnemex.greencampus.framework.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.ExpressionAdapter;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.widget.CustomGridView;
import com.belnemex.greencampus.framework.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:SmilePicker
 * @Package:com.belnemex.greencampus.framework.dialog
 * @Description: 表情选择器实现
 * 
 */
public class SmilePicker extends PopupWindow {

	private final int COUNT_ONE_PAGE = 15;
	private Context mContext;
	private EditText mEditTextContent;
	private CustomViewPager mPager;
	private List<String> reslist;
	/**
	 * Default limit, so the two-argument constructor starts with no practical cap until
	 * setMaxLenth is called.
	 */
	private final int MAX_LENTH = Integer.MAX_VALUE;
	private int mMaxLength;

	public SmilePicker(Context context) {
		super();
		mContext = context;
		initView();
	}

	public SmilePicker(Context context, EditText editText) {
		this(context);
		mEditTextContent = editText;
		mEditTextContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int key, KeyEvent keyEvent) {
				if (key == KeyEvent.KEYCODE_DEL
						&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					deleteEditText();
					return true;
				}
				return false;
			}
		});
		// 默认设置最大值
		mMaxLength = MAX_LENTH;
	}

	public void setMaxLenth(int maxLength) {
		mMaxLength = maxLength;
	}

	private void initView() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dailog_smile_picker, null);

		setContentView(view);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.shape_popupwindow));
		setOutsideTouchable(true);
		mPager = (CustomViewPager) view.findViewById(R.id.expression_pager);
		reslist = getExpressionRes(SmileUtils.getSmileCount());
		fillPager();

	}

	private void fillPager() {
		List<View> views = new ArrayList<View>();
		int count = SmileUtils.getSmileCount();
		int page = 1;
		// The do-while gives at least one page even with no expressions. With 35 expressions the
		// count goes 35, 20, 5, giving pages 1 to 3.
		do {
			views.add(getGridChildView(page++));
			count -= COUNT_ONE_PAGE;
		} while (count > 0);
		mPager.setAdapter(new CustomViewPager.CustomerViewPagerAdapter(views));
	}

	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);

		}
		return reslist;
	}

	private View getGridChildView(int page) {
		View view = View.inflate(mContext, R.layout.dialog_smile_picker_gridview, null);
		CustomGridView gv = (CustomGridView) view.findViewById(R.id.expression_gridview);
		// Page p covers indices (p-1)*15 up to p*15, capped at the list size; page 3 of 35 is 30
		// to 35.
		List<String> subList = reslist.subList((page - 1) * COUNT_ONE_PAGE,
				(page * COUNT_ONE_PAGE > reslist.size() ? reslist.size() : page
						* COUNT_ONE_PAGE));
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(mContext, 1, subList);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.belnemex.greencampus.framework.utils.SmileUtils");
						// Reading the static field with a null receiver yields the expression's
						// text, whose length is then checked against the limit.
						String Smile = (String) clz.getField(filename).get(null);
						int currentEidtLength = mEditTextContent.getText()
								.toString().length();
						int nextSmileLength = Smile.length();
						// For example, with 10 characters typed, a 4-character expression and a
						// limit of 12, the total of 14 exceeds 12 and nothing is appended.
						if (currentEidtLength + nextSmileLength <= mMaxLength) {
							mEditTextContent.append(SmileUtils.getSmiledText(
									mContext, Smile));
						}
					} else { // 删除文字或者表情
						deleteEditText();
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	private void deleteEditText() {
		if (!TextUtils.isEmpty(mEditTextContent.getText())) {
			int selectionStart = mEditTextContent.getSelectionStart();
			// A cursor at 0, or no selection (-1), leaves the text unchanged; only what sits just
			// before the selection start is removed.
			if (selectionStart > 0) {
				String tempStr = mEditTextContent.getText().toString()
						.substring(0, selectionStart);
				int i = tempStr.lastIndexOf("[");
				if (i != -1) {
					CharSequence cs = tempStr.substring(i, selectionStart);
					// If the text from the last "[" to the cursor is a known key, the whole token
					// goes in one step; for example, "ab[xy]" with the cursor at 6 loses indices 2
					// to 6 when "[xy]" is a key. Otherwise only one character is removed.
					if (SmileUtils.containsKey(cs.toString()))
						mEditTextContent.getEditableText().delete(i,
								selectionStart);
					else
						mEditTextContent.getEditableText().delete(
								selectionStart - 1, selectionStart);
				} else {
					mEditTextContent.getEditableText().delete(
							selectionStart - 1, selectionStart);
				}
			}
		}
	}

}
