/*
 * Runs the phone-number registration screen. Two worker threads send validation-code and
 * registration requests, and a third counts down 120 seconds before another code can be asked for.
 * Each worker reports back through messages to mHandle, which calls the matching handler method on
 * the main thread. The countdown thread writes mGetValidationCodeSpace and the main thread reads
 * it. On success the returned user is merged with CacheData's account fields, saved locally and
 * returned as RESULT_OK. The push installation is then saved, and a further thread binds it to the
 * server after the screen has finished.
 */
package com.belnemex.greencampus.framework.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.http.params.RegisterParam;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.inCampus.CacheData;

import java.lang.ref.WeakReference;

/**
 * 说明：注册界面
 */
public class RegisteredActivity extends BaseActivity {

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. mHandle is built as a field initializer, so this Handler uses the looper of
     * the thread that constructs the activity, and every handler method below runs there.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<RegisteredActivity> mActivityRef;

        public CustomHandler(RegisteredActivity registeredActivity) {
            mActivityRef = new WeakReference<RegisteredActivity>(registeredActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // This is null once the activity has been collected; the message is then dropped
            // without effect.
            RegisteredActivity registeredActivity = mActivityRef.get();
            if (registeredActivity != null) {
                // Dispatches on the four instance constants: 0 countdown tick, 1 registration
                // success, 2 registration failure, 3 validation-code failure.
                if (msg.what == registeredActivity.EVENT_COUNT_DOWN) {
                    // 定时器到时，进行相关处理
                    registeredActivity.handlerCountDown();
                } else if (msg.what == registeredActivity.EVENT_REGISTER_OK) {
                    // 注册成功，关闭当前页面
                    registeredActivity.handlerRegisterSuccess((UserDetail) msg.obj);
                } else if (msg.what == registeredActivity.EVENT_REGISTER_ERROR) {
                    // 注册失败，给出相应提示
                    registeredActivity.handlerRegisterFailed((Integer) msg.obj);
                } else if (msg.what == registeredActivity.GETVALIDATIONCODE_ERROR) {
                    // Here msg.obj is null when no response arrived at all, and
                    // handerGetValidationCode handles that case.
                    registeredActivity.handerGetValidationCode((Integer) msg.obj);
                }
            }
        }
    }


    @ViewId(R.id.registered_number)
    private EditText mRegisteredNumber;

    @ViewId(R.id.registered_emil_code)
    private EditText mRegisteredCode;

    @ViewId(R.id.registered_password)
    private EditText mRegisteredPsaaword;

    @ViewId(R.id.registered_repassword)
    private EditText mRegisteredRePsaaword;

    @ViewId(R.id.tv_get_validation_code)
    private TextView mGetValidationCode;

    @ViewId(R.id.btn_exit)
    private Button mBtnConfirm;

    @ViewId(R.id.user_login)
    private TextView mLogin;

    @ViewId(R.id.back_image)
    private ImageView mBackImage;

    @ViewId(R.id.request_state_view)
    private RequestStateView mRequestState;

    private final String TAG = "RegisteredActivity";

    /**
     * 获取验证码时间间隔 最大为120s
     */
    private final int GET_VALIDATIONCODE_SPACE = 120;

    // 定时器定时到否
    private final int EVENT_COUNT_DOWN = 0;

    // 注册成功
    private final int EVENT_REGISTER_OK = 1;

    // 注册失败
    private final int EVENT_REGISTER_ERROR = 2;

    // 获取注册验证码时出错
    private final int GETVALIDATIONCODE_ERROR = 3;

    // 验证码时间间隔记录
    private int mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;

    // 注册用户的手机号码
    private String mPhoneNumber;

    // 事件处理类句柄
    private CustomHandler mHandle = new CustomHandler(this);
    /**
     * Holds only the most recent countdown thread, so onDestroy can stop it.
     */
    private Thread mCountDownThread;

