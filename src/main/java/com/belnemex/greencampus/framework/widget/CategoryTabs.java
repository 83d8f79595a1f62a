/*
 * Builds one TextView per category in a LinearLayout and keeps the fragments in a list at the same
 * index, so child i and fragment i belong together. selectTab hides the previous fragment and
 * shows or adds the chosen one in a single transaction, then moves the selected state between tab
 * views. Nothing is shown until the first selectTab call.
 */
package com.belnemex.greencampus.framework.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签栏（发现页、校园新闻共用）：每个分类一个文字标签和一个Fragment，
 * 点选标签时隐藏当前分类，显示（首次则添加到容器）所选分类
 */
public class CategoryTabs {
    private final LinearLayout mTabLayout;
    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * -1 until the first selection. selectTab compares it with index to skip reselecting the tab
     * already shown.
     */
    private int mCurrent = -1;

    public CategoryTabs(LinearLayout tabLayout, FragmentManager fragmentManager, int containerId) {
        mTabLayout = tabLayout;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    public void addTab(String name, Fragment fragment) {
        // Captured before the add so the click listener selects this tab's position. Tab indices
        // match the layout's children only if the layout holds nothing else.
        final int index = mFragments.size();
        mFragments.add(fragment);
        TextView tab = new TextView(mTabLayout.getContext());
        int padding = mTabLayout.getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        tab.setPadding(padding, 0, padding, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setText(name);
        // The color state list changes the text color when selectTab sets the selected state.
        tab.setTextColor(mTabLayout.getResources().getColorStateList(R.color.kb_selector_tab_text));
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        mTabLayout.addView(tab);
    }

    /**
     * 隐藏当前分类，显示（首次则添加）所选分类
     */
    public void selectTab(int index) {
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Skipped on the first selection, when no fragment is shown yet.
        if (mCurrent >= 0) {
            transaction.hide(mFragments.get(mCurrent));
            mTabLayout.getChildAt(mCurrent).setSelected(false);
        }
        Fragment fragment = mFragments.get(index);
        // A fragment is added to the container only the first time; after that it is shown again
        // with its view and state kept.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(mContainerId, fragment);
        }
        // commitAllowingStateLoss lets a selection made after onSaveInstanceState go through
        // instead of throwing, though the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        mTabLayout.getChildAt(index).setSelected(true);
        mCurrent = index;
    }
}
