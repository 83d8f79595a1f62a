/*
 * A full-screen popup that offers to save a bitmap, with cancel or a tap on the popup layout
 * closing it. setImageData must supply the bitmap before the save option is tapped. savePhoto
 * writes mBitmap as a JPEG to a randomly named file in the saving directory, registers the file
 * with MediaStore, requests a media scan, shows the path in a toast and dismisses.
 */
package com.belnemex.greencampus.campusBBS.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.FileUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageOperationPicker extends PopupWindow{

    private LinearLayout mLayout;
    private TextView mCancelBtn;
    private TextView mSavePhoto;
    private Context mContext;
    private Bitmap mBitmap;

    public ImageOperationPicker(Context context) {
        mContext = context;
        initView();
        initListener();
    }

    public void setImageData(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @SuppressLint("InflateParams")
    private void initView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.home_save_image, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable, with outside touch enabled and a background drawable set, so taps outside the
        // window can close it.
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);
        mLayout = (LinearLayout) view.findViewById(R.id.popup_layout);
        mCancelBtn = (TextView) view.findViewById(R.id.cancel_button);
        mSavePhoto = (TextView) view.findViewById(R.id.save_photo_view);
    }

    private void initListener() {
        ClickListener l = new ClickListener();
        mLayout.setOnClickListener(l);
        mCancelBtn.setOnClickListener(l);
        mSavePhoto.setOnClickListener(l);
    }

    private void savePhoto() {
        // Random file name with a .jpg suffix in FilePathManager's saving directory. The returned
        // path is reused for the scan URI and the toast.
        String fileAbsolutPath=FileUtils.generateRandomFile(FilePathManager.getSavingPicDirectory(),".jpg");
        File file=new File(fileAbsolutPath);
       
        FileOutputStream fos = null;
        try {
           fos = new FileOutputStream(file);
           // Quality 100 is the highest JPEG setting.
           mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
           fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, nothing else runs: no gallery insert, no toast, and
            // the popup stays open.
            return;
        } catch (IOException e) {
            // Other write errors are only logged, and the steps below still run on whatever was
            // written.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
         
        try {
            // insertImage adds the image to the system gallery. If it throws
            // FileNotFoundException, that is logged and the scan broadcast is still sent.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),file.getAbsolutePath(),file.getName(),null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mContext.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ fileAbsolutPath)));
        
        ToastUtils.showToast(mContext, mContext.getString(R.string.save_photo_to,fileAbsolutPath));
        dismiss();
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.popup_layout:
                    dismiss();
                    break;
                case R.id.cancel_button:
                    dismiss();
                    break;
                case R.id.save_photo_view:
                    savePhoto();
                    break;
            }

        }
    }
}
