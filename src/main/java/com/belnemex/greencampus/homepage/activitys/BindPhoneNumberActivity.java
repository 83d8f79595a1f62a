/*
 * Lets the user request a verification code for a phone number and then submit that code to bind
 * the number. ClickListener sends the three buttons to goGetBindCode, goFinish or finish. Both
 * network calls run on their own background threads and report back through CustomHandler, which
 * calls the matching handler method on the main thread. A separate countdown thread lowers a
 * shared counter once per second, and the code button stays disabled until the counter reaches
 * zero. When the bind succeeds, the number saved at code-request time is written into the stored
 * user details and the screen finishes with RESULT_OK.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;

public class BindPhoneNumberActivity extends BaseActivity {

    @ViewId(R.id.back_image)
    private ImageView mBackImage;
    @ViewId(R.id.bind_number_title)
    private TextView mEditNumberTitle;
    @ViewId(R.id.request_state_view)
    private RequestStateView mRequestState;
    @ViewId(R.id.bind_number)
    private EditText mBindNumber;
    @ViewId(R.id.bing_confire)
    private TextView mFinish;
    @ViewId(R.id.bind_emil_code)
    private EditText mBindCoder;
    @ViewId(R.id.get_bind_code)
    private TextView getBindCode;

    /**
     * The code the user typed. goFinish sets it on the main thread, and BingNumberRunnable reads
     * it afterwards on its background thread.
     */
    private String mInputCode;
    /**
     * The number that passed validation in goGetBindCode. It is the value saved to user details on
     * success, even if the field has been edited since.
     */
    private String mBindNumberText;

    /**
     * Message what values dispatched by CustomHandler: 0 is a countdown tick, 1 a bind failure, 2
     * a bind success and 3 a code-request failure.
     */
    private final int EVENT_BIND_ERROR = 1;
    private final int EVENT_BIND_OK = 2;
    private final int EVENT_COUNT_DOWN = 0;
    /**
     * Number of seconds the code button stays disabled after each request.
     */
    private final int GET_VALIDATIONCODE_SPACE = 120;
    private final int GETVALIDATIONCODE_ERROR = 3;
    /**
     * Shared between threads: the countdown thread decrements it, and the main thread reads it in
     * handlerCountDown and restores it to 120 at zero.
     */
    private int mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;
    /**
     * Built during field initialisation on the main thread, so its messages are handled there; the
     * activity is reachable only through the handler's WeakReference.
     */
    private CustomHandler mHandle = new CustomHandler(this);
    private Thread mCountDownThread;

    @Override
    protected void onDestroy() {
        // The countdown thread breaks out of its loop on interrupt, so ticks stop once the screen
        // is destroyed.
        if (mCountDownThread != null) {
            mCountDownThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homepager_bind_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        init();

        initListeners();

    }

    private void init() {
        mRequestState.setContentViewId(R.id.register_layout);
        mRequestState.setRequestText(getString(R.string.request_bind_number));
    }

    /**
     * An empty code only shows a toast. Otherwise the bind request starts off the main thread and
     * the request status is shown while it runs.
     */
    private void goFinish() {
        SoftKeyboardUtils.hideSystemKeyBoard(BindPhoneNumberActivity.this, mBindNumber);

        mInputCode = mBindCoder.getText().toString();
        if (StringUtils.isNullOrEmpty(mInputCode)) {
            ToastUtils.showToast(getApplicationContext(), R.string.resetPassword);
        } else {
            // The result arrives later as EVENT_BIND_OK or EVENT_BIND_ERROR through mHandle.
            new Thread(new BingNumberRunnable()).start();

            mRequestState.showRequestStatus();
        }
    }

    private void initListeners() {

        ClickListener listener = new ClickListener();
        mBackImage.setOnClickListener(listener);
        mFinish.setOnClickListener(listener);
        getBindCode.setOnClickListener(listener);
    }

    /* 获取验证码 */
    private void goGetBindCode() {
        // Nothing is sent unless the number is non-empty, passes the mobile-number check and a
        // connection is active. Either failure only shows a toast and leaves the button enabled.
        String bindNumberText = mBindNumber.getText().toString();
        if (StringUtils.isNullOrEmpty(bindNumberText)
                || StringUtils.isMobileNumber(bindNumberText) == false) {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.enter_right_phone);
        } else if (!NetworkUtils.isConnectivityActive(BindPhoneNumberActivity.this)) {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.network_is_disconnected);
        } else {
            mBindNumberText = bindNumberText;
            // This thread posts only on failure; a successful request produces no message.
            new Thread(new GetValdationCodeRunnabel(mBindNumberText)).start();
            // Stays disabled until handlerCountDown sees the counter at zero.
            getBindCode.setEnabled(false);
            // Decrements before posting, so from 120 the posted ticks run 119, 118 … 0, which is
            // 120 ticks. The zero tick is posted before the loop breaks, so the button is always
            // re-enabled unless the thread is interrupted.
            mCountDownThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        mGetValidationCodeSpace--;
                        boolean finished = mGetValidationCodeSpace == 0;
                        mHandle.sendEmptyMessage(EVENT_COUNT_DOWN);
                        if (finished) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }

            });
            mCountDownThread.start();

        }
    }

    /**
     * Picks the action by view id; any other id does nothing.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_image:
                SoftKeyboardUtils.hideSystemKeyBoard(BindPhoneNumberActivity.this, mBindNumber);
                finish();
                break;
            case R.id.get_bind_code:
                goGetBindCode();
                break;
            case R.id.bing_confire:
                goFinish();
                break;

            default:
                break;
            }
        }

    }

    private static class CustomHandler extends Handler {

        private WeakReference<BindPhoneNumberActivity> mActivityRef;

        public CustomHandler(BindPhoneNumberActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneNumberActivity activity = mActivityRef.get();
            if (activity != null) {
                // The comparisons use the activity's instance constants, which is why the weak
                // reference is checked first. msg.obj carries the server result code, or null when
                // there was no response.
                if (msg.what == activity.GETVALIDATIONCODE_ERROR) {
                    activity.handerGetValidationCode((Integer) msg.obj);
                } else if (msg.what == activity.EVENT_COUNT_DOWN) {
                    activity.handlerCountDown();
                } else if (msg.what == activity.EVENT_BIND_OK) {
                    activity.handlerBindSuccess();
                } else if (msg.what == activity.EVENT_BIND_ERROR) {
                    activity.handlerBindError((Integer) msg.obj);
                }
            }
        }
    }

    /* 获取验证码回调 */
    private void handlerCountDown() {
        // Reads the counter when the message is handled, not the value it had when the tick was
        // sent. After the first tick the label shows the "again" text with 119.
        if (mGetValidationCodeSpace == 0) {
            // Reset before the button is re-enabled, so the next request starts again from the
            // full 120.
            mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;
            getBindCode.setEnabled(true);
            getBindCode.setText(getString(R.string.get_validation_code_text));
        } else {
            getBindCode.setText(getString(R.string.get_validation_code_again,
                    mGetValidationCodeSpace));
        }
    }

    /**
     * Maps the code request's result to a toast: null or unrecognised codes show the generic
     * error, 3 shows the number-exists message and 601 shows the too-frequent message.
     */
    private void handerGetValidationCode(Integer resultCode) {
        if (resultCode == null) {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.getvalidationcode_error);
        } else if (resultCode.intValue() == 3) {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.bind_number_exists);
        } else if (resultCode.intValue() == 601) {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.getvalidationcode_frequent);
        } else {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.getvalidationcode_error);
        }
    }

    private class BingNumberRunnable implements Runnable {

        @Override
        public void run() {
            // Sends only the typed code. A result code of 1 counts as success; a null response or
            // any other code goes to handlerBindError.
            MyHttpClient httpClient = MyHttpClientFactory.buildSynHttpClient(BindPhoneNumberActivity.this);
            JsonData.StringData results = httpClient.bindNumber(mInputCode);

            // Boxed so that a missing response can travel as null in msg.obj.
            Integer resultCode = results != null ? results.mResultCode : null;

            Message msg = null;
            if (results == null || results.mResultCode != 1) {
                msg = mHandle.obtainMessage(EVENT_BIND_ERROR, resultCode);
            } else {
                msg = mHandle.obtainMessage(EVENT_BIND_OK, resultCode);

            }
            msg.sendToTarget();

        }
    }

    private class GetValdationCodeRunnabel implements Runnable {


        private String mPhone;

        public GetValdationCodeRunnabel(String phone) {
            mPhone = phone;
        }

        @Override
        public void run() {
            // Only a null response or a result code other than 1 posts GETVALIDATIONCODE_ERROR,
            // together with the code or null.
            FrameworkHttpClient client = FrameworkHttpClientFactory
                    .buildSynHttpClient(BindPhoneNumberActivity.this);
            JsonData.StringData stringData = client.getValidationCode(mPhone, 1);
            if (stringData == null || stringData.mResultCode != 1) {
                Integer resultCode = stringData != null ? stringData.mResultCode : null;
                mHandle.obtainMessage(GETVALIDATIONCODE_ERROR, resultCode).sendToTarget();
            }
        }
    }

    private void handlerBindError(Integer resultCode) {
        // Code 603 shows the invalid-code message; null and every other code show the generic bind
        // error.
        if (resultCode == null) {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.bind_error);
        } else if (resultCode.intValue() == 603) {

            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.invalid_code);
        } else {
            ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.bind_error);

        }
        // Makes the same call as the success path, so the request view gets the same call whatever
        // the outcome.
        mRequestState.showSuccessfulStatus();
    }

    private void handlerBindSuccess() {
        ToastUtils.showToast(BindPhoneNumberActivity.this, R.string.bind_ok);
        mRequestState.showSuccessfulStatus();
        // Loads the stored user details, replaces the phone, saves them back, then returns
        // RESULT_OK to the caller.
        UserDetail userInfo = UserDetailsManager.getUserDetails(this);
        // mBindNumberText holds the number from the last code request sent by goGetBindCode, not
        // the field's current text. It stays null if no code was requested.
        userInfo.phone = mBindNumberText;
        UserDetailsManager.saveUserDetails(this, userInfo);
        setResult(RESULT_OK);
        finish();
    }
}
