/*
 * Base for screens: onCreate sets the layout from getLayoutId and then fills the @ViewId fields
 * from the window's decor view, so subclasses can use those fields right after super.onCreate.
 */
package com.belnemex.greencampus.framework.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.fragments.BaseFragment;

/**
 * 界面基类：onCreate 里设置 getLayoutId() 的布局并注入 @ViewId 字段。
 */
public abstract class BaseActivity extends Activity {

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Injection must follow setContentView, because the views it looks up exist only once the
		// layout is set.
		Injector.inject(this, getWindow().getDecorView());
	}

	/** 把 fragment 放进 containerId 的容器里 */
	protected void addFragment(int containerId, BaseFragment fragment) {
		// replace removes whatever is already in the container before adding the fragment; the
		// commit runs later, not at once.
		getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	/** 设置返回给调用者的结果，在 finish() 之前调用 */
	protected void callbackForResult(int resultCode, Intent data) {
		setResult(resultCode, data);
	}
}
