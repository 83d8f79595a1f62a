/*
 * Shows a popup of expression pages, each a grid of up to 15 expression names, and edits a target
 * EditText from those taps. initView inflates the layout, builds the names ee_1 to ee_N from
 * SmileUtils.getSmileCount(), and fillPager turns them into grid pages for the CustomViewPager. A
 * grid tap reads the public static String field of SmileUtils with the tapped name through
 * reflection and appends its SmileUtils.getSmiledText form while the length cap allows. Delete
 * taps and the EditText's DEL key share deleteEditText, which removes a whole recognised bracket
 * code or one character. Only the two-argument constructor attaches the EditText that both paths
 * use.
 */
package com.belnemex.greencampus.campusBBS.dialog;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情选择器
 */
public class SmilePicker extends PopupWindow {

	private Context mContext;
	private List<String> reslist;
	private EditText mEditTextContent;
	private CustomViewPager mPager;
	/**
	 * Page size: the page count in fillPager and the subList bounds in getGridChildView both
	 * derive from it.
	 */
	private final int COUNT_ONE_PAGE = 15;
	private final int MAX_LENTH = Integer.MAX_VALUE;
	/**
	 * Only the two-argument constructor sets this to MAX_LENTH; otherwise it stays at the int
	 * default 0 until setMaxLenth is called.
	 */
	private int mMaxLength;

	/**
	 * 构造一个emoji对话框
	 * 
	 * @param context
	 *            Context对象
	 * @param editText
	 *            要往后追加表情的EditText
	 */
	public SmilePicker(Context context, EditText editText) {
		this(context);
		mEditTextContent = editText;
		// Consumes each DEL key-down so the EditText's own deletion does not run; deleteEditText
		// removes a whole expression code or one character instead.
		mEditTextContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 软键盘的删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					deleteEditText();
					return true;
				}
				return false;
			}

		});
		mMaxLength = MAX_LENTH;
	}

	public void setMaxLenth(int maxlenth) {
		mMaxLength = maxlenth;
	}

	public SmilePicker(Context context) {
		this.mContext = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.tb_popup_expression, null);
		super.setContentView(view);

		setAnimationStyle(android.R.style.Animation_Dialog);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
		setOutsideTouchable(true);
		mPager = (CustomViewPager) view.findViewById(R.id.expression_pager);
		reslist = getExpressionRes(SmileUtils.getSmileCount());
		fillPager();
	}

	/**
	 * 填充表情viewpager,每15个表情组成一个GridView，然后填充ViewPager。
	 */
	private void fillPager() {
		List<View> views = new ArrayList<View>();
		// The do-while always builds at least one page, and ceil(count/15) pages in general: with
		// 35 expressions count goes 35, 20, 5, -10, giving pages 1 to 3; with 0 it still adds one
		// empty page.
		int count = SmileUtils.getSmileCount();
		int i = 1;
		do {
			views.add(getGridChildView(i));
			i++;
			count -= COUNT_ONE_PAGE;
		} while (count > 0);

		mPager.setAdapter(new CustomViewPager.CustomerViewPagerAdapter(views));
	}

	/**
	 * 生成指定数量的表情资源名称列表
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	/**
	 * 生成ViewPager的Child item. 每15个表情组成一个GridView
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(mContext, R.layout.tb_popup_expression_gridview, null);
		CustomGridView gv = (CustomGridView) view.findViewById(R.id.expression_gridview);

		/** 获取当前页的表情集合 */
		List<String> list = reslist.subList((i - 1) * COUNT_ONE_PAGE,
				(i * COUNT_ONE_PAGE > reslist.size() ? reslist.size() : i * COUNT_ONE_PAGE));

		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(mContext, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				try {
					// Any item other than the delete marker is used as a field name on SmileUtils,
					// and the field's static value is the text that gets inserted.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.belnemex.greencampus.framework.utils.SmileUtils");
						Field field = clz.getField(filename);
						String Smile = (String) field.get(null);
						// The cap compares raw text lengths: with 10 characters present, a
						// 4-character code and a cap of 12, 14 > 12 and nothing is appended.
						int currentEidtLength = mEditTextContent.getText().toString().length();
						int nextSmileLength = Smile.length();
						if (currentEidtLength + nextSmileLength <= mMaxLength)
							mEditTextContent.append(SmileUtils.getSmiledText(mContext, Smile));
					} else { // 删除文字或者表情
						deleteEditText();
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	/**
	 * Deletes only text before the cursor: for "hi[ab]" with the cursor at 6, the last "[" is at
	 * 2. If SmileUtils.containsKey("[ab]") is true, characters 2 to 6 go; otherwise only the
	 * character at 5 goes. Cursor at 0 or empty text does nothing.
	 */
	private void deleteEditText() {
		if (!TextUtils.isEmpty(mEditTextContent.getText())) {
			int selectionStart = mEditTextContent.getSelectionStart();
			if (selectionStart > 0) {
				String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
				int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
				if (i != -1) {
					CharSequence cs = tempStr.substring(i, selectionStart);
					if (SmileUtils.containsKey(cs.toString()))
						mEditTextContent.getEditableText().delete(i, selectionStart);
					else
						mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
				} else {
					mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
				}
			}
		}
	}
}
