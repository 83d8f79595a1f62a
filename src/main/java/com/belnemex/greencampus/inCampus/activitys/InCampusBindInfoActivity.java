/*
 * Lets the user complete their school and enrollment year. Fields are prefilled from CacheData;
 * the year comes from an InfoPicker listing recent years and the school from SelectSchoolActivity,
 * which returns it as JSON. On save it validates, writes to CacheData and UserDetailsManager, and,
 * when logged in and connected, posts the school id and year to the server on a background thread,
 * then returns RESULT_OK. mEnterYearValues holds the bare year, while the TextView shows it with a
 * suffix.
 */
package com.belnemex.greencampus.inCampus.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.SelectSchoolActivity;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;
import com.belnemex.greencampus.homepage.popuwindows.InfoPicker;
import com.belnemex.greencampus.inCampus.CacheData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 补全个人信息
 */
public class InCampusBindInfoActivity extends Activity {
    /**
     * Matched in onActivityResult to tell the school picker's reply from other results.
     */
    private final int REQUEST_SELECT_SCHOOL = 1;

    private InfoPicker mEnterYearPicker;

    private String mEnterYearValues;
    
    private TextView mEnterYearView;
    
    private TextView mSelectSchoolView;
    
    /**
     * Created up front so initView can assign cached fields into it before any school is chosen.
     */
    private School mSchoolValues = new School();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_SCHOOL && resultCode == RESULT_OK) {
            // The "school" extra is JSON parsed into a School that replaces the whole object, so
            // the chosen school's open state overrides the cached one.
            String school = data.getStringExtra("school");
            School schoolData = GsonUtils.parseJson(school, School.class);
            mSchoolValues = schoolData;
            mSelectSchoolView.setText(mSchoolValues.schoolName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initView() {
        setContentView(R.layout.xn_activity_blind_info);
        
        mEnterYearView = (TextView)findViewById(R.id.enter_year_view);
        mSelectSchoolView = (TextView)findViewById(R.id.select_school_text);
        
        mEnterYearPicker = new InfoPicker(this);
        List<String> pickerList = new ArrayList<String>();
        // If the current year is Y the picker lists Y-10 through Y, eleven entries in ascending
        // order.
        int nowTime = Calendar.getInstance().get(Calendar.YEAR);
        int startTime = nowTime - 10;
        for (int i = startTime; i <= nowTime; i++) {
            pickerList.add(String.valueOf(i));
        }
        mEnterYearPicker.setPickerList(pickerList);
        mEnterYearPicker.setOnInfoPicked(new InfoPicker.OnInfoPicked() {
            @Override
            public void Onclick(String infoValue) {
                mEnterYearValues = infoValue;
                // The stored value stays the bare year; only the displayed text carries the year
                // suffix string.
                mEnterYearView.setText(infoValue + getResources().getString(R.string.year));
            }
        });
        
        // 显示缓存或用户保存的信息
        if (!StringUtils.isNullOrEmpty(CacheData.sYear)) {
            // Only a non-empty cached year is prefilled, leaving the value null otherwise so save
            // asks for it.
            mEnterYearValues = CacheData.sYear;
            mEnterYearView.setText(CacheData.sYear + getResources().getString(R.string.year));
        }
        // A cached school is prefilled with its open state, so saving keeps it.
        mSchoolValues.schoolId = CacheData.sSchoolId;
        mSchoolValues.openEdu = CacheData.sOpenState;
        mSchoolValues.schoolName = CacheData.sSchoolShortName;
        mSelectSchoolView.setText(StringUtils.getLegalString(CacheData.sSchoolShortName));
        
    }
    
    /**
     * 保存认证信息
     */
    private void save() {
        // Checks run in order: year first, then both school id and name, showing one toast per
        // attempt.
        if (StringUtils.isNullOrEmpty(mEnterYearValues)) {
            ToastUtils.showToast(this, R.string.enter_enter_year);
        } else if (StringUtils.isNullOrEmpty(mSchoolValues.schoolId) || StringUtils.isNullOrEmpty(mSchoolValues.schoolName)) {
            ToastUtils.showToast(this, R.string.enter_school);
        } else {
            // The cache and the persistent store receive the same four values, with open state
            // passed before the year.
            CacheData.saveSchoolInfo(mSchoolValues.schoolId, mSchoolValues.schoolName, mSchoolValues.openEdu, mEnterYearValues);
            UserDetailsManager.saveSchoolInfo(this, mSchoolValues.schoolId, mSchoolValues.schoolName, mSchoolValues.openEdu, mEnterYearValues);
            // 若是已登陆状态，则同时上传到服务器
            if (UserDetailsManager.isLogined(this)) {
                // Only school id and enrollment year are sent; name and open state stay local.
                UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
                params.setSchoolId(mSchoolValues.schoolId);
                params.setEnterYear(mEnterYearValues);
                updateInfo(params);
            }
            // The screen finishes right away without waiting for the upload, whose outcome is not
            // reported.
            setResult(RESULT_OK);
            finish();
        }
        
    }
    
    /**
     * 点击事件的响应方法
     */
    public void onClick(View view) {
        // This method is not attached as a listener anywhere in this class; it dispatches on the
        // clicked view's id.
        switch (view.getId()) {
        case R.id.back_image:
            finish();
            break;
        case R.id.enter_year_layout:// 入学年份
            mEnterYearPicker.showAtLocation(mEnterYearView, Gravity.CENTER, 0, 0);
            break;
        case R.id.save_view:
            save();
            break;
        case R.id.select_school_layout:
            Intent intent = new Intent(this, SelectSchoolActivity.class);
            startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
            break;
        default:
            break;
        }
    }
    
    /**
     * Uses the synchronous client, which is why the call runs on its own thread instead of the
     * main thread; the return value of updatePersonalInfo is ignored.
     */
    private class ModifyRunnable implements Runnable {
        private UpdatingPersonalInfoParams mUpdateParams;
        
        public ModifyRunnable(UpdatingPersonalInfoParams updateParams) {
            mUpdateParams = updateParams;
        }
        
        @Override
        public void run() {
            MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(InCampusBindInfoActivity.this);
            client.updatePersonalInfo(mUpdateParams);
        }
        
    }
    
    private void updateInfo(UpdatingPersonalInfoParams updateParams) {
        // With no active connection the upload is skipped silently, although the local save has
        // already happened.
        if (NetworkUtils.isConnectivityActive(this)) {
            Thread thread = new Thread(new ModifyRunnable(updateParams));
            thread.start();
        }
    }
    
}
