/*
 * Shows an alarm reminder dialog with the time and date at which it was built, and rings the
 * device's default alarm sound while it is on screen. The constructor inflates the layout, wires
 * the close button and fills the time and date texts once. They therefore show when the dialog was
 * built, not when it was shown. show starts the ringtone before the window appears, dismiss stops
 * and releases it first, and the close button only calls dismiss.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.util.Calendar;

/**
 * 闹铃提醒的dialog
 *
 */
public class AlramRemindDialog extends Dialog {

    private Context mContext;// 上下文环境

    private Button mDismissBtn;// 关闭按钮

    /**
     * Non-null once a ringtone player has been created; this doubles as the flag that keeps
     * useSystemRing from building a second player.
     */
    private MediaPlayer mMediaPlayer;// 系统铃声的播发器

    private TextView mRemindTimeView;// 提醒时间view

    private TextView mRemingdDateView;// 提醒日期view

    private Listener mListener;


    public AlramRemindDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;
        initView();
        initListener();
        fillData();
    }


    /**
     * Stops the ring before the window closes, so every dismissal, including the close button's,
     * ends the sound.
     */
    @Override
    public void dismiss() {
        closeSystemRing();
        super.dismiss();
    }


    @Override
    public void show() {
        useSystemRing();
        super.show();
    }


    /**
     * 初始化view
     */
    private void initView() {
        setContentView(R.layout.kcb_dialog_alarm_ring);
        mDismissBtn = (Button) findViewById(R.id.dissmiss_btn);
        mRemindTimeView = (TextView) findViewById(R.id.tv_remind_time);
        mRemingdDateView = (TextView) findViewById(R.id.tv_remind_date);

    }


    /**
     * 初始化监听事件
     */
    private void initListener() {
        mListener = new Listener();
        mDismissBtn.setOnClickListener(mListener);
    }


    /**
     * 给view填充数据
     */
    private void fillData() {
        String[] weekList = mContext.getResources().getStringArray(R.array.week_name_list);
        Calendar systemCalendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January gives 0 and is shown as 01 after the +1 and
        // %02d padding.
        int month = systemCalendar.get(Calendar.MONTH) + 1;
        int day = systemCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = systemCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = systemCalendar.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekList[dayofweek - 1] uses
        // indexes 0 to 6. week_name_list must therefore have seven entries that start with Sunday.
        // Example: 9:05 on a Monday gives "09:05" and index 1.
        int dayofweek = systemCalendar.get(Calendar.DAY_OF_WEEK);
        mRemindTimeView.setText(String.format("%02d", hour) + ":"
                + String.format("%02d", minute));
        mRemingdDateView.setText(mContext.getString(R.string.remind_date,
                String.format("%02d", month), String.format("%02d", day))
                + weekList[dayofweek - 1]);
    }


    /**
     * 使用系统默认铃声
     */
    private void useSystemRing() {
        try {
            // The player is built and started only while mMediaPlayer is null; closeSystemRing
            // releases it and sets it back to null.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // Loads the system default alarm URI; prepare blocks until the source is ready,
                // and only then does start run. Any exception is printed and swallowed, so the
                // dialog still appears, just without sound.
                mMediaPlayer.setDataSource(mContext,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 关闭系统铃声
     */
    private void closeSystemRing() {
        // release frees the player, and resetting to null lets the next show build a fresh one.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 监听事件
     *
     */
    private class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the close button's id is handled; clicks from any other view do nothing.
            switch (v.getId()) {
                case R.id.dissmiss_btn: {
                    dismiss();
                    break;
                }
            }

        }
    }
}
