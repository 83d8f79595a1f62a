/*
 * Shows the about screen: onCreate makes the back image close the activity and the service terms
 * text open the agreement screen, then writes the app's version name into the version label.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.utils.ApplicationUtils;

public class AboutAppActivity extends BaseActivity{
	
	@ViewId(R.id.back_image)
	private ImageView mBackImage;
	
	@ViewId(R.id.service_termr)
	private TextView mServiceTermr;
	
	@ViewId(R.id.version_info)
	private TextView mVersion;

	@Override
	protected int getLayoutId() {
		return R.layout.aboutapp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initListener();
		fillData();
	}

	private void fillData() {
		String VersionCode = ApplicationUtils.getVersionName(this, getPackageName());
		// The version string resource is formatted with an empty argument, and the version name is
		// appended after it.
		mVersion.setText(getString(R.string.version_text,"")+VersionCode);
	}

	private void initListener() {
		ClickListener click=new ClickListener();
			mBackImage.setOnClickListener(click);
			mServiceTermr.setOnClickListener(click);
	}

	private void goServiceTermr() {
		startActivity(new Intent(this, ServiceAgreementActivity.class));
	}

	private class ClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// One listener serves both views and picks the action by view id.
			switch(v.getId())
			{
				case R.id.back_image:
					AboutAppActivity.this.finish();
				break;
				case R.id.service_termr:
					goServiceTermr();
				break;
			}
		}
	}

}
