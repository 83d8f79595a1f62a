package com.belnemex.greencampus.framework.photoselector.crop;

import android.app.Activity;

/**
 * A base Activity that does not allow activating the search manager.
 */

public class NoSearchActivity extends Activity {

	@Override
	public boolean onSearchRequested() {
		// Returning false means no search was started, so the search UI never opens here.
		return false;
	}
}
