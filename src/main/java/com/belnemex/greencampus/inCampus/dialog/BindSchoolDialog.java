/*
 * Shows a bind-school prompt in DialogStyle. Tapping the outer popup layout dismisses it, and the
 * confirm button runs the callback set through setOnConfirmClikListener and then closes the
 * dialog. initView must run before initListener, because the listeners are attached to the views
 * it looks up. With no callback set, confirm does nothing and the dialog stays open.
 */
package com.belnemex.greencampus.inCampus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;

/**
 * 描    述：自定义绑定学校的对话框
 */

public class BindSchoolDialog extends Dialog{
    /*弹窗总体界面*/
    private LinearLayout mPopupLayout;
    /*确定按钮*/
    private Button mConfirmBtn;
    /*点击事件监听*/
    private ClickListener mListener;
    /*点击确认如何做处理*/
    private OnConfirmClickListener mOnConfirmClickListener;

    public BindSchoolDialog(Context context) {
        super(context, R.style.DialogStyle);
        initView();
        initListener();
    }

    private void initListener() {
        mPopupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg) {
                BindSchoolDialog.this.dismiss();
            }
        });

        // Only the confirm button uses this listener, and its switch on view id ignores any other
        // id.
        mListener = new ClickListener();
        mConfirmBtn.setOnClickListener(mListener);
    }

    private void initView() {
        setContentView(R.layout.xn_bindschool_dialog);

        mPopupLayout = (LinearLayout) findViewById(R.id.popup_layout);
        mConfirmBtn = (Button) findViewById(R.id.confr_btn) ;
    }

    /**
     *点击事件监听
     */
    private class ClickListener implements View.OnClickListener {
        public void onClick(View v){
            switch (v.getId()) {
                case R.id.confr_btn:
                    if (mOnConfirmClickListener != null) {
                        // The callback runs before dismiss, while the dialog is still showing.
                        mOnConfirmClickListener.Onclick();
                        BindSchoolDialog.this.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnConfirmClickListener{
        void Onclick();
    }

    /**
     * Replaces any earlier callback; passing null makes confirm do nothing again.
     */
    public void setOnConfirmClikListener(OnConfirmClickListener listener) {
        mOnConfirmClickListener = listener ;
    }

}
