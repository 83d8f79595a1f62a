/*
 * Feeds a flat list of CourseResult rows. refreshData swaps in the list and notifies the view,
 * getView reuses rows through a ViewHolder tag, and fillData writes the course name, score, test
 * mode and grade type. fillData also toggles the score's enabled state and the make-up image
 * according to isPassed. Rows use the same layout as the make-up child rows.
 */
package com.belnemex.greencampus.courseResult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.http.data.CourseResult;
import com.belnemex.greencampus.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: ResultAdapter.java
 * @Description: 填充列表数据信息
 */
public class ResultAdapter extends BaseAdapter {

    /**
     * 上下文信息
     */
    private Context mContext;

    /**
     * 成绩信息
     */
    private List<CourseResult> mResultList;

    public ResultAdapter( Context context ) {
        mContext = context;
        mResultList = new ArrayList<>();
    }

    /**
     * 刷新数据
     *
     * @param resultList 待显示的信息
     */
    public void refreshData( List<CourseResult> resultList ) {
        // The list is kept by reference and must be non-null, because getCount calls size on it.
        mResultList = resultList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public Object getItem( int position ) {
        return mResultList.get(position);
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View view, ViewGroup viewGroup ) {
        if (view == null) {
            // Calls the private no-argument getView overload, which inflates a new row and tags it
            // with its ViewHolder; a recycled row already carries that tag.
            view = getView();
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        fillData(viewHolder, position);
        return view;
    }

    /**
     * 加载新的视图
     *
     * @return 加载了新的界面的view
     */
    private View getView() {
        ViewHolder viewHolder = new ViewHolder();
        // The view is inflated with no parent, so root layout parameters from the XML are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cj_adapter_make_up_child, null);
        viewHolder.mCourseView = (TextView) view.findViewById(R.id.course_name_text);
        viewHolder.mTextScoreView = (TextView) view.findViewById(R.id.test_score_text);
        viewHolder.mTextTypeView = (TextView) view.findViewById(R.id.test_type_text);
        viewHolder.mTextStateView = (TextView) view.findViewById(R.id.test_state_text);
        viewHolder.mMakeUpImage = (ImageView) view.findViewById(R.id.make_up_image);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * 填充视图
     *
     * @param viewHolder ViewHolder
     * @param position 待填充的view的position
     */
    private void fillData( ViewHolder viewHolder, int position ) {
        CourseResult courseResultData = mResultList.get(position);
        viewHolder.mCourseView.setText(StringUtils.getLegalString(courseResultData.courseName));
        viewHolder.mTextScoreView.setText(StringUtils.getLegalString(courseResultData.totalScore));
        viewHolder.mTextTypeView.setText(StringUtils.getLegalString(courseResultData.testModeName));
        viewHolder.mTextStateView.setText(StringUtils.getLegalString(courseResultData.gradeTypeName));
        int passCode = courseResultData.isPassed;
        // An isPassed value of 1 enables the score and shows the make-up image; any other value
        // disables the score and removes the image with GONE. Both branches set both properties,
        // which clears any state left on a recycled row.
        if (passCode == 1) {
            viewHolder.mTextScoreView.setEnabled(true);
            viewHolder.mMakeUpImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTextScoreView.setEnabled(false);
            viewHolder.mMakeUpImage.setVisibility(View.GONE);
        }
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        public TextView mCourseView;
        public TextView mTextScoreView;
        public TextView mTextTypeView;
        public TextView mTextStateView;
        public ImageView mMakeUpImage;
    }
}