    @Override
    protected void onDestroy() {
        if (mCountDownThread != null) {
            // Interrupting ends the countdown thread's sleep, which makes its loop break, so no
            // more ticks are posted to a destroyed screen.
            mCountDownThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registered;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both calls use the @ViewId fields, which this class never assigns itself, so they must
        // run after super.onCreate.
        init();
        initListeners();
    }

    /**
     * 描述：界面初始化
     */
    private void init() {
        mRequestState.setContentViewId(R.id.register_layout);
    }

    /**
     * 描述：设置监听事件
     */
    private void initListeners() {
        ClickListener l = new ClickListener();
        mGetValidationCode.setOnClickListener(l);
        mBtnConfirm.setOnClickListener(l);
        mLogin.setOnClickListener(l);
        mBackImage.setOnClickListener(l);
    }

    /**
     * 描述：按钮点击监听类
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Any view id not listed falls through and is ignored.
            switch (v.getId()) {
                case R.id.tv_get_validation_code:
                    // 获取验证码
                    getValidationCode();
                    break;
                case R.id.btn_exit:
                    // 注册
                    goRegistered();
                    break;
                case R.id.user_login:
                    // 跳转到登录页面
                    goLogin();
                    break;
                case R.id.back_image:
                    // 结束当前activity
                    finish();
                    break;
            }
        }
    }

    /**
     * 描述：获取注册验证码
     */
    private void getValidationCode() {
        // 获得输入的手机号码
        mPhoneNumber = mRegisteredNumber.getText().toString();
        // Only emptiness is checked here. The mobile-number format check happens later, in
        // goRegistered.
        if (StringUtils.isNullOrEmpty(mPhoneNumber)) {
            // 手机号码为空,提示用户
            ToastUtils.showToast(this, R.string.number_login_username);
        } else if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        } else {
            // 获取验证码
            new Thread(new GetValdationCodeRunnabel(mPhoneNumber)).start();
            // 倒计时开始
            mGetValidationCode.setEnabled(false);
            // Reset before the thread starts, because the previous countdown left the counter at 0
            // and the loop would otherwise exit at once.
            mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;
            mCountDownThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decrements before posting, so the first label shows 119 and the last message
                    // carries 0. That last message re-enables the button in handlerCountDown. The
                    // thread ends right after posting the zero; the reset to 120 happens on the
                    // next request, before a new countdown starts.
                    while (mGetValidationCodeSpace != 0) {
                        int left = --mGetValidationCodeSpace;
                        mHandle.sendEmptyMessage(EVENT_COUNT_DOWN);
                        if (left == 0) {
                            break;
                        }
                        try {
                            // 120 ticks with 119 one-second sleeps between them, so the button
                            // returns after about 119 seconds.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // Reached when onDestroy interrupts the thread; the remaining ticks
                            // are skipped.
                            break;
                        }
                    }
                }
            });
            mCountDownThread.start();
        }
    }

    /**
     * 描述：倒计时到时
     */
    private void handlerCountDown() {
        // Reads the shared counter when the message is handled, not the value it had when the
        // message was posted. The zero tick re-enables the button; for example, a counter of 57
        // shows the "again" text formatted with 57.
        if (mGetValidationCodeSpace == 0) {
            // 到时了，再次获取验证码可点击，并显示获取验证码字样
            mGetValidationCode.setEnabled(true);
            mGetValidationCode.setText(getString(R.string.get_validation_code_text));
        } else {
            // 未到时
            mGetValidationCode.setText(getString(R.string.get_validation_code_again, mGetValidationCodeSpace));
        }
    }

    /**
     * 描述：跳转到登录页面
     */
    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the registration screen, so Back from the login screen does not return
        // here.
        finish();
    }

    /**
     * 描述：进行注册
     */
    private void goRegistered() {
        SoftKeyboardUtils.hideSystemKeyBoard(this, mBtnConfirm);

        String phone = mRegisteredNumber.getText().toString();
        String validationCode = mRegisteredCode.getText().toString();
        String password = mRegisteredPsaaword.getText().toString();
        String rePassword = mRegisteredRePsaaword.getText().toString();
        // These three stored values are optional. Each is copied into the request only when it is
        // non-empty, so RegisterParam otherwise keeps its own default.
        String eduId = UserDetailsManager.getEducationalId(this);
        String eduPass = UserDetailsManager.getEducationalPass(this);
        String schoolId = UserDetailsManager.getSchoolId(this);

        // 进行相关验证，并注册
        if (StringUtils.isNullOrEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
            // 手机号码不正确，提示用户重新输入
            ToastUtils.showToast(this, R.string.enter_right_phone);
        } else if (StringUtils.isNullOrEmpty(validationCode)) {
            // 验证码为空
            ToastUtils.showToast(this, R.string.login_emil_code);
        } else if (StringUtils.isNullOrEmpty(password)) {
            // 密码为空
            ToastUtils.showToast(this, R.string.registered_password);
        } else if (StringUtils.isNullOrEmpty(rePassword)) {
            // 确认密码为空
            ToastUtils.showToast(this, R.string.registered_repassword);
        } else if (!password.equals(rePassword)) {
            // 密码前后输入不一致
            ToastUtils.showToast(this, R.string.password_not_equals);
        } else if (!NetworkUtils.isConnectivityActive(this)) {
            // 网络是否断开
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        } else {
            // 进行注册
            RegisterParam param = new RegisterParam();
            if (!StringUtils.isNullOrEmpty(eduId)) {
                param.setEduName(eduId);
            }

            if (!StringUtils.isNullOrEmpty(schoolId)) {
                param.setSchoolId(schoolId);
            }

            if (!StringUtils.isNullOrEmpty(eduPass)) {
                param.setEduPassword(eduPass);
            }

            param.setPassword(password);
            param.setValidationCode(validationCode);
            param.setPhoneNumber(phone);

            // 加载教务系统的数据
            UserDetail userDetail = UserDetailsManager.getUserDetails(this);
            // handlerRegisterSuccess later copies CacheData.sEducationnalAccount and
            // sEducationnalPwd into the returned user, so whatever this call leaves in CacheData
            // is carried into the saved record.
            if (userDetail != null) {
                CacheData.init(userDetail);
            }

            // The blocking client must not run on the main thread, so the request runs on a worker
            // thread and its result returns through mHandle.
            new Thread(new RegisterRunnable(param)).start();

            // Shows the request state. The failure path undoes this with showSuccessfulStatus; the
            // success path finishes the screen instead.
            mRequestState.showRequestStatus();
        }
    }

    /**
     * 描述：注册成功是的后续方法
     *
     * @param data 返回的用户信息
     */
    private void handlerRegisterSuccess(UserDetail data) {
        SoftKeyboardUtils.hideSystemKeyBoard(this, mBtnConfirm);

        // Replaces the server's values for these two fields with the ones cached in CacheData
        // before the user is re-cached and saved.
        data.eduName = CacheData.sEducationnalAccount;
        data.eduPassword = CacheData.sEducationnalPwd;
        CacheData.init(data);

        // 在本地进行保存
        UserDetailsManager.saveUserDetails(this, data);

        // Lets a caller that started this screen for a result know that registration completed.
        setResult(RESULT_OK);

        // 设置推送服务
        AVInstallation.getCurrentInstallation().saveInBackground(new PushCallback());
        // Registers MainActivity as the default push callback target.
        PushService.setDefaultPushCallback(this, MainActivity.class);
        // Finishes before the background save completes, so PushCallback and the later binding run
        // after this screen is gone, still using it as their Context.
        finish();
    }

    /**
     * 描述：绑定服务
     */
    private void bindPushService() {
        // Makes a blocking network call; it is called only from the PushServiceRunnable thread.
        FrameworkHttpClient http = FrameworkHttpClientFactory.buildSynHttpClient(this);
        http.bindPushService(AVInstallation.getCurrentInstallation().getInstallationId());
    }

    /**
     * 描述：注册失败时的后续方法
     *
     * @param requestCode 注册失败代码
     */
    private void handlerRegisterFailed(final Integer requestCode) {
        // Already called on the handler's thread; runOnUiThread runs the block at once when the
        // caller is the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null code means no response came back. Codes 3, 5 and 603 get their own
                // messages, and every other code gets the generic failure toast.
                if (requestCode == null) {
                    ToastUtils.showToast(RegisteredActivity.this, R.string.registered_failed);
                } else if (requestCode == 3) {
                    ToastUtils.showToast(RegisteredActivity.this, R.string.user_exist);
                } else if (requestCode == 5) {
                    ToastUtils.showToast(RegisteredActivity.this, R.string.passeord_error);
                } else if (requestCode == 603) {
                    ToastUtils.showToast(RegisteredActivity.this, R.string.invalid_code);
                } else {
                    ToastUtils.showToast(RegisteredActivity.this, R.string.registered_failed);
                }
                // Runs on every branch, so the form is restored and the user can correct the input
                // and retry.
                mRequestState.showSuccessfulStatus();
            }
        });

    }

    /**
     * 返回，结束当前activity
     *
     * @param v
     */
    public void back(View v) {
        finish();
    }

    /**
     * 获取验证码失败时提示用户
     *
     * @param message 错误代码
     */
    private void handerGetValidationCode(Integer message) {
        // A null code means the request returned nothing. Code 3 is an already registered number
        // and 601 a too-frequent request. The countdown keeps running after any of these, so the
        // button stays disabled until it ends.
        if (message == null) {
            ToastUtils.showToast(this, R.string.getvalidationcode_error);
        } else if (message == 3) {
            // 用户已注册
            ToastUtils.showToast(this, R.string.getvalidationcode_registered);
        } else if (message == 601) {
            // 请求过于频繁
            ToastUtils.showToast(this, R.string.getvalidationcode_frequent);
        } else {
            ToastUtils.showToast(this, R.string.getvalidationcode_error);
        }
    }

    /**
     * 描述：注册
     */
    private class RegisterRunnable implements Runnable {
        private RegisterParam mParam;

        public RegisterRunnable(RegisterParam param) {
            mParam = param;
        }

        @Override
        public void run() {
            FrameworkHttpClient http = FrameworkHttpClientFactory.buildSynHttpClient(RegisteredActivity.this);
            // Blocks this worker thread until the server answers. A null result is treated like a
            // failure without a code.
            UserDetail.UserDetailData receponse = http.register(mParam);
            Message message;
            // Result code 1 means success. A missing response sends the error event with no
            // object, which handlerRegisterFailed turns into the generic failure toast.
            if (receponse == null) {
                message = mHandle.obtainMessage(EVENT_REGISTER_ERROR);
            } else if (receponse.mResultCode != 1) {
                // The result code travels as msg.obj and is read back by the (Integer) cast in
                // handleMessage.
                message = mHandle.obtainMessage(EVENT_REGISTER_ERROR, receponse.mResultCode);
            } else {
                // On success the user data travels as msg.obj and is cast to UserDetail in
                // handleMessage.
                message = mHandle.obtainMessage(EVENT_REGISTER_OK, receponse.mData);
            }

            // Queues the message on mHandle, so the handler method runs on the main thread, not
            // here.
            message.sendToTarget();
        }
    }

    /**
     * 描述：获取验证码类
     */
    private class GetValdationCodeRunnabel implements Runnable {
        // 获取验证码的手机号码
        private String mPhone;

        /**
         * 函数:获取手机号码的构造函数
         *
         * @param phoneNumber
         */
        public GetValdationCodeRunnabel(String phoneNumber) {
            mPhone = phoneNumber;
        }

        @Override
        public void run() {
            FrameworkHttpClient client = FrameworkHttpClientFactory.buildSynHttpClient(RegisteredActivity.this);
            // A successful request posts nothing, because the countdown already gives the user
            // feedback; only failures are reported.
            JsonData.StringData result = client.getValidationCode(mPhone, 1);
            // 判断是否成功获取验证码
            if (result == null || result.mResultCode != 1) {
                // 验证码获取失败，进行相关处理
                mHandle.obtainMessage(GETVALIDATIONCODE_ERROR,
                        result == null ? null : Integer.valueOf(result.mResultCode)).sendToTarget();
            }
        }
    }

    /**
     * 推送绑定回调函数
     */
    private class PushCallback extends SaveCallback {
        @Override
        public void done(AVException e) {
            // A null exception means the installation was saved. Binding then starts on a new
            // thread because bindPushService blocks on a network call.
            if (e == null) {
                // 保存成功
                Thread thread = new Thread(new PushServiceRunnable());
                thread.start();
            } else {
                // 保存失败，输出错误信息
                String message = "AVException_Message:" + e.getMessage();
                String code = "\nAVException_Code:" + e.getCode();
                String localStr = "\nAVException_LocalMessage:" + e.getLocalizedMessage();

                // A failed save is only logged; no binding is attempted and nothing retries it.
                Log.d(TAG, message + code + localStr);
            }
        }
    }

    /**
     * 注册成功后，在启动新的线程，进行绑定服务
     */
    private class PushServiceRunnable implements Runnable {

        @Override
        public void run() {
            // Runs the blocking bind on this worker thread instead of the save callback's thread.
            bindPushService();
        }
    }
}
