/*
 * Shows one discovery category: it parses the JSON category from the "Category" intent extra, puts
 * its name in the title, and picks a list fragment by the category's display mode. The same JSON
 * string is passed to the fragment under the same key, and the fragment is added into
 * content_layout; the back image closes the screen.
 */
package com.belnemex.greencampus.discovery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.fragment.CategoryStyleFragment;
import com.belnemex.greencampus.discovery.fragment.DefaultStyleFragment;
import com.belnemex.greencampus.discovery.fragment.PinterestStyleFragment;
import com.belnemex.greencampus.discovery.fragment.TextStyleFragment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.utils.GsonUtils;

/**
 * 单个分类的发现列表页
 */
public class SingleCategoryActivity extends BaseActivity {

    @ViewId(R.id.category_name)
    private TextView mCategoryName;
    @ViewId(R.id.back_image)
    private ImageView mBackImg;

    private DiscoveryCategory mCategory;


    @Override
    protected int getLayoutId() {
        return R.layout.kb_activity_single_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews reads the intent extra and adds the fragment in onCreate, after the base class
        // has set up the views.
        super.onCreate(savedInstanceState);

        initViews();
        initListeners();
    }

    private void initViews() {
        String categoryStr = getIntent().getStringExtra("Category");
        mCategory = GsonUtils.parseJson(categoryStr, DiscoveryCategory.class);
        mCategoryName.setText(mCategory.name);

        // 根据displayMode显示不同的样式
        DiscoveryCategory.DisplayMode displayMode = DiscoveryCategory.DisplayMode.generateDisplayMode(mCategory.displayMode);

        // Any display mode other than Text, Pinterest or Category gets DefaultStyleFragment.
        BaseFragment categoryFragment = null;
        if (displayMode == DiscoveryCategory.DisplayMode.Text) {
            categoryFragment = new TextStyleFragment();
        } else if (displayMode == DiscoveryCategory.DisplayMode.Pinterest) {
            categoryFragment = new PinterestStyleFragment();
        } else if (displayMode == DiscoveryCategory.DisplayMode.Category) {
            categoryFragment = new CategoryStyleFragment();
        } else {
            categoryFragment = new DefaultStyleFragment();
        }

        Bundle bundle = new Bundle();
        // The fragment receives the unparsed JSON string under the same "Category" key, not the
        // parsed object.
        bundle.putString("Category", categoryStr);
        categoryFragment.setArguments(bundle);

        addFragment(R.id.content_layout, categoryFragment);
    }

    private void initListeners() {
        mBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
