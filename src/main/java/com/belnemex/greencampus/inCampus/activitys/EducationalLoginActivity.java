/*
 * Collects an academic-office account and password and hands them back to the calling screen. On
 * submit it hides the keyboard, requires both fields to be non-empty, then always stores them in
 * CacheData and, only when the remember toggle is selected, also persists them through
 * UserDetailsManager. It finishes with RESULT_OK, so the caller can react through its activity
 * result. The layout comes from getLayoutId, and the @ViewId fields are used in initListener,
 * which is called after super.onCreate.
 */
package com.belnemex.greencampus.inCampus.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.inCampus.CacheData;

public class EducationalLoginActivity extends BaseActivity {

    @ViewId(R.id.back_image)
    private ImageView mBackImage;
    
    @ViewId(R.id.btn_exit)
    private Button mLoginBtn;
    
    @ViewId(R.id.user_id)
    private EditText mLoginId;
    
    @ViewId(R.id.user_password)
    private EditText mLoginPassword;
    
    @ViewId(R.id.check)
    private TextView mCheckTv;
    
    @Override
    protected int getLayoutId() {
        return R.layout.school_educational_login;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListener();
    }

    private void initListener() {
        
        // One listener instance serves all three views and dispatches on the clicked view's id.
        onclickListener clickListener = new onclickListener();
        mBackImage.setOnClickListener(clickListener);
        mCheckTv.setOnClickListener(clickListener);
        mLoginBtn.setOnClickListener(clickListener);
    }
    
    private class onclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            // This id belongs to mLoginBtn, so it triggers the login path.
            case R.id.btn_exit:
                goLogin();
                break;
            case R.id.check:
                goDealCheck();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * 记住密码响应事件
     */
    private void goDealCheck() {
        // The selected state is the only record of the remember choice; goLogin reads it when
        // submitting.
        if (mCheckTv.isSelected()) {
            mCheckTv.setSelected(false);
        } else {
            mCheckTv.setSelected(true);
        }
    }

    /**
     * 登录响应事件
     */
    private void goLogin() {
        //隐去输入法键盘
        SoftKeyboardUtils.hideSystemKeyBoard(this, mLoginBtn);
        
        String userId = mLoginId.getText().toString();
        String userPassword = mLoginPassword.getText().toString();
        // If either field is empty a toast is shown and the screen stays open with nothing saved.
        if (StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(userPassword)) {
            ToastUtils.showToast(this, R.string.enter_infos);
        } else {
            // Both branches fill the in-memory cache; only a selected toggle adds the persistent
            // copy.
            if (mCheckTv.isSelected()) {
                CacheData.saveEducationnalInfo(userId, userPassword);
                UserDetailsManager.saveEducationalinfo(this, userId, userPassword);
            } else {
                CacheData.saveEducationnalInfo(userId, userPassword);
            }
            // RESULT_OK is reached only after a successful save, so a back press leaves the caller
            // without it.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
