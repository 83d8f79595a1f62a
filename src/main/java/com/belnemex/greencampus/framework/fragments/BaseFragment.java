/*
 * Base for fragments: inflates getLayoutId once into mMainView, fills the @ViewId fields from it,
 * and forwards activity results to handleResult.
 */
package com.belnemex.greencampus.framework.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnemex.greencampus.framework.annotation.Injector;

/**
 * Fragment 基类：onCreateView 把 getLayoutId() 的布局放进 mMainView 并注入 @ViewId 字段；
 * 子类只在 mMainView 为 null 时调用，之后一直用同一个 view。
 */
public abstract class BaseFragment extends Fragment {

	protected View mMainView;

	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls, e.g. when the fragment comes back from the back stack, the same view is
		// returned and nothing is injected again.
		if (mMainView == null) {
			mMainView = inflater.inflate(getLayoutId(), container, false);
			Injector.inject(this, mMainView);
		}
		return mMainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Subclasses override handleResult instead of onActivityResult; the default does nothing.
		handleResult(requestCode, resultCode, data);
	}

	/** 子类处理 startActivityForResult 的结果 */
	protected void handleResult(int requestCode, int resultCode, Intent data) {
	}
}
