/*
 * Feeds a two-level expandable list of make-up exam results. Each group is a
 * CourseResult.TermReturningCourse shown by its name, and its children are the CourseResult
 * entries in its courseResultList. refreshData swaps in a new list and notifies the view, which
 * then calls the count, group and child methods. Row views are inflated once and reused through a
 * ViewHolder stored in their tag. Each child row shows the course name, score, test mode and grade
 * type, and the isPassed code toggles the score's enabled state and a make-up marker image.
 */
package com.belnemex.greencampus.courseResult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.http.data.CourseResult;
import com.belnemex.greencampus.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: MakeUpAdapter.java
 * @Description: 填充补考列表信息
 */

public class MakeUpAdapter extends BaseExpandableListAdapter {

    /**
     * 显示数据
     */
    private List<CourseResult.TermReturningCourse> mResultList;

    /**
     * 上下文信息
     */
    private Context mContext;

    /**
     * Starts with an empty list, so the counts are 0 before refreshData is called.
     */
    public MakeUpAdapter( Context context ) {
        mContext = context;
        mResultList = new ArrayList<>();
    }

    /**
     * 刷新数据
     *
     * @param resultList 待显示的数据
     */
    public void refreshData( List<CourseResult.TermReturningCourse> resultList ) {
        // The caller's list is kept by reference and must be non-null, because getGroupCount calls
        // size on it.
        mResultList = resultList;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild( int groupPosition, int childPosition ) {
        // Both positions come from the list view and index straight into the current list;
        // getChildrenCount gives the valid child range.
        return mResultList.get(groupPosition).courseResultList.get(childPosition);
    }

    @Override
    public long getChildId( int groupPosition, int childPosition ) {
        // IDs are plain positions, which shift whenever the data is refreshed, so hasStableIds
        // returns false.
        return childPosition;
    }

    @Override
    public View getChildView( int groupPosition, int childPosition, boolean isLastChild,
            View childView, ViewGroup childViewGroup ) {
        // A null childView means no recycled row is available; a reused row already carries its
        // ChildViewHolder tag.
        if (childView == null) {
            childView = childInitView();
        }
        ChildViewHolder viewHolder = (ChildViewHolder) childView.getTag();
        fillChildData(viewHolder, groupPosition, childPosition);
        return childView;
    }

    @Override
    public int getChildrenCount( int groupPosition ) {
        // Every group's courseResultList must be non-null.
        return mResultList.get(groupPosition).courseResultList.size();
    }

    @Override
    public Object getGroup( int groupPosition ) {
        return mResultList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mResultList.size();
    }

    @Override
    public long getGroupId( int groupPosition ) {
        return groupPosition;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View view,
            ViewGroup viewGroup ) {
        if (view == null) {
            view = initGourpView();
        }
        GourpViewHolder viewHodler = (GourpViewHolder) view.getTag();
        fillGourpData(viewHodler, groupPosition);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition ) {
        // Child rows do not respond to selection.
        return false;
    }

    /**
     * 初始化Group View
     *
     * @return 初始化之后的group View
     */
    private View initGourpView() {
        GourpViewHolder viewHolder = new GourpViewHolder();
        // The view is inflated with no parent, so the layout parameters of the layout's root are
        // not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cj_adatper_make_up_group, null);
        viewHolder.mTimeTextView = (TextView) view.findViewById(R.id.semester_view);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * 填充Group视图数据
     *
     * @param viewHolder Group的ViewHolder
     * @param gourpPosition 填充的group位置
     */
    private void fillGourpData( GourpViewHolder viewHolder, int gourpPosition ) {
        // The group header shows the term name as is, while child fields pass through
        // StringUtils.getLegalString.
        viewHolder.mTimeTextView.setText(mResultList.get(gourpPosition).name);
    }

    /**
     * 初始化Child View
     *
     * @return 初始化之后的Child View
     */
    private View childInitView() {
        ChildViewHolder viewHolder = new ChildViewHolder();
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
     * 填充Child视图数据
     *
     * @param viewHolder Child ViewHolder
     * @param groupPosition Child的groupPosition
     * @param childPosition 待填充Child的childPosition
     */
    private void fillChildData( ChildViewHolder viewHolder, int groupPosition, int childPosition ) {
        // Uses getChild, so the same indexing rules apply here.
        CourseResult courseResultData = (CourseResult) getChild(groupPosition, childPosition);
        viewHolder.mCourseView.setText(StringUtils.getLegalString(courseResultData.courseName));
        viewHolder.mTextScoreView.setText(StringUtils.getLegalString(courseResultData.totalScore));
        viewHolder.mTextTypeView.setText(StringUtils.getLegalString(courseResultData.testModeName));
        viewHolder.mTextStateView.setText(StringUtils.getLegalString(courseResultData.gradeTypeName));
        // An isPassed value of 1 enables the score text and shows the make-up image. Any other
        // value, such as 0, disables the score and hides the image with View.GONE, so it takes no
        // space.
        int passCode = courseResultData.isPassed;
        // Both branches set both properties; otherwise a recycled row would keep the previous
        // row's state.
        if (passCode == 1) {
            viewHolder.mTextScoreView.setEnabled(true);
            viewHolder.mMakeUpImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTextScoreView.setEnabled(false);
            viewHolder.mMakeUpImage.setVisibility(View.GONE);
        }
    }

    /**
     * Group的ViewHolder
     */
    private class GourpViewHolder {
        public TextView mTimeTextView;
    }

    /**
     * Child的ViewHolder
     */
    private class ChildViewHolder {
        public TextView mCourseView;
        public TextView mTextScoreView;
        public TextView mTextTypeView;
        public TextView mTextStateView;
        public ImageView mMakeUpImage;
    }
}
