/*
 * Base for view holders that pass themselves and a given view to Injector.
 */
package com.belnemex.greencampus.framework.annotation;

import android.view.View;

public abstract class BaseViewHolder {
	
	protected void setContentView(View v){
		Injector.inject(this, v);
	}
}
