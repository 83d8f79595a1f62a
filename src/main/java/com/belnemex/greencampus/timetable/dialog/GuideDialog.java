/*
 * Shows a full-screen guide overlay that closes only through its confirm image. While the dialog
 * is built, the second guide image is placed with margins computed from dimension resources and
 * the screen width.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.DensityUtils;

/**
 * 课程表的引导dialog
 *
 */
public class GuideDialog extends Dialog {

    private ImageView mConfirmBtn;

    private ImageView mGuideImage2;


    public GuideDialog(Context context) {
        super(context, R.style.FullDialogStyle);
        initView();
    }

    private void initView() {
        setContentView(R.layout.kcb_dialog_guide);
        mConfirmBtn = (ImageView) findViewById(R.id.guide_image_ok);
        mGuideImage2 = (ImageView) findViewById(R.id.kcb_guide_image2);
        // Touching outside does not close the guide, so the confirm image's dismiss is the only
        // way out.
        setCanceledOnTouchOutside(false);

        // The cast requires the parent of kcb_guide_image2 in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams mGuideImage2Params = (RelativeLayout.LayoutParams)
                mGuideImage2.getLayoutParams();
        // Sum of pixel offsets, each truncated to whole pixels by getDimensionPixelOffset, with
        // the 69dp value counted twice.
        int top = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_49dp)
                + getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_1px)
                + getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_33dp)
                + getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_69dp) * 2;
        // Two sevenths of the screen width minus 28dp, multiplied before dividing so integer
        // division loses less. Example: width 1080 px and 28dp = 84 px gives (996 * 2) / 7 = 284
        // px.
        int left = ((DensityUtils.getScreenWidth(getContext()) - getContext()
                .getResources().getDimensionPixelOffset(R.dimen.dimen_28dp)) * 2) / (1 + 2 + 2 + 2);
        mGuideImage2Params.setMargins(left, top, 0, 0);
        mGuideImage2.setLayoutParams(mGuideImage2Params);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GuideDialog.this.dismiss();

            }

        });

    }
}
