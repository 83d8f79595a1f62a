/*
 * Lists official courses with one button per row that either adds the course to the local
 * timetable or deletes it, depending on whether the local provider already holds its scheduleId.
 * Adding inserts the local row at once and flips the button to delete. A worker thread then asks
 * the server, and on failure removes the local row so that the handler's refresh reverts the
 * button. Deleting asks for confirmation, shows a progress dialog and runs the server call on a
 * worker, removing the local row only on success. Results return through CustomHandler on the
 * thread that created the adapter.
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
 * 授权课程适配类
 */
public class OfficialCourseAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Course> mData;

    /**
     * Four distinct codes let handleMessage tell add and delete outcomes apart.
     */
    private final int EVENT_ADD_COURSE_OK = 1;
    private final int EVENT_ADD_COURSE_ERROR = 2;
    private final int EVENT_DELETE_COURSE_OK = 3;
    private final int EVENT_DELETE_COURSE_ERROR = 4;

    private CustomHandler mHandler;
    /**
     * Used only for deletion; adding shows no progress dialog.
     */
    private ProgressDialog mProgressDialog;

    public OfficialCourseAdapter(Context context, List<Course> data) {
        mContext = context;
        mData = data;

        mLayoutInflater = LayoutInflater.from(mContext);
        // Bound to the constructing thread's Looper, so result handling runs on that thread.
        mHandler = new CustomHandler(this);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Yields null for an empty list or a position at or past the end.
        return mData != null && mData.size() > 0
                && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = initView();
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        fillData(holder, mData.get(position));
        // Rebinding the listener and tag each time keeps a recycled row's button tied to the
        // course it now shows.
        initViewListener(holder, mData.get(position));

        return convertView;
    }

    public void setData(List<Course> list) {
        mData = list;
        notifyDataSetChanged();
    }

    private View initView() {
        View convertView = mLayoutInflater.inflate(R.layout.kcb_adapter_current_course, null);
        ViewHolder holder = new ViewHolder();

        holder.mCourseName = (TextView) convertView.findViewById(R.id.course_name);
        holder.mTeacher = (TextView) convertView.findViewById(R.id.course_teacher);
        holder.mClassRoom = (TextView) convertView.findViewById(R.id.course_classroom);
        holder.mLectureNum = (TextView) convertView.findViewById(R.id.lecture_num);
        holder.mWeekNum = (TextView) convertView.findViewById(R.id.week_num);
        // Only this adapter's row layout has the student count field.
        holder.mStudentNum = (TextView) convertView.findViewById(R.id.student_num);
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
        holder.mStudentNum.setText(mContext.getString(R.string.classmate_num,
                Integer.parseInt(null == data.studentCount ? "0" : data.studentCount)));

        // The button state is derived from the local provider on every bind, one query per visible
        // row, so notifyDataSetChanged is enough to resync buttons after a database change.
        Course course = TimetableProviderMannager.getInstance(mContext).queryCourseByScheduleId(data.scheduleId);
        if (course == null) {
            holder.mDeletingBtn.setText(R.string.add);
            // Selected marks the add state; the click listener reads this flag to decide between
            // adding and deleting.
            holder.mDeletingBtn.setSelected(true);
        } else {
            holder.mDeletingBtn.setText(R.string.delete);
            holder.mDeletingBtn.setSelected(false);
        }
    }

    private void initViewListener(ViewHolder holder, Course data) {
        holder.mDeletingBtn.setTag(data);
        holder.mDeletingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Course data = (Course) v.getTag();
                if (v.isSelected()) { // 点击添加
                    // The button switches to delete right away without waiting for the server; a
                    // failure refresh puts it back.
                    startAddingThread(data);
                    // 按钮先改成删除状态
                    v.setSelected(false);
                    ((Button) v).setText(R.string.delete);
                } else { // 点击删除
                    // Deletion goes through a confirmation dialog first, while adding needs none.
                    showDeleteDialog(data);
                }
            }
        });
    }

    private String assembleWeekNum(Course data) {
        StringBuilder builder = new StringBuilder();
        // weekOther takes precedence over week when non-null; e.g. weekOther null and week "1-16"
        // give "1-16" plus the unit_week text.
        builder.append(null == data.weekOther ? data.week : data.weekOther);
        builder.append(mContext.getString(R.string.unit_week));
        return builder.toString();
    }

    private String assembleLectureNum(Course data) {
        StringBuilder builder = new StringBuilder();
        // Unlike the custom adapter, there is no empty check here, so iweekday must always be a
        // numeric string. Day 7 (Sunday) is index 0 of toChineseDayOfWeek.
        builder.append(NumeralConverter.toChineseDayOfWeek(
                Integer.parseInt(data.iweekday) % 7));
        // Follows the day text with "begin-end" and the unit_lecture text; e.g. periods 3 and 4
        // give "3-4".
        builder.append(data.beginPeriod);
        builder.append("-");
        builder.append(data.endPeriod);
        builder.append(mContext.getString(R.string.unit_lecture));
        return builder.toString();
    }

    /**
     * 添加课程线程
     */
    private void startAddingThread(Course data) {
        // The local insert happens on the calling thread before the request is sent. If the server
        // does not answer with success, the local row is removed again.
        TimetableProviderMannager db = TimetableProviderMannager.getInstance(mContext);
        // Because the row exists locally before the request returns, a rebind during the request
        // already shows delete.
        db.insertCourse(data);
        Thread thread = new Thread(new AddingCourseRunnable(data));
        thread.start();
    }

    /**
     * 删除课程线程
     */
    private void startDeletingThread(Course data) {
        // Shown before the worker starts, so it is visible before any result arrives.
        showProgressDialog(mContext.getString(R.string.tip_deleting_course));

        Thread thread = new Thread(new DeletingCourseRunnable(data));
        thread.start();
    }

    private void addCourse(Course data) {
        KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(mContext);
        // The call returns its result directly, so it runs here on the worker thread.
        JsonData.StringData result = client.addTimetableCourse(data.scheduleId);

        Message msg = null;
        // Success means a non-null result whose code is 1; the local row inserted by
        // startAddingThread is then kept.
        if (result != null && result.mResultCode == 1) {

            msg = mHandler.obtainMessage(EVENT_ADD_COURSE_OK);
        } else {
            // Removing the inserted row means the next bind finds nothing in the provider and
            // shows add.
            TimetableProviderMannager.getInstance(mContext).deleteCourseByScheduleIds(data.scheduleId);
            msg = mHandler.obtainMessage(EVENT_ADD_COURSE_ERROR);
        }
        msg.sendToTarget();
    }

    private void deleteCourse(Course data) {
        KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(mContext);
        JsonData.StringData result = client.deleteTimetableCourse(data.scheduleId);

        Message msg = null;
        if (result != null && result.mResultCode == 1) {
            // The local row is removed only after server success; the course stays in mData, so
            // after the refresh its button reads add.
            TimetableProviderMannager.getInstance(mContext).deleteCourseByScheduleIds(data.scheduleId);
            msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_OK, data);
        } else {
            // Failure leaves both the provider and the list untouched.
            msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_ERROR);
        }
        msg.sendToTarget();
    }

    private void showProgressDialog(String msg) {
        // At most one progress dialog exists; a call while one is open changes nothing.
        if (mProgressDialog == null) {
            mProgressDialog = DialogBuilder.buildProgressDialog(mContext,
                    mContext.getString(R.string.app_name), msg);
            mProgressDialog.show();
        }
    }

    private void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            // Reset so the next deletion creates a new dialog.
            mProgressDialog = null;
        }
    }

    private class ViewHolder {
        public TextView mCourseName;
        public TextView mTeacher;
        public TextView mClassRoom;
        public TextView mLectureNum;
        public TextView mWeekNum;
        public TextView mStudentNum;
        public Button mDeletingBtn;
    }

    /**
     * Captures the course so the worker sends the same scheduleId that was just inserted locally.
     */
    private class AddingCourseRunnable implements Runnable {
        private Course mCourse;

        public AddingCourseRunnable(Course data) {
            mCourse = data;
        }

        @Override
        public void run() {
            addCourse(mCourse);
        }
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
         * The course chosen when the dialog opened; it is deleted only when the confirm callback
         * runs.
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
        // A new dialog per click, not kept after show.
        CustomAlterDialog mDeleteDialog = new CustomAlterDialog(mContext);
        mDeleteDialog.setMessage(R.string.delete_course);
        mDeleteDialog.setOnConfirmClikListener(new DeleteClickListener(data));
        mDeleteDialog.show();
    }

    // ------------------------- 显示删除提示对话框 End -------------------------

    private static class CustomHandler extends Handler {
        /**
         * Weak so pending messages do not keep the adapter alive; messages arriving after
         * collection are ignored.
         */
        private WeakReference<OfficialCourseAdapter> mAdapterRef;

        public CustomHandler(OfficialCourseAdapter adapter) {
            mAdapterRef = new WeakReference<OfficialCourseAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            OfficialCourseAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                // No progress dialog is shown for adding. A failed add refreshes the rows so the
                // button returns to the add state.
                if (msg.what == adapter.EVENT_ADD_COURSE_OK) {

                } else if (msg.what == adapter.EVENT_ADD_COURSE_ERROR) {
                    adapter.notifyDataSetChanged();
                } else if (msg.what == adapter.EVENT_DELETE_COURSE_OK) {
                    // Delete results close the progress dialog before refreshing the rows or
                    // showing the toast.
                    adapter.cancelProgressDialog();
                    // Rows are refreshed rather than removed; fillData's provider query now finds
                    // nothing and the button shows add.
                    adapter.notifyDataSetChanged();
                } else if (msg.what == adapter.EVENT_DELETE_COURSE_ERROR) {
                    adapter.cancelProgressDialog();
                    ToastUtils.showToast(adapter.mContext, R.string.error_deleting_course);
                }
            }
        }
    }
}
