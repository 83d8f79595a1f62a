package com.belnemex.greencampus.courseResult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.http.data.SemesterDetail;
import com.belnemex.greencampus.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: SemesterAdapter.java
 * @Description: 学期适配器
 */
public class SemesterAdapter extends BaseAdapter {

    /**
     * 学期列表
     */
    private List<SemesterDetail> mTermList;

    /**
     * 上下文信息
     */
    private Context mContext;

    public SemesterAdapter( Context context ) {
        mContext = context;
        mTermList = new ArrayList<>();
    }

    /**
     * 刷新数据
     * @param termList 待显示的学期列表
     */
    public void refreshData( List<SemesterDetail> termList ) {
        // termList must be non-null. It is copied, so the blank entry below stays out of the caller's list.
        mTermList = new ArrayList<>(termList);
        // An odd-length list gets one blank SemesterDetail appended so the count is even; for
        // example, 5 semesters give 6 entries.
        if (mTermList.size() % 2 == 1) {
            mTermList.add(new SemesterDetail());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTermList.size();
    }

    @Override
    public Object getItem( int position ) {
        return mTermList.get(position);
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View view, ViewGroup viewGroup ) {
        if (view == null) {
            view = initView();
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        fillData(viewHolder, position);
        return view;
    }

    /**
     * 填充数据
     * @param position 待填充数据的view的position
     */
    private void fillData( ViewHolder viewHolder, int position ) {
        SemesterDetail termData = mTermList.get(position);
        viewHolder.mTermName.setText(StringUtils.getLegalString(termData.name));
    }

    /**
     * 初始化view
     * @return 加载数据后的view
     */
    private View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cj_adapter_semester, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mTermName = (TextView) view.findViewById(R.id.term_name_text);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * ViewHolder的实现
     */
    private class ViewHolder {
        /**
         * 学期名称
         */
        public TextView mTermName;
    }
}
