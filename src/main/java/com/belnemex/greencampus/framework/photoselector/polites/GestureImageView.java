package com.belnemex.greencampus.framework.photoselector.polites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that Animation and FlingAnimation act on; nothing in the code calls a member of
 * it yet.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
