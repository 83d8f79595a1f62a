/*
 * Binds a list of Classmate records to rows that show a circular head image, a nickname, a sex
 * marker, the enrolment year with the major, and an optional mood line. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, fills the text fields, then asks an
 * ImageDownloader for the head image and falls back to a default drawable when none comes back.
 * One listener, which holds the adapter only through a WeakReference, calls notifyDataSetChanged
 * when a download succeeds, so the rows are rebound and the image lookup runs again. setData swaps
 * the whole list and triggers the same redraw.
 */
package com.belnemex.greencampus.timetable.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.timetable.http.data.Classmate;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassmateListAdapter extends BaseAdapter {

    private Context mContext;

    private List<Classmate> mClassmateList;

    /**
     * Created once in the constructor and handed to every downloader that initHeadImage builds, so
     * all rows report to this same instance.
     */
    private ImageDownloadListener mListener;

    public ClassmateListAdapter(Context context, List<Classmate> classmateList) {
        mContext = context;
        mClassmateList = classmateList;
        mListener = new ImageDownloadListener(this);
    }

    @Override
    public int getCount() {

        return mClassmateList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null instead of throwing when the list is null or empty, or when position is at
        // or past its size.
        return (mClassmateList != null && mClassmateList.size() > 0 && mClassmateList.size() > position) ? mClassmateList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh row is inflated; a recycled row already carries the ViewHolder that
        // initView stored in its tag.
        if (convertView == null) {
            convertView = initView(parent);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        fillData(viewHolder, mClassmateList.get(position));

        initHeadImage(viewHolder, position);

        return convertView;
    }

    public void setData(List<Classmate> classmateList) {

        mClassmateList = classmateList;

        notifyDataSetChanged();
    }

    private View initView(ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.kcb_adapter_classmate_list,
                parent, false);
        viewHolder.mNameTextView = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.mDepartmentTextViewt = (TextView) view.findViewById(R.id.tv_departments);
        viewHolder.mMoodTextView = (TextView) view.findViewById(R.id.tv_mood);
        viewHolder.mHeadImageView = (CircleImageView) view.findViewById(R.id.classmate_head);
        viewHolder.mSexMark = (ImageView) view.findViewById(R.id.sex_mark);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Sets every text and visibility field on each bind, because a recycled holder still shows the
     * previous classmate's values. The department line joins enterYear, the gread_level string and
     * majorsName, in that order.
     */
    private void fillData(ViewHolder viewHolder, Classmate classmate) {
        // 初始化昵称
        viewHolder.mNameTextView.setText(StringUtils.getLegalString(classmate.nickname));
        // 初始化性别标记
        if (StringUtils.isNullOrEmpty(classmate.sex)) {
            viewHolder.mSexMark.setVisibility(View.GONE);
        } else {
            viewHolder.mSexMark.setVisibility(View.VISIBLE);
            // Any non-empty sex other than "1" puts the marker in the selected state, and "1"
            // leaves it unselected, so the drawable's state list picks the look.
            viewHolder.mSexMark.setSelected(!classmate.sex.equals("1"));
        }

        // 初始化入学年份，专业
        viewHolder.mDepartmentTextViewt.setText(
                StringUtils.getLegalString(classmate.enterYear)
                        + mContext.getString(R.string.gread_level)
                        + StringUtils.getLegalString(classmate.majorsName));
        // 初始化心情
        if (classmate.description == null || classmate.description.isEmpty()) {
            // A null or empty description hides the mood line so that it takes no space.
            viewHolder.mMoodTextView.setVisibility(View.GONE);
        } else {
            viewHolder.mMoodTextView.setText(StringUtils.getLegalString(classmate.description));
            viewHolder.mMoodTextView.setVisibility(View.VISIBLE);
        }

    }

    private void initHeadImage(ViewHolder viewHolder, int position) { // 下载头像并初始化
        Classmate classmate = mClassmateList.get(position);
        // The measured width is used for both requested dimensions, so the head image is requested
        // as a square.
        int imageSize = DensityUtils.getMeasurWidth(viewHolder.mHeadImageView);
        ImageDownloader downloader = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, imageSize,
                imageSize);
        Bitmap headImage = downloader.downloadImage(classmate.logoPath);
        // A null result shows the default head drawable, which also replaces any image left over
        // from a recycled row.
        if (headImage == null) {
            viewHolder.mHeadImageView.setImageResource(R.drawable.ic_default_head);
        } else {
            viewHolder.mHeadImageView.setImageBitmap(headImage);
        }
        // 采用弱引用
        downloader.setOnDownloadListener(mListener);
    }

    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

        /**
         * Held weakly so a pending download callback does not keep the adapter reachable; once the
         * adapter is gone, onSuccess does nothing.
         */
        private WeakReference<ClassmateListAdapter> adapterRef;

        public ImageDownloadListener(ClassmateListAdapter adapter) {
            adapterRef = new WeakReference<ClassmateListAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            ClassmateListAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {
        }
    }

    private class ViewHolder {
        public TextView mNameTextView,
                mDepartmentTextViewt,
                mMoodTextView;
        public CircleImageView mHeadImageView;
        public ImageView mSexMark;
    }

}
