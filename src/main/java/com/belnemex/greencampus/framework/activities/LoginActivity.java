/*
 * Runs the login screen, where the user signs in by phone number and texted validation code, by
 * account name and password, or through QQ or Wx, and the server reply becomes a stored user
 * session. Taps go through one ClickListener. Each network call runs on a plain worker thread with
 * a synchronous HTTP client, and the result comes back as a Message to CustomHandler, which
 * dispatches on the what code to the success, failure or countdown handler on the main thread. A
 * successful login saves the user details, registers the push installation, closes the screen and
 * then signs in to the chat service. The validation-code countdown is shared between a worker
 * thread and the handler through the mGetValidationCodeSpace field.
 */
package com.belnemex.greencampus.framework.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.http.params.LoginParams;
import com.belnemex.greencampus.framework.http.params.ThirdPartLoginParams;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ThirdPartyLoginUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.activitys.ResetPasswordActivity;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.wxapi.http.WxHttpClient;
import com.belnemex.greencampus.wxapi.http.data.WxTokenData;
import com.belnemex.greencampus.wxapi.http.data.WxUserInfo;
import com.belnemex.greencampus.wxapi.http.impl.WxHttpClientFactory;
import com.belnemex.greencampus.wxapi.http.params.WxParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Log tag for the chat-login error, push-save failure and Wx token or user-info errors.
     */
    private final String TAG = "LoginActivity";

    /**
     * Request code for the registration screen; onActivityResult closes this screen when a result
     * with this code comes back as RESULT_OK.
     */
    private final int REGISTER_REQUEST_CODE = 0;

    /**
     * Message what codes read by CustomHandler: a countdown tick, success carrying a UserDetail,
     * failure carrying a nullable Integer result code, and validation-code failure carrying a
     * nullable Integer.
     */
    private final int EVENT_COUNT_DOWN = 0;

    private final int EVENT_LOGIN_OK = 1;

    private final int EVENT_LOGIN_ERROR = 2;

    private final int GETVALIDATIONCODE_ERROR = 3;

    /**
     * Public result code of -101, which differs from both RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_REFUSE = -101;

    /**
     * Intent extra key that onNewIntent reads for the Wx authorization code.
     */
    public final static String KEY_WEIXIN_CODE = "weixinCode";

    /** 重新获取验证码前的等待秒数 **/
    private final int GET_VALIDATIONCODE_SPACE = 120;

    /**
     * Failure code passed to handerLoginFailed so it shows the third-party failure toast; it
     * differs from the server codes 4, 5, 13 and 603 that the same method checks.
     */
    private final int THIRD_PART_LOGIN_FAILED = 1002;

    // 请求状态视图控件
    @ViewId(R.id.request_state_view)
    private RequestStateView mStateView;

    // 设置退出按钮
    @ViewId(R.id.login_exit)
    private ImageView mLonginExitImage;

    // 手机号码登录
    @ViewId(R.id.login_by_number)
    private TextView mLoginNumber;

    // 普通登录
    @ViewId(R.id.login_by_normal)
    private TextView mLoginNormal;

    // 人人登录
    @ViewId(R.id.login_renren)
    private ImageView mLoginByRenRen;

    // 微博登录
    @ViewId(R.id.login_weibo)
    private ImageView mLoginByWeiBo;

    // 微信登录
    @ViewId(R.id.login_weixin)
    private ImageView mLoginByWeiXin;

    // QQ登录
    @ViewId(R.id.login_qq)
    private ImageView mLoginByQQ;

    // 用户登录布局
    @ViewId(R.id.login_layout)
    private LinearLayout mLoginNormalLayout;

    // 用户手机登录布局
    @ViewId(R.id.number_login_layout)
    private LinearLayout mLoginNumberLayout;

    // 用户注册
    @ViewId(R.id.user_registered)
    private TextView mRegistered;

    // 重置密码
    @ViewId(R.id.forget_password)
    private TextView mForgetPassword;

    // 用户名
    @ViewId(R.id.user_name)
    private EditText mUserName;

    // 用户密码
    @ViewId(R.id.user_password)
    private EditText mUserPassWord;

    // 用户手机号码登录
    @ViewId(R.id.user_number)
    private EditText mLoginByNumber;

    // 用户手机登录验证码
    @ViewId(R.id.user_validation_code)
    private EditText mLoginMissCode;

    // 用户确定登录
    @ViewId(R.id.btn_exit)
    private Button mBtnConfirm;

    // 获取验证码
    @ViewId(R.id.get_validation_code)
    private TextView mGetValidationCode;

    @ViewId(R.id.login_sline_lift)
    private View mLoginLiftLine;

    @ViewId(R.id.login_sline_right)
    private View mLoginRightLine;

    /**
     * Set only when a Weibo login starts, and onActivityResult forwards results to it only when it
     * is non-null.
     */
    private SsoHandler mSsoHandler;

    /** 腾讯QQ对象 **/
    private Tencent mTencent;

    /**
     * The same instance starts the QQ login and receives the results forwarded in
     * onActivityResult, so both paths end in the same handling.
     */
    private BaseUiListener mUiListene = new BaseUiListener();

    /** 验证码等待时间 **/
    private int mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;

    /**
     * Built as a field initializer while the activity is created on the main thread, so the
     * handler binds to the main looper and the worker threads' messages run on the UI thread.
     */
    private CustomHandler mHandle = new CustomHandler(this);
    /**
     * Holds the latest countdown thread so that onDestroy can interrupt it.
     */
    private Thread mCountDownThread;

    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed activity
     * reachable; a message that arrives after the activity is collected is dropped.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<LoginActivity> mActivityRef;

        public CustomHandler(LoginActivity activity) {
            mActivityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mActivityRef.get();
            if (activity != null) {

                if (msg.what == activity.EVENT_COUNT_DOWN) {
                    activity.handlerCountDown();
                } else if (msg.what == activity.EVENT_LOGIN_OK) {
                    activity.handlerLoginSuccess((UserDetail) msg.obj);
                } else if (msg.what == activity.EVENT_LOGIN_ERROR) {
                    // A failure message sent without an obj casts to a null Integer here, which
                    // handerLoginFailed treats as a generic failure.
                    activity.handerLoginFailed((Integer) msg.obj);
                } else if (msg.what == activity.GETVALIDATIONCODE_ERROR) {
                    // Reached only when the code request fails, because the request thread posts
                    // nothing on success.
                    activity.handerGetValidationCode((Integer) msg.obj);
                }
            }
        }

    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets up the state view and all click listeners before the phone form is selected as the
        // default.
        init();
        initListeners();

        // 默认用手机号码登录
        goLoginByNumber();
    }

    @Override
    protected void onDestroy() {
        // The interrupt breaks the countdown thread out of its sleep, so no ticks are posted after
        // the screen is destroyed.
        if (mCountDownThread != null) {
            mCountDownThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // QQ登录
        Tencent.onActivityResultData(requestCode, resultCode, data, mUiListene);
        // After the general forwarding to the QQ SDK, the pair of request code 10100 and result
        // code 10101 also goes to handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, mUiListene);
            }
        }

        // 微博登录
        if (mSsoHandler != null) {
            // Passes the result to the Weibo handler only if a Weibo login was started.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // A successful registration also closes the login screen.
        if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Second half of the Wx flow: loginByWeiXin shows the request status, and the code later
        // arrives in a new intent. An empty code restores the form.
        String code = intent.getStringExtra(KEY_WEIXIN_CODE);
        if (StringUtils.isNullOrEmpty(code)) {
            mStateView.showSuccessfulStatus();
        } else {
            // Runs on a worker thread because the token, user-info and login calls are synchronous
            // HTTP calls.
            new Thread(new QueryWxInfoRunnable(code)).start();
        }
    }

    /**
     * 初始化视图
     */
    private void init() {
        // The state view swaps work_layout for a progress display showing the is_logining text.
        mStateView.setContentViewId(R.id.work_layout);
        mStateView.setRequestText(getString(R.string.is_logining));
    }

    /**
     * 初始化系统监听器
     */
    private void initListeners() {
        // One listener serves every control and dispatches on the view id.
        ClickListener listener = new ClickListener();
        mLonginExitImage.setOnClickListener(listener);
        mLoginNumber.setOnClickListener(listener);
        mLoginNormal.setOnClickListener(listener);
        mLoginByRenRen.setOnClickListener(listener);
        mLoginByWeiBo.setOnClickListener(listener);
        mLoginByWeiXin.setOnClickListener(listener);
        mLoginByQQ.setOnClickListener(listener);
        mRegistered.setOnClickListener(listener);
        mGetValidationCode.setOnClickListener(listener);
        mBtnConfirm.setOnClickListener(listener);
        mForgetPassword.setOnClickListener(listener);
    }

    /** 手机号码登录 */
    private void goLoginByNumber() {
        // reSetAll hides both forms before this one is shown. loginConfirm picks the login mode by
        // which layout is visible, so this call selects phone login.
        reSetAll();
        mLoginNumber.setTextColor(getResources().getColorStateList(R.color.color_5bbf58));
        mLoginLiftLine.setVisibility(View.VISIBLE);
        mLoginNumberLayout.setVisibility(View.VISIBLE);
        mLoginByNumber.setFocusable(true);
        mLoginByNumber.setFocusableInTouchMode(true);
        mLoginByNumber.requestFocus();
    }

    /**
     * 用户名登录
     */
    private void goLoginByNormal() {
        // The same reset, then the account form becomes the visible one, which makes loginConfirm
        // use account and password.
        reSetAll();
        mLoginNormal.setTextColor(getResources().getColorStateList(R.color.color_5bbf58));
        mLoginRightLine.setVisibility(View.VISIBLE);
        mLoginNormalLayout.setVisibility(View.VISIBLE);
        mUserName.setFocusable(true);
        mUserName.setFocusableInTouchMode(true);
        mUserName.requestFocus();
    }

    /**
     * 初始化用户登录界面
     */
    private void reSetAll() {
        // Layouts become GONE so only the chosen form takes space. The underlines become
        // INVISIBLE, which keeps their space so the tab row does not shift.
        mLoginNumberLayout.setVisibility(View.GONE);
        mLoginNormalLayout.setVisibility(View.GONE);
        mLoginNormal.setTextColor(getResources().getColorStateList(R.color.color_646464));
        mLoginNumber.setTextColor(getResources().getColorStateList(R.color.color_646464));
        mLoginLiftLine.setVisibility(View.INVISIBLE);
        mLoginRightLine.setVisibility(View.INVISIBLE);
    }

    private void goRegistered() {
        Intent i = new Intent(LoginActivity.this, RegisteredActivity.class);
        // Started for a result so onActivityResult can close this screen after a successful
        // registration.
        startActivityForResult(i, REGISTER_REQUEST_CODE);
    }

    private void getForgetPassword() {
        Intent i = new Intent(LoginActivity.this, ResetPasswordActivity.class);
        startActivity(i);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.login_exit:
                    finish();
                    break;

                case R.id.login_by_number:
                    goLoginByNumber();
                    break;

                case R.id.login_by_normal:
                    goLoginByNormal();
                    break;

                case R.id.get_validation_code:
                    getValidationCode();
                    break;

                case R.id.btn_exit:
                    loginConfirm();
                    break;

                case R.id.user_registered:
                    goRegistered();
                    break;

                case R.id.forget_password:
                    getForgetPassword();
                    break;

                // QQ 登录
                case R.id.login_qq:
                    goLoginByQQ();
                    break;

                // 微信登录
                case R.id.login_weixin:
                    loginByWeiXin();
                    break;

                // 新浪微博登录
                case R.id.login_weibo:
                    loginByWeiBo();
                    break;

                // 人人登录
                case R.id.login_renren:
                    goLoginByRenRen();
                    break;
            }
        }
    }

    /** 获取验证码 **/
    private void getValidationCode() {
        // The phone number must pass the same mobile-number check that phone login uses.
        String phone = mLoginByNumber.getText().toString();
        if (StringUtils.isNullOrEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(LoginActivity.this, R.string.enter_right_phone);
            return;
        }
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
            return;
        }
        // The request starts first. The button is then disabled and the countdown starts whatever
        // the request's outcome, since only a failure posts back.
        new Thread(new GetValdationCodeRunnabel(phone)).start();
        // Disabled so repeated taps cannot start a second request or countdown until
        // handlerCountDown re-enables it at zero.
        mGetValidationCode.setEnabled(false);
        mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;

        mCountDownThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // For example, the first pass moves 120 to 119 and posts a tick that shows 119.
                // After 119 one-second sleeps, the last pass moves 1 to 0, posts a tick and breaks
                // without sleeping, and that tick re-enables the button.
                while (mGetValidationCodeSpace != 0) {
                    int left = --mGetValidationCodeSpace;
                    mHandle.sendEmptyMessage(EVENT_COUNT_DOWN);
                    if (left == 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt from onDestroy ends the loop early.
                        break;
                    }
                }
            }
        });
        mCountDownThread.start();
    }

    /** 获取验证码id 倒计时 **/
    private void handlerCountDown() {
        // Reads the shared field when the message is handled, not a value carried in the message,
        // so the label shows the seconds remaining at that moment.
        if (mGetValidationCodeSpace == 0) {
            mGetValidationCode.setEnabled(true);
            mGetValidationCode.setText(getString(R.string.get_validation_code_text));
        } else {
            mGetValidationCode.setText(getString(R.string.get_validation_code_again, mGetValidationCodeSpace));
        }
    }

    /**
     * 用户确定登录
     */
    private void loginConfirm() {

        // The keyboard is hidden before any check, so it is hidden even when a check then fails.
        SoftKeyboardUtils.hideSystemKeyBoard(LoginActivity.this, mBtnConfirm);

        if (!NetworkUtils.isConnectivityActive(LoginActivity.this)) {
            ToastUtils.showToast(LoginActivity.this, R.string.network_is_disconnected);
            return;
        }

        LoginParams params = new LoginParams();

        // The stored educational account, password and school id are attached in both login modes,
        // each only when non-empty.
        String eduId = UserDetailsManager.getEducationalId(this);
        String eduPass = UserDetailsManager.getEducationalPass(this);
        String schoolId = UserDetailsManager.getSchoolId(this);

        if (!StringUtils.isNullOrEmpty(eduId)) {
            params.setEduName(eduId);
        }
        if (!StringUtils.isNullOrEmpty(schoolId)) {
            params.setSchoolId(schoolId);
        }

        if (!StringUtils.isNullOrEmpty(eduPass)) {
            params.setEduPassword(eduPass);
        }

        // A visible account layout means account login, and anything else falls to phone login.
        if (mLoginNormalLayout.getVisibility() == View.VISIBLE) {
            String username = mUserName.getText().toString();
            String password = mUserPassWord.getText().toString();

            // When both fields are empty, one combined toast appears instead of the username-only
            // one.
            if (StringUtils.isNullOrEmpty(username) && StringUtils.isNullOrEmpty(password)) {
                ToastUtils.showToast(LoginActivity.this, R.string.enter_username_or_password);
                return;
            } else if (StringUtils.isNullOrEmpty(username)) {
                ToastUtils.showToast(LoginActivity.this, R.string.login_username);
                return;
            } else if (StringUtils.isNullOrEmpty(password)) {
                ToastUtils.showToast(LoginActivity.this, R.string.login_password);
                return;
            }
            params.setAccount(username);
            params.setPassword(password);
        } else {

            String phone = mLoginByNumber.getText().toString();
            String validationCode = mLoginMissCode.getText().toString();
            if (StringUtils.isNullOrEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
                ToastUtils.showToast(LoginActivity.this, R.string.enter_right_phone);
                return;
            } else if (StringUtils.isNullOrEmpty(validationCode)) {
                ToastUtils.showToast(LoginActivity.this, R.string.login_emil_code);
                return;
            }
            params.setAccount(phone);
            params.setValidationCode(validationCode);
        }

        // Progress shows only after every check passes; a failure restores the form through
        // handerLoginFailed.
        mStateView.showRequestStatus();

        // CacheData is primed with any stored details before the request, and handlerLoginSuccess
        // later reads CacheData's educational fields back.
        UserDetail details = UserDetailsManager.getUserDetails(this);
        if (details != null) {
            CacheData.init(details);
        }
        new Thread(new LoginRunnable(params)).start();
    }

    private void handlerLoginSuccess(UserDetail details) {

        SoftKeyboardUtils.hideSystemKeyBoard(LoginActivity.this, mUserName);
        // The fresh server details take their educational account and password from CacheData,
        // then CacheData is re-initialized with the merged object before it is saved.
        details.eduName = CacheData.sEducationnalAccount;
        details.eduPassword = CacheData.sEducationnalPwd;
        CacheData.init(details);

        UserDetailsManager.saveUserDetails(this, details);
        // Saves the push installation in the background, and PushCallback then binds its
        // installation id on the server.
        AVInstallation.getCurrentInstallation()
                .saveInBackground(new PushCallback());

        PushService.setDefaultPushCallback(this, MainActivity.class);

        // RESULT_OK tells the caller that login happened. The screen finishes before loginHx, but
        // loginHx still runs and its callback does its work through the application context.
        setResult(RESULT_OK);
        finish();
        loginHx(details);
    }

    private void handerLoginFailed(Integer code) {
        // Maps the result code to a toast: null shows the generic failure and 5 shows the password
        // error. A code outside the list, such as 7, shows no toast, but the form is still
        // restored.
        if (code == null) {
            ToastUtils.showToast(LoginActivity.this, R.string.login_failed);
        } else if (code == 4) {
            ToastUtils.showToast(LoginActivity.this, R.string.user_not_exist);
        } else if (code == 5) {
            ToastUtils.showToast(LoginActivity.this, R.string.passeord_error);
        } else if (code == 13) {
            ToastUtils.showToast(LoginActivity.this, R.string.account_failure);
        } else if (code == 603) {
            ToastUtils.showToast(LoginActivity.this, R.string.invalid_code);
        } else if (code == THIRD_PART_LOGIN_FAILED) {
            ToastUtils.showToast(LoginActivity.this, R.string.thrid_part_login_failed);
        }
        // Every path ends here, so the form comes back for another try.
        mStateView.showSuccessfulStatus();
    }

    private void loginHx(UserDetail user) {
        // 主线程
        final String userName = UserDetailsManager.getHuanXinAccount(user).account;
        final String password = UserDetailsManager.getHuanXinAccount(user).password;
        // Missing credentials show the generic failure toast, although the app login has already
        // been saved and the screen is finishing.
        if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(password)) {
            handerLoginFailed(null);
            return;
        }
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Loading groups and conversations is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                    }
                });
                // The application keeps the chat credentials and starts its listeners after the
                // loads are scheduled.
                CustomApplication applicaiton = (CustomApplication) getApplicationContext();
                applicaiton.setUserName(userName);
                applicaiton.setPassword(password);
                applicaiton.initListener();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "hxLoginError:" + code + " " + message);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A chat-login failure is shown on the UI thread and does not undo the
                        // saved app login.
                        ToastUtils.showToast(LoginActivity.this, R.string.login_failed);
                    }
                });
            }
        });
    }

    private void goLoginByRenRen() {
        // TODO 人人登录
    }

    private class PushCallback extends SaveCallback {

        @Override
        public void done(AVException e) {

            // Only a successful save leads to the server binding, and a failure is logged with its
            // message, code and localized message.
            if (e == null) {
                // The binding uses a synchronous HTTP client, so it runs off the main thread.
                Thread thread = new Thread(new PushServiceRunnable());
                thread.start();
            } else {
                String message = "AVException_Message:" + e.getMessage();
                String code = "\nAVException_Code:" + e.getCode();
                String local = "\nAVException_LocalMessage:" + e.getLocalizedMessage();
                Log.d(TAG, message + code + local);
            }
        }
    }

    private class PushServiceRunnable implements Runnable {

        @Override
        public void run() {

            bindPushService();
        }
    }

    private void bindPushService() {

        FrameworkHttpClient client = FrameworkHttpClientFactory.buildSynHttpClient(this);
        // Sends the current push installation id to the server.
        client.bindPushService(AVInstallation.getCurrentInstallation().getInstallationId());
    }

    /**
     * Posts exactly one message per attempt: success, failure with a code, or failure without one.
     */
    private class LoginRunnable implements Runnable {
        private LoginParams mParams;

        public LoginRunnable(LoginParams params) {
            mParams = params;
        }

        @Override
        public void run() {

            FrameworkHttpClient client = FrameworkHttpClientFactory.buildSynHttpClient(LoginActivity.this);
            UserDetail.UserDetailData data = client.login(mParams);
            Message message = null;
            // A null reply becomes a failure with no obj, which gives the generic toast. Result
            // code 1 means success and carries the UserDetail, and any other code is passed on for
            // its own toast.
            if (data == null) {
                message = mHandle.obtainMessage(EVENT_LOGIN_ERROR);
            } else if (data.mResultCode != 1) {
                message = mHandle.obtainMessage(EVENT_LOGIN_ERROR, data.mResultCode);
            } else {
                message = mHandle.obtainMessage(EVENT_LOGIN_OK, data.mData);
            }
            message.sendToTarget();
        }

    }

    /**
     * Requests a validation code for the phone number and posts a message only when the request
     * fails.
     */
    private class GetValdationCodeRunnabel implements Runnable {

        private String mPhone;

        public GetValdationCodeRunnabel(String phoneNumber) {
            mPhone = phoneNumber;
        }

        @Override
        public void run() {

            FrameworkHttpClient client = FrameworkHttpClientFactory.buildSynHttpClient(LoginActivity.this);
            JsonData.StringData data = client.getValidationCode(mPhone, 0);
            if (data == null || data.mResultCode != 1) {
                // A null reply is sent as a null code, which handerGetValidationCode shows as the
                // generic error.
                Integer resultCode = data == null ? null : Integer.valueOf(data.mResultCode);
                mHandle.obtainMessage(GETVALIDATIONCODE_ERROR, resultCode).sendToTarget();
            }

        }
    }

    /**
     * Code 4 and code 601 each get their own toast. Null and every other code fall back to the
     * generic validation-code error.
     */
    private void handerGetValidationCode(Integer code) {
        if (code == null) {
            ToastUtils.showToast(LoginActivity.this, R.string.getvalidationcode_error);
        } else if (code == 4) {
            ToastUtils.showToast(LoginActivity.this, R.string.getvalidationcode_unregistered);
        } else if (code == 601) {
            ToastUtils.showToast(LoginActivity.this, R.string.getvalidationcode_frequent);
        } else {
            ToastUtils.showToast(LoginActivity.this, R.string.getvalidationcode_error);
        }
    }

    private void loginByWeiBo() {
        // Keeps the returned handler so onActivityResult can pass the authorization result to it.
        mSsoHandler = ThirdPartyLoginUtils.loginByWeiBo(this, new AuthListener());
    }

    /** 微博登录回调 **/
    private class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.isSessionValid();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    private void loginByWeiXin() {
        // Progress stays up while the external Wx login runs, and onNewIntent or the failure
        // handler clears it.
        ThirdPartyLoginUtils.loginByWX(LoginActivity.this);
        mStateView.showRequestStatus();
    }

    private void goLoginByQQ() {
        // The QQ client object is created on the first QQ tap and reused on later taps.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        // The shared listener receives the result, whether the SDK calls it directly or through
        // onActivityResult.
        ThirdPartyLoginUtils.loginByQQ(mTencent, this, mUiListene);
        mStateView.showRequestStatus();
    }
    
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object counts as a third-party failure before any
            // field is read.
            if (response == null) {
                handerLoginFailed(THIRD_PART_LOGIN_FAILED);
                return;
            }

            JSONObject jsonRespone = (JSONObject) response;
            if (null != jsonRespone && jsonRespone.length() == 0) {
                handerLoginFailed(THIRD_PART_LOGIN_FAILED);
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

            try {
                // getString throws when a key is missing, and the outer catch turns that into a
                // third-party failure.
                String token = values.getString("access_token");
                String expires = values.getString("expires_in");
                String openId = values.getString("openid");
                // Token and open id are applied only when all three values are non-empty,
                // otherwise the user-info request uses whatever the QQ client already holds.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                }

                UserInfo info = new UserInfo(LoginActivity.this, mTencent.getQQToken());
                info.getUserInfo(new IUiListener() {

                    // These field initializers run when the anonymous listener is created, so they
                    // capture the stored educational values at the moment the user-info request is
                    // made.
                    String eduId = UserDetailsManager.getEducationalId(LoginActivity.this);

                    String eduPass = UserDetailsManager.getEducationalPass(LoginActivity.this);

                    String schoolId = UserDetailsManager.getSchoolId(LoginActivity.this);

                    @Override
                    public void onError(UiError arg0) {
                        handerLoginFailed(THIRD_PART_LOGIN_FAILED);
                    }

                    @Override
                    public void onComplete(Object response) {
                        JSONObject json = (JSONObject) response;
                        try {
                            ThirdPartLoginParams params = new ThirdPartLoginParams();
                            // Connection type 2 marks a QQ login, and the Wx path uses 4.
                            params.setConnType(2);
                            params.setOpenId(mTencent.getOpenId());
                            if (!StringUtils.isNullOrEmpty(eduId)) {
                                params.setEduName(eduId);
                            }
                            if (!StringUtils.isNullOrEmpty(schoolId)) {
                                params.setSchoolId(schoolId);
                            }

                            if (!StringUtils.isNullOrEmpty(eduPass)) {
                                params.setEduPassword(eduPass);
                            }

                            // The nickname and logo are added only when the user-info response has
                            // them, and any exception while building the parameters becomes a
                            // third-party failure.
                            if (json.has("nickname")) {
                                params.setNickName(json.getString("nickname"));
                            }

                            if (json.has("figureurl")) {
                                params.setLogoPath(json.getString("figureurl_qq_2"));
                            }
                            // The server login runs on a worker thread because thirdPartLogin is
                            // synchronous.
                            new Thread(new ThirdPartLoginRunnable(params)).start();
                        } catch (Exception e) {
                            handerLoginFailed(THIRD_PART_LOGIN_FAILED);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the user-info step restores the form without a toast.
                        mStateView.showSuccessfulStatus();
                    }
                });
            } catch (Exception e) {
                handerLoginFailed(THIRD_PART_LOGIN_FAILED);
            }
        }

        @Override
        public void onError(UiError e) {
            handerLoginFailed(THIRD_PART_LOGIN_FAILED);
        }

        @Override
        public void onCancel() {
            // Cancelling the QQ login restores the form without a toast.
            mStateView.showSuccessfulStatus();
        }
    }

    /**
     * Performs the third-party server login on the caller's thread and posts the same success or
     * failure messages as LoginRunnable. It is called only from worker runnables.
     */
    private void thirdPartLogin(ThirdPartLoginParams params) {
        FrameworkHttpClient client = FrameworkHttpClientFactory.buildSynHttpClient(this);
        UserDetail.UserDetailData data = client.thirdPartLogin(params);
        Message message;
        if (data == null) {
            message = mHandle.obtainMessage(EVENT_LOGIN_ERROR);
        } else if (data.mResultCode != 1) {
            message = mHandle.obtainMessage(EVENT_LOGIN_ERROR, data.mResultCode);
        } else {
            message = mHandle.obtainMessage(EVENT_LOGIN_OK, data.mData);
        }
        message.sendToTarget();
    }

    /**
     * Carries the Wx flow from the authorization code to the app's third-party login, all on one
     * worker thread.
     */
    private class QueryWxInfoRunnable implements Runnable {

        private WxParams mParams;

        public QueryWxInfoRunnable(String code) {
            WxParams params = new WxParams();
            params.setAppid("YOUR_WX_APP_ID");
            params.setSecret("YOUR_WX_APP_SECRET");
            params.setCode(code);
            mParams = params;
        }

        @Override
        public void run() {

            WxHttpClient client = WxHttpClientFactory.buildSynHttpClient(LoginActivity.this);
            WxTokenData tokenData = client.queryWxAccessToken(mParams);
            // A non-zero errcode from the token exchange stops the flow with the third-party
            // failure toast.
            if (tokenData.errcode != 0) {
                Log.d(TAG, "tokenError:" + tokenData.errcode);
                Message msg = mHandle.obtainMessage(EVENT_LOGIN_ERROR, THIRD_PART_LOGIN_FAILED);
                msg.sendToTarget();
                return;
            }

            WxUserInfo userInfo = client.queryWxUserInfo(tokenData.access_token, tokenData.openid);
            // A non-zero errcode from the user-info step also fails as a third-party login.
            if (userInfo.errcode != 0) {
                Log.d(TAG, "userInfoError:" + userInfo.errcode);
                Message msg = mHandle.obtainMessage(EVENT_LOGIN_ERROR, THIRD_PART_LOGIN_FAILED);
                msg.sendToTarget();
                return;
            }

            ThirdPartLoginParams loginParams = new ThirdPartLoginParams();
            // Connection type 4 marks a Wx login, and the open id and profile fields come from the
            // Wx user info.
            loginParams.setConnType(4);
            loginParams.setLogoPath(userInfo.headimgurl);
            loginParams.setNickName(userInfo.nickname);
            loginParams.setOpenId(userInfo.openid);

            // Runs on this same worker thread, which is why no new thread is started here.
            thirdPartLogin(loginParams);
        }
    }

    private class ThirdPartLoginRunnable implements Runnable {

        private ThirdPartLoginParams mParams;

        /**
         * Holds the parameters assembled by the QQ user-info callback until the worker thread
         * runs.
         */
        public ThirdPartLoginRunnable(ThirdPartLoginParams params) {
            mParams = params;
        }

        @Override
        public void run() {
            // Hands off to the shared synchronous third-party login, which reports back through
            // CustomHandler.
            thirdPartLogin(mParams);
        }

    }

}
