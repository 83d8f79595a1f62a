// Stand-in for the PhotoView library (uk.co.senab.photoview.PhotoViewAttacher): only its tap
// listener is used here (by PhotoView).
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    public interface OnViewTapListener {
        /** x and y: where the view was touched, in its own pixels. */
        void onViewTap(View view, float x, float y);
    }
}
