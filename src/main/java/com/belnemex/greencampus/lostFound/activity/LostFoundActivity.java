/*
 * Hosts the lost, found and my-posts lists as three fragments in one container, switched by the
 * tab bar. initView looks up existing fragments by their class-name tags, the same tags
 * showFragment adds them under. After the activity is recreated, the restored fragments are
 * therefore reused instead of duplicated. onCreate must run initView before initListener and
 * showFragment, since both use the views and fragment fields it sets.
 */
package com.belnemex.greencampus.lostFound.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.lostFound.fragment.FoundFragment;
import com.belnemex.greencampus.lostFound.fragment.LostFragment;
import com.belnemex.greencampus.lostFound.fragment.PersonalLostFoundFragment;
import com.belnemex.greencampus.lostFound.http.data.LostFoundType;

/**
 * 失物招领主界面：失物、招领、我的发布三个标签
 */
public class LostFoundActivity extends Activity {

    // 发布和编辑界面的请求码，由各个fragment和LostFoundAdapter通过本Activity启动
    private final int REQUEST_PUBLISH = 1;

    private ImageView mBackImage;
    private TextView mLostTab;
    private TextView mFoundTab;
    private TextView mMineTab;

    private LostFragment mLostFragment;
    private FoundFragment mFoundFragment;
    private PersonalLostFoundFragment mPersonalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // Opens on the lost tab. If a restored lost fragment is already added, it is only shown,
        // and any other added fragment is hidden.
        showFragment(mLostFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragments start the publish and edit screens through this activity, so their
        // results arrive here and are passed on.
        if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK && data != null) {
            int publishType = data.getIntExtra(PublishActivity.KEY_PUBLISH_TYPE, -1);
            // The isAdded checks skip a fragment whose tab has never been opened, so refresh is
            // not called on a fragment that was never attached.
            if (publishType == LostFoundType.Lost.getValue() && mLostFragment.isAdded()) {
                mLostFragment.refresh();
            } else if (publishType == LostFoundType.Found.getValue() && mFoundFragment.isAdded()) {
                mFoundFragment.refresh();
            }
            // The my-posts list covers both kinds of post, so it gets the result through its own
            // onActivityResult whatever the publish type.
            if (mPersonalFragment.isAdded()) {
                mPersonalFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void initView() {
        setContentView(R.layout.sw_activity_lost_found);
        mBackImage = (ImageView) findViewById(R.id.back_image);
        mLostTab = (TextView) findViewById(R.id.lost_things);
        mFoundTab = (TextView) findViewById(R.id.find_things);
        mMineTab = (TextView) findViewById(R.id.my_find_lost);
        // These tags are the class names used in showFragment's add call. A fragment found here
        // was restored by the FragmentManager and must be reused, or a second copy would be added
        // to the container.
        Fragment lost = getFragmentManager().findFragmentByTag(LostFragment.class.getName());
        Fragment found = getFragmentManager().findFragmentByTag(FoundFragment.class.getName());
        Fragment personal = getFragmentManager().findFragmentByTag(PersonalLostFoundFragment.class.getName());
        mLostFragment = lost != null ? (LostFragment) lost : new LostFragment();
        mFoundFragment = found != null ? (FoundFragment) found : new FoundFragment();
        mPersonalFragment = personal != null ? (PersonalLostFoundFragment) personal : new PersonalLostFoundFragment();
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBackImage.setOnClickListener(listener);
        mLostTab.setOnClickListener(listener);
        mFoundTab.setOnClickListener(listener);
        mMineTab.setOnClickListener(listener);
    }

    /**
     * A tab's fragment is added the first time it is chosen, so "my posts" asks for login only
     * when opened. Later switches only hide and show, keeping each list as it was.
     */
    private void showFragment(Fragment fragment) {
        // Exactly one tab is marked selected, by identity with the requested fragment.
        mLostTab.setSelected(fragment == mLostFragment);
        mFoundTab.setSelected(fragment == mFoundFragment);
        mMineTab.setSelected(fragment == mPersonalFragment);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment[] fragments = {mLostFragment, mFoundFragment, mPersonalFragment};
        // Hiding every other added fragment leaves only the chosen one visible in the shared
        // container.
        for (Fragment item : fragments) {
            if (item != fragment && item.isAdded()) {
                transaction.hide(item);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // The class name is the tag, so it matches the lookup in initView.
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());
        }
        transaction.commit();
        // Run now, so isAdded() is already true for a quick second tap.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * One listener serves the back button and all three tabs, dispatching on view id. Tapping the
     * current tab again just shows it again.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    finish();
                    break;
                case R.id.lost_things:
                    showFragment(mLostFragment);
                    break;
                case R.id.find_things:
                    showFragment(mFoundFragment);
                    break;
                case R.id.my_find_lost:
                    showFragment(mPersonalFragment);
                    break;
                default:
                    break;
            }
        }
    }
}
