/*
 * Settings screen for choosing the current semester and the term's opening day. The semester list
 * arrives as JSON in the starting intent. The current semester comes from the cached semester
 * JSON, or else the list's first entry. A picked opening day is written to preferences at once,
 * while the picked semester leaves only through finish, which always returns it to the caller as
 * JSON.
 */
package com.belnemex.greencampus.timetable.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.timetable.dialog.OpenDayPicker;
import com.belnemex.greencampus.timetable.dialog.SemesterPicker;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;

import java.util.ArrayList;
import java.util.List;

public class TableSettingActivity extends Activity {
    /**
     * KEY_SEMESTER_LIST names the incoming list extra, and KEY_CURRENT_SEMESTER names the result
     * extra set in finish.
     */
    public static final String KEY_SEMESTER_LIST = "semetserList";
    public static final String KEY_CURRENT_SEMESTER = "currentSemetser";
    private OpenDayPicker mOpenDayPicker;
    private TextView mCurrentTerm;
    private TextView mOpenDay;
    private String mOpenDayStr;
    private SemesterPicker mSemesterPicker;
    /**
     * Starts as an empty SemesterDetail so the term label has an object when there is no cache and
     * the list is empty.
     */
    private SemesterDetail mCurrentSemetser = new SemesterDetail();
    private List<SemesterDetail> mSemesterDetailList = new ArrayList<SemesterDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.kcb_activity_table_setting);
        mCurrentTerm = (TextView) findViewById(R.id.current_term_view);
        mOpenDay = (TextView) findViewById(R.id.open_day_view);

        mOpenDayPicker = new OpenDayPicker(this);
        mSemesterPicker = new SemesterPicker(this);

        // The opening day is read from the "login" preferences, with an empty default; the picker
        // callback writes the same key.
        mOpenDayStr = PreferenceUtils.getString(this, "login", "openingDay", "");
        mOpenDay.setText(mOpenDayStr);
        String dataJson = getIntent().getStringExtra(KEY_SEMESTER_LIST);
        mSemesterDetailList = GsonUtils.parseJson(dataJson, new TypeToken<ArrayList<SemesterDetail>>() {
        });
        mSemesterPicker.setPickerList(mSemesterDetailList);

        String currenSemesterJson = PreferenceUtils.getString(this, "DataCache", "currenSemesterCache", null);
        // A cached semester takes precedence over the list; the first list entry is used only when
        // nothing is cached.
        if (!StringUtils.isNullOrEmpty(currenSemesterJson)) {
            mCurrentSemetser = GsonUtils.parseJson(currenSemesterJson, SemesterDetail.class);
        } else {
            if (mSemesterDetailList.size() > 0) {
                mCurrentSemetser = mSemesterDetailList.get(0);
            }

        }
        mCurrentTerm.setText(mCurrentSemetser.name);
        mOpenDayPicker.setOnOpenDayPicked(new OpenDayPicker.OnOpenDayPicked() {
            @Override
            public void Onclick(String brithDay) {
                mOpenDay.setText(brithDay);
                // Stored immediately, so the opening day persists even though the semester choice
                // is returned only through the result intent.
                PreferenceUtils.putString(TableSettingActivity.this, "login", "openingDay", brithDay);
                mOpenDayStr = brithDay;
            }
        });

        mSemesterPicker.setOnSemesterPicked(new SemesterPicker.OnSemesterPicked() {
            @Override
            public void Onclick(SemesterDetail info) {
                mCurrentSemetser = info;
                mCurrentTerm.setText(info.name);
            }
        });

    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Every way out, including the back image, returns RESULT_OK with the semester JSON,
        // whether or not anything changed.
        intent.putExtra(KEY_CURRENT_SEMESTER, GsonUtils.objectToJson(mCurrentSemetser));
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.current_term_layout:
                // With an empty list, a toast appears instead of an empty picker.
                if (mSemesterDetailList.size() > 0) {
                    mSemesterPicker.showAtLocation(mCurrentTerm, Gravity.CENTER, 0, 0);
                } else {
                    ToastUtils.showToast(this, R.string.no_semester);
                }
                break;
            case R.id.open_day_layout:
                mOpenDayPicker.show();
                // Pre-fills the picker with the stored day after showing it; this is skipped when
                // no day has been saved yet.
                if (!StringUtils.isNullOrEmpty(mOpenDayStr)) {
                    mOpenDayPicker.setOpenData(mOpenDayStr);
                }
                break;
        }

    }
}
