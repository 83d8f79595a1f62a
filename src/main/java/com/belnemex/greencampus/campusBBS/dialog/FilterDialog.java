/*
 * A full-screen popup where the user picks a school scope and a sex, then confirms to pass both to
 * an OnFilterListener. Injector.inject in initView must run before initListener, because the
 * listener setup reads the annotated fields. Tapping an option updates mSchoolId or mSex and the
 * selected state of the matching text views. Confirm reports both values and dismisses, while
 * cancel or a tap on the root layout only dismisses.
 */
package com.belnemex.greencampus.campusBBS.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;

public class FilterDialog extends PopupWindow{

    public interface OnFilterListener {
        void onFiltered(String schoolId, UserDetail.Sex sex);
    }

    @ViewId(R.id.all_school)
    private TextView mAllSchoolTV;
    @ViewId(R.id.own_school)
    private TextView mOwnSchoolTV;
    @ViewId(R.id.all_sex)
    private TextView mAllSexTV;
    @ViewId(R.id.male_sex)
    private TextView mMaleTV;
    @ViewId(R.id.female_sex)
    private TextView mFemaleTV;
    @ViewId(R.id.tv_cancel)
    private TextView mCancelTV;
    @ViewId(R.id.tv_confirm)
    private TextView mConfirmTV;
    @ViewId(R.id.root_layout)
    private LinearLayout mRootLayout;
    @ViewId(R.id.sub_root_layout)
    private LinearLayout mSubRootLayout;

    /**
     * null means no school restriction. It is set to the user's school id only when one is stored.
     */
    private String mSchoolId = null;
    /**
     * Unknown stands for all sexes.
     */
    private UserDetail.Sex mSex = UserDetail.Sex.Unknown;

    private OnFilterListener mFilterListener;
    private Context mContext;

    public FilterDialog(Context context) {
        mContext = context;

        initView();
        initListener();
    }

    public void setOnFilterListner(OnFilterListener filterListener) {
        mFilterListener = filterListener;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.tb_filter_layout, null);
        Injector.inject(this, view);

        // Status bar height plus 54dp, in pixels, is the distance the sub-root layout is pushed
        // down.
        int marginTop = DensityUtils.getStatusHeight(mContext) + mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_54dp);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSubRootLayout.getLayoutParams();
        // The layout params object is changed in place before the view becomes the content.
        lp.topMargin = marginTop;

        setContentView(view);
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mAllSchoolTV.setOnClickListener(listener);
        mOwnSchoolTV.setOnClickListener(listener);
        mAllSexTV.setOnClickListener(listener);
        mMaleTV.setOnClickListener(listener);
        mFemaleTV.setOnClickListener(listener);
        mConfirmTV.setOnClickListener(listener);
        mCancelTV.setOnClickListener(listener);
        mRootLayout.setOnClickListener(listener);
    }

    private void signSchoolStatus(boolean isOwnSchool) {
        if (isOwnSchool) {
            String schoolId = UserDetailsManager.getSchoolId(mContext);
            // With no stored school id, a toast is shown and both the selection and mSchoolId stay
            // as they were.
            if (StringUtils.isNullOrEmpty(schoolId)) {
                ToastUtils.showToast(mContext, R.string.tb_own_school_unselectable);
                return;
            }
            mSchoolId = schoolId;
        } else {
            mSchoolId = null;
        }

        // Exactly one of the two school options ends up marked as selected.
        mAllSchoolTV.setSelected(!isOwnSchool);
        mOwnSchoolTV.setSelected(isOwnSchool);
    }

    private void signSexStatus(UserDetail.Sex sex) {
        mSex = sex;
        // Each sex option is selected only when it equals the chosen value, so exactly one is
        // marked after each tap.
        mAllSexTV.setSelected(sex == UserDetail.Sex.Unknown);
        mMaleTV.setSelected(sex == UserDetail.Sex.Male);
        mFemaleTV.setSelected(sex == UserDetail.Sex.Female);
    }

    private void finishFiltering() {
        // The listener gets the values before dismiss is called.
        if (mFilterListener != null) {
            mFilterListener.onFiltered(mSchoolId, mSex);
        }
        dismiss();
    }

    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // With no listener set, every tap is ignored, including cancel and the root layout, so
            // the popup stays open.
            if (mFilterListener == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.root_layout:
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    finishFiltering();
                    break;
                case R.id.all_school:
                    signSchoolStatus(false);
                    break;
                case R.id.own_school:
                    signSchoolStatus(true);
                    break;
                case R.id.all_sex:
                    signSexStatus(UserDetail.Sex.Unknown);
                    break;
                case R.id.male_sex:
                    signSexStatus(UserDetail.Sex.Male);
                    break;
                case R.id.female_sex:
                    signSexStatus(UserDetail.Sex.Female);
                    break;
            }

        }

    }
}
