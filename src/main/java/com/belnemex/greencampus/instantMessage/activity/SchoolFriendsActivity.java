/*
 * Displays a school-friends screen: onCreate sets the title and edit texts, attaches one click
 * listener to the back, add-friend, edit and filter views, and shows the interests guide dialog.
 * The listener switches on view id: back finishes, filter drops a sex picker below the filter
 * text, edit starts school selection without waiting for a result, and the add-friend text flips
 * its selected state on each tap.
 */
package com.belnemex.greencampus.instantMessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.widget.CustomGridView;
import com.belnemex.greencampus.homepage.activitys.SelectSchoolActivity;
import com.belnemex.greencampus.instantMessage.dialog.InterestsDialog;
import com.belnemex.greencampus.instantMessage.dialog.SexFilterPicker;

/**
 * Binds a single user's card fields directly from its own layout.
 */
public class SchoolFriendsActivity extends BaseActivity {
    @ViewId(R.id.title_text) private TextView mTitleText;
    @ViewId(R.id.tv_filter) private TextView mScreening;
    @ViewId(R.id.age) private TextView mAge;
    @ViewId(R.id.name) private TextView mName;
    @ViewId(R.id.back_image) private ImageView mBackImage;
    @ViewId(R.id.im_edit_hobby) private TextView mEditSchool;
    @ViewId(R.id.my_head) private ImageView mHeadImage;
    @ViewId(R.id.lately_time) private TextView mLatelyTime;
    @ViewId(R.id.hobby_list) private CustomGridView mHobbyList;
    @ViewId(R.id.love_option) private TextView mLoveOption;
    @ViewId(R.id.im_cognize_image) private TextView mCognizeImage;
    private SexFilterPicker mSexPicker;

    @Override
    protected int getLayoutId() {
        return R.layout.im_activity_school_friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and edit texts are set here.
        reSetTextVlaues();
        initListener();
        fillData();
        StartGuide();
    }

    private void reSetTextVlaues() {
        mTitleText.setText(getResources().getString(R.string.my_school_friends_text));
        mEditSchool.setText(getResources().getString(R.string.my_edit_school));
    }

    private void StartGuide() {
        // The guide dialog is shown every time onCreate runs, with no stored flag.
        InterestsDialog dialog = new InterestsDialog(this);
        dialog.show();
    }

    private void fillData() {
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBackImage.setOnClickListener(listener);
        mCognizeImage.setOnClickListener(listener);
        mEditSchool.setOnClickListener(listener);
        mScreening.setOnClickListener(listener);
    }

    private void goCongnize() {
        // Each tap inverts the selected state, so two taps restore it.
        if (mCognizeImage.isSelected()) {
            mCognizeImage.setSelected(false);
        } else {
            mCognizeImage.setSelected(true);
        }
    }

    private void goEditSchool() {
        // Started with startActivity, so no chosen school comes back to this screen.
        startActivity(new Intent(this, SelectSchoolActivity.class));
    }

    private void goScreening() {
        // A new picker is built on each tap; with an anchor 200 px wide, a picker 150 px wide and
        // off 10 px, offx is 40, which puts its right edge off pixels inside the anchor's.
        mSexPicker = new SexFilterPicker(this);
        int off = (int)getResources().getDimension(R.dimen.dimen_5dp);
        int offx = mScreening.getWidth() - mSexPicker.getWidth() - off;
        mSexPicker.showAsDropDown(mScreening, offx, -off);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    finish();
                    break;
                case R.id.tv_filter:
                    goScreening();
                    break;
                case R.id.im_edit_hobby:
                    goEditSchool();
                    break;
                case R.id.im_cognize_image:
                    goCongnize();
                    break;
                default:
                    break;
            }
        }
    }
}
