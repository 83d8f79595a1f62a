/*
 * Screen that shows the service agreement layout supplied through getLayoutId. It closes when
 * layoutClick receives the view with the back_image id.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.view.View;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;

/**
 * 服务条款
 */
public class ServiceAgreementActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.my_activity_service_agreement;
	}

	public void layoutClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		}
	}
}
