/*
 * Lets the user change the bound phone number on the bind layout, with its own title and request
 * text. It requests a verification code for the typed number, then submits the code. ClickListener
 * routes the buttons; each network call runs on a background thread and posts its result to
 * CustomHandler, which calls the matching handler on the main thread. A countdown thread lowers a
 * shared counter each second while the code button is disabled. A successful change saves the
 * number from the last code request into the stored user details and finishes with RESULT_OK.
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

public class EditBindNumberActivity extends BaseActivity {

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
     * Set by goFinish on the main thread and read by BingNumberRunnable on a background thread.
     */
    private String mInputCode;
    /**
     * The number from the last code request that passed validation. handlerBindSuccess stores it,
     * not the field's current text, and it stays null if no code was requested.
     */
    private String mBindNumberText;

    /**
     * Message what values handled by CustomHandler: 0 is a tick, 1 a bind failure, 2 a bind
     * success and 3 a code-request failure.
     */
    private final int EVENT_BIND_ERROR = 1;
    private final int EVENT_BIND_OK = 2;
    private final int EVENT_COUNT_DOWN = 0;
    private final int GET_VALIDATIONCODE_SPACE = 120;
    private final int GETVALIDATIONCODE_ERROR = 3;
    /**
     * Written by the countdown thread and goGetBindCode, and read on the main thread by
     * handlerCountDown.
     */
    private int mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;
    /**
     * Created on the main thread during field initialisation, so it handles messages there; it
     * holds this activity only weakly.
     */
    private CustomHandler mHandle = new CustomHandler(this);
    /**
     * The latest countdown thread. It is interrupted when a new countdown starts or the screen is
     * destroyed, and it stops on interrupt.
     */
    private Thread mCountDownThread;

    @Override
    protected int getLayoutId() {
        return R.layout.homepager_bind_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        init();
        initListeners();
        initview();
    }

    @Override
    protected void onDestroy() {
        if (mCountDownThread != null) {
            mCountDownThread.interrupt();
        }
        super.onDestroy();
    }

    private void init() {
        mRequestState.setContentViewId(R.id.register_layout);
        mRequestState.setRequestText(getString(R.string.request_edit_bind_number));

    }

    private void initview() {
        mEditNumberTitle.setText(getResources().getString(R.string.my_bindnumber_edit));

    }

    private void goFinish() {
        SoftKeyboardUtils.hideSystemKeyBoard(EditBindNumberActivity.this, mBindNumber);

        // An empty code shows a toast and sends nothing.
        mInputCode = mBindCoder.getText().toString();
        if (StringUtils.isNullOrEmpty(mInputCode)) {
            ToastUtils.showToast(getApplicationContext(), R.string.resetPassword);
        } else {
            // The outcome returns as EVENT_BIND_OK or EVENT_BIND_ERROR via mHandle.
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
        // The number must be non-empty, pass the mobile-number check, and the device must be
        // online. Otherwise a toast is shown and the button stays enabled.
        String number = mBindNumber.getText().toString();
        if (StringUtils.isNullOrEmpty(number)
                || StringUtils.isMobileNumber(number) == false) {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.enter_right_phone);
        } else if (!NetworkUtils.isConnectivityActive(EditBindNumberActivity.this)) {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.network_is_disconnected);
        } else {
            mBindNumberText = number;
            new Thread(new GetValdationCodeRunnabel(mBindNumberText)).start();
            getBindCode.setEnabled(false);
            // The older thread returns on interrupt without touching the counter. The reset on the
            // next line therefore gives the new thread a full 120 with no second thread
            // decrementing it.
            if (mCountDownThread != null) {
                mCountDownThread.interrupt();
            }
            mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;
            mCountDownThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The zero check comes before the decrement, so 120 ticks are posted (119 …
                    // 0). After the zero tick the thread sleeps one more second before breaking,
                    // which gives handlerCountDown that second to read 0 and re-enable the button
                    // before the counter is set back to 120.
                    while (true) {
                        if (mGetValidationCodeSpace == 0) {
                            break;
                        }
                        mGetValidationCodeSpace--;
                        mHandle.sendEmptyMessage(EVENT_COUNT_DOWN);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // Returns instead of breaking, so an interrupted thread skips the
                            // reset below and leaves the counter to whoever interrupted it.
                            return;
                        }
                    }
                    mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;
                }

            });
            mCountDownThread.start();

        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Picks the action by view id; any other id does nothing.
            switch (v.getId()) {
            case R.id.back_image:
                SoftKeyboardUtils.hideSystemKeyBoard(EditBindNumberActivity.this, mBindNumber);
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

    private class GetValdationCodeRunnabel implements Runnable {

        private String mPhone;

        public GetValdationCodeRunnabel(String phone) {
            mPhone = phone;
        }

        @Override
        public void run() {
            FrameworkHttpClient client = FrameworkHttpClientFactory
                    .buildSynHttpClient(EditBindNumberActivity.this);
            // Posts only when the response is null or its result code is not 1. resultCode is null
            // in the first case.
            JsonData.StringData data = client.getValidationCode(mPhone, 1);
            Integer resultCode = data != null ? data.mResultCode : null;
            if (data == null || data.mResultCode != 1) {
                mHandle.obtainMessage(GETVALIDATIONCODE_ERROR, resultCode).sendToTarget();
            }
        }
    }

    private class BingNumberRunnable implements Runnable {

        @Override
        public void run() {
            MyHttpClient httpClient = MyHttpClientFactory
                    .buildSynHttpClient(EditBindNumberActivity.this);
            JsonData.StringData results = httpClient.bindNumber(mInputCode);

            // Boxed so that a missing response reaches the handler as null.
            Integer resultCode = results != null ? results.mResultCode : null;

            Message msg = null;
            // Only result code 1 is success; a null response or any other code is reported as a
            // bind error.
            if (results == null || results.mResultCode != 1) {
                msg = mHandle.obtainMessage(EVENT_BIND_ERROR, resultCode);
            } else {
                msg = mHandle.obtainMessage(EVENT_BIND_OK, resultCode);

            }
            msg.sendToTarget();

        }
    }

    private static class CustomHandler extends Handler {

        private WeakReference<EditBindNumberActivity> mActivityRef;

        public CustomHandler(EditBindNumberActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EditBindNumberActivity activity = mActivityRef.get();
            if (activity != null) {
                // The activity is fetched from the weak reference before its constants are read,
                // and messages arriving after it is gone are dropped.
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
        // Only this branch re-enables the button. Unlike the other screen it does not reset the
        // counter, because the countdown thread resets it itself after exiting.
        if (mGetValidationCodeSpace == 0) {
            getBindCode.setEnabled(true);
            getBindCode.setText(getString(R.string.get_validation_code_text));
        } else {
            getBindCode.setText(getString(R.string.get_validation_code_again,
                    mGetValidationCodeSpace));
        }
    }

    /**
     * Null or unrecognised codes show the generic error, 3 shows the number-exists message and 601
     * shows the too-frequent message.
     */
    private void handerGetValidationCode(Integer resultCode) {
        if (resultCode == null) {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.getvalidationcode_error);
        } else if (resultCode.intValue() == 3) {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.bind_number_exists);
        } else if (resultCode.intValue() == 601) {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.getvalidationcode_frequent);
        } else {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.getvalidationcode_error);
        }
    }

    private void handlerBindError(Integer resultCode) {
        // Code 603 shows the invalid-code message; null and every other code show the edit-bind
        // error.
        if (resultCode == null) {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.edit_bind_error);
        } else if (resultCode.intValue() == 603) {

            ToastUtils.showToast(EditBindNumberActivity.this, R.string.invalid_code);
        } else {
            ToastUtils.showToast(EditBindNumberActivity.this, R.string.edit_bind_error);

        }
        // The same call the success path makes, reached after any failure.
        mRequestState.showSuccessfulStatus();
    }

    private void handlerBindSuccess() {
        ToastUtils.showToast(EditBindNumberActivity.this, R.string.edit_bind_ok);
        mRequestState.showSuccessfulStatus();
        // Reads the stored user details, swaps in the requested number, saves them back, then
        // finishes with RESULT_OK.
        UserDetail userInfo = UserDetailsManager.getUserDetails(this);
        userInfo.phone = mBindNumberText;
        UserDetailsManager.saveUserDetails(this, userInfo);
        setResult(RESULT_OK);
        finish();
    }
}
