/*
 * Shows a list of Course rows, each with a delete button, and deletes a course after the user
 * confirms. A click reads the row's Course from the button tag and opens a confirmation dialog. On
 * confirm, a progress dialog appears and a worker thread calls the remote client or, for
 * scheduleType 8, only the local provider. The worker reports back through CustomHandler, which
 * runs on the thread that built the adapter; it closes the progress dialog and then either removes
 * the course from mData or shows an error toast. Within this adapter, mData is read by getView and
 * changed only by setData and the handler.
 */
package com.belnemex.greencampus.timetable.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.DialogBuilder;
import com.belnemex.greencampus.framework.utils.NumeralConverter;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 自定义课程适配类
 *
 */
public class CustomCourseAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Course> mData;
    /**
     * Message codes sent from the worker thread to mHandler; handleMessage only needs their values
     * to be distinct.
     */
    private final int EVENT_DELETE_COURSE_OK = 1;
    private final int EVENT_DELETE_COURSE_ERROR = 2;
    /**
     * Non-null only while a deletion is in progress; showProgressDialog and cancelProgressDialog
     * keep at most one open.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created in the constructor with Handler's no-argument form, so it is bound to the
     * constructing thread's Looper and delivers results back there.
     */
    private CustomHandler mHandler;

    public CustomCourseAdapter(Context context, List<Course> data) {
        mContext = context;
        mData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
        mHandler = new CustomHandler(this);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list or a position at or past the end instead of throwing.
        return mData != null && mData.size() > 0
                && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is nothing to recycle; a recycled view already carries
        // its ViewHolder in its tag.
        if (null == convertView) {
            convertView = initView();
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        fillData(holder, mData.get(position));
        // The listener and tag are set on every bind because a recycled row's button must point at
        // the course it now shows.
        initViewListener(holder, mData.get(position));

        return convertView;
    }

    /**
     * Replaces the list the adapter reads; later removals by the handler act on this new list.
     */
    public void setData(List<Course> list) {
        mData = list;
        notifyDataSetChanged();
    }

    private View initView() {
        View convertView = mLayoutInflater.inflate(R.layout.kcb_adapter_custom_course, null);
        ViewHolder holder = new ViewHolder();

        holder.mCourseName = (TextView) convertView.findViewById(R.id.course_name);
        holder.mTeacher = (TextView) convertView.findViewById(R.id.course_teacher);
        holder.mClassRoom = (TextView) convertView.findViewById(R.id.course_classroom);
        holder.mLectureNum = (TextView) convertView.findViewById(R.id.lecture_num);
        holder.mWeekNum = (TextView) convertView.findViewById(R.id.week_num);
        holder.mDeletingBtn = (Button) convertView.findViewById(R.id.delete_btn);

        convertView.setTag(holder);
        return convertView;
    }

    private void fillData(ViewHolder holder, Course data) {
        holder.mCourseName.setText(StringUtils.getLegalString(data.courseName));
        holder.mTeacher.setText(mContext.getString(R.string.colon_teacher,
                StringUtils.getLegalString(data.teacherName)));
        holder.mClassRoom.setText(mContext.getString(R.string.colon_classroom,
                StringUtils.getLegalString(data.room)));

        holder.mLectureNum.setText(mContext.getString(R.string.colon_lecture_num,
                assembleLectureNum(data)));
        holder.mWeekNum.setText(mContext.getString(R.string.colon_week_num,
                assembleWeekNum(data)));

        holder.mDeletingBtn.setSelected(false); // 默认为删除>>点击删除：执行删除操作
    }

    private void initViewListener(ViewHolder holder, Course data) {
        // The click handler reads the course from this tag at click time, not from the method
        // parameter.
        holder.mDeletingBtn.setTag(data);
        holder.mDeletingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Course data = (Course) v.getTag();
                showDeleteDialog(data);
            }
        });
    }

    private String assembleWeekNum(Course data) {
        StringBuilder builder = new StringBuilder();
        // weekOther wins whenever it is non-null and week is only the fallback; e.g. weekOther
        // null and week "1-16" give "1-16" followed by the unit_week text.
        builder.append(null == data.weekOther ? data.week : data.weekOther);
        builder.append(mContext.getString(R.string.unit_week));
        return builder.toString();
    }

    private String assembleLectureNum(Course data) {
        StringBuilder builder = new StringBuilder();
        // A null or empty iweekday leaves the text empty, so the row shows its label with nothing
        // after it.
        if (!StringUtils.isNullOrEmpty(data.iweekday)) {
            // The modulo folds 7 to 0 and leaves 1 to 6 unchanged; e.g. iweekday "7" with periods
            // 1 and 2 gives the day text for 0, then "1-2", then the unit_lecture text. A
            // non-numeric iweekday makes parseInt throw NumberFormatException.
            builder.append(NumeralConverter.toChineseDayOfWeek(
                    Integer.parseInt(data.iweekday) % 7));
            builder.append(data.beginPeriod);
            builder.append("-");
            builder.append(data.endPeriod);
            builder.append(mContext.getString(R.string.unit_lecture));
        }
        return builder.toString();
    }

    /**
     * 删除课程线程
     */
    private void startDeletingThread(Course data) {
        // The dialog is shown on the calling thread before the worker starts, so it is up before
        // any result message can arrive.
        showProgressDialog(mContext.getString(R.string.tip_deleting_course));

        Thread thread = new Thread(new DeletingCourseRunnable(data));
        thread.start();
    }

    private void deleteCourse(Course data) {
        // The client call returns its result directly, which is why this method runs on the worker
        // thread rather than the caller's.
        KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(mContext);
        JsonData.StringData result = null;
        // Value 9 uses the customer-course call, 8 skips the network entirely, and any other value
        // uses the timetable call.
        if (data.scheduleType == 9) {
            result = client.deleteCustomerCourse(data.scheduleId);
        } else if (data.scheduleType == 8) { // 本地课程,无需请求
            TimetableProviderMannager.getInstance(mContext).deleteCourseByScheduleIds(data.scheduleId);
            // The course goes in msg.obj so the handler can remove that object from mData.
            Message msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_OK, data);
            msg.sendToTarget();
            return;
        } else {
            result = client.deleteTimetableCourse(data.scheduleId);
        }

        Message msg = null;
        // Only a non-null result with code 1 counts as success, and the local row is deleted only
        // then, so a failed request leaves the provider unchanged.
        if (result != null && result.mResultCode == 1) {
            TimetableProviderMannager.getInstance(mContext).deleteCourseByScheduleIds(data.scheduleId);
            msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_OK, data);
        } else {
            // The error message carries no object because the handler only shows a toast for it.
            msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_ERROR);
        }
        msg.sendToTarget();
    }

    private void showProgressDialog(String msg) {
        // A call while a dialog is already open keeps the existing dialog and ignores the new
        // text.
        if (mProgressDialog == null) {
            mProgressDialog = DialogBuilder.buildProgressDialog(mContext,
                    mContext.getString(R.string.app_name), msg);
            mProgressDialog.show();
        }
    }

    private void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            // Clearing the field lets the next deletion build a fresh dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Cached in each row view's tag by initView so getView avoids repeated findViewById lookups.
     */
    private class ViewHolder {
        public TextView mCourseName;
        public TextView mTeacher;
        public TextView mClassRoom;
        public TextView mLectureNum;
        public TextView mWeekNum;
        public Button mDeletingBtn;
    }

    private class DeletingCourseRunnable implements Runnable {
        private Course mCourse;

        public DeletingCourseRunnable(Course data) {
            mCourse = data;
        }

        @Override
        public void run() {
            deleteCourse(mCourse);
        }
    }

    // ------------------------- 显示删除提示对话框 Start -------------------------

    private class DeleteClickListener implements CustomAlterDialog.OnConfirmClickListener {
        /**
         * Holds the course captured when the dialog opened, so confirming deletes that course even
         * if rows were rebound meanwhile.
         */
        Course mCourse;

        public DeleteClickListener(Course data) {
            mCourse = data;
        }

        @Override
        public void Onclick() {
            startDeletingThread(mCourse);
        }
    }

    private void showDeleteDialog(Course data) {
        // A new dialog is built on every click; nothing here keeps a reference to it after show.
        CustomAlterDialog mDeleteDialog = new CustomAlterDialog(mContext);
        mDeleteDialog.setMessage(R.string.delete_course);
        mDeleteDialog.setOnConfirmClikListener(new DeleteClickListener(data));
        mDeleteDialog.show();
    }

    // ------------------------- 显示删除提示对话框 End -------------------------

    private static class CustomHandler extends Handler {
        /**
         * Weak so that queued messages do not keep the adapter alive; once it has been collected,
         * incoming messages are ignored.
         */
        private WeakReference<CustomCourseAdapter> mAdapterRef;

        public CustomHandler(CustomCourseAdapter adapter) {
            mAdapterRef = new WeakReference<CustomCourseAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomCourseAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.cancelProgressDialog();
                if (msg.what == adapter.EVENT_DELETE_COURSE_OK) {
                    Course data = (Course) msg.obj;
                    // List.remove(Object) drops the first element equal to the posted course, and
                    // the refresh then redraws the rows.
                    adapter.mData.remove(data);
                    adapter.notifyDataSetChanged();
                } else if (msg.what == adapter.EVENT_DELETE_COURSE_ERROR) {
                    ToastUtils.showToast(adapter.mContext, R.string.error_deleting_course);
                }
            }
        }
    }
}
