/*
 * Crop screen: it decodes the image from the intent data, downsampled so its longer side fits
 * MAX_DECODE_SIZE, and shows it in CropImageView with a crop frame. On save it cuts that frame
 * from the decoded bitmap. The frame is kept in bitmap coordinates; the view maps it to the screen
 * through a fit-and-center matrix for drawing and divides touch movement by the same scale. The
 * cut is optionally scaled to outputX by outputY and is then either written to the output Uri or
 * put in the result intent.
 */
package com.belnemex.greencampus.framework.photoselector.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belnemex.greencampus.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片，参数与系统裁剪相同：data 为图片Uri；aspectX/aspectY 裁剪框宽高比；outputX/outputY 输出尺寸；
 * output（MediaStore.EXTRA_OUTPUT）保存位置，outputFormat 保存格式（默认JPEG）；
 * 没有output且return-data为true时以"data"返回Bitmap。
 */
public class CropImage extends NoSearchActivity {
    /**
     * Longest side allowed after decoding; the sample size doubles until the image fits.
     */
    private static final int MAX_DECODE_SIZE = 1280;

    private CropImageView mImageView;
    private Bitmap mBitmap;
    private Uri mSaveUri;
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private int mOutputX;
    private int mOutputY;
    private boolean mReturnData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Intent intent = getIntent();
        // Missing extras become an empty bundle, so every lookup returns its default.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        mSaveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        String format = extras.getString("outputFormat");
        // An unknown format name falls back to JPEG instead of failing.
        if (format != null) {
            try {
                mOutputFormat = Bitmap.CompressFormat.valueOf(format);
            } catch (IllegalArgumentException e) {
                mOutputFormat = Bitmap.CompressFormat.JPEG;
            }
        }
        mOutputX = extras.getInt("outputX");
        mOutputY = extras.getInt("outputY");
        mReturnData = extras.getBoolean("return-data");
        int aspectX = extras.getInt("aspectX");
        int aspectY = extras.getInt("aspectY");
        // With no usable aspect but a given output size, the frame takes the output's ratio, e.g.
        // outputX 300 and outputY 200 give 3:2.
        if ((aspectX <= 0 || aspectY <= 0) && mOutputX > 0 && mOutputY > 0) {
            aspectX = mOutputX;
            aspectY = mOutputY;
        }

        mBitmap = loadBitmap(intent.getData());
        // A missing or unreadable image cancels the screen at once.
        if (mBitmap == null) {
            Toast.makeText(this, R.string.crop_image_load_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mImageView = (CropImageView) findViewById(R.id.crop_image_view);
        mImageView.setImage(mBitmap, aspectX, aspectY);
        findViewById(R.id.crop_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    private void onSaveClicked() {
        Rect r = mImageView.getCropRect();
        // The cut comes from the downsampled bitmap, so its size is in decoded pixels, not in the
        // original image's pixels.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
        // When both sizes are positive, the cut is scaled to exactly outputX by outputY, whatever
        // the frame's ratio.
        if (mOutputX > 0 && mOutputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
        }
        Intent data = new Intent();
        if (mSaveUri != null) {
            // A failed write cancels the screen, and no Uri is returned.
            if (!saveBitmap(cropped, mSaveUri)) {
                Toast.makeText(this, R.string.crop_image_load_failed, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            data.setData(mSaveUri);
        } else if (mReturnData) {
            data.putExtra("data", cropped);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean saveBitmap(Bitmap bitmap, Uri uri) {
        OutputStream out = null;
        try {
            // A file Uri is opened directly by its path, any other through the content resolver; a
            // null stream gives false. PNG ignores the quality of 90.
            out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath()) : getContentResolver().openOutputStream(uri);
            return out != null && bitmap.compress(mOutputFormat, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 按最长边不超过MAX_DECODE_SIZE采样解码
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = openStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumes the stream, so it is closed here and reopened for the real
            // decode.
            close(in);
            int sample = 1;
            // Integer division, e.g. 4000x3000: 4000 at 1, 2000 at 2, 1000 at 4, which is within
            // 1280, so the sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = openStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private InputStream openStream(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 显示图片与裁剪框：拖动框内移动，拖动右下角改变大小（保持宽高比）
     */
    public static class CropImageView extends View {
        /**
         * The mode is chosen on ACTION_DOWN and kept through the moves that follow.
         */
        private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_RESIZE = 2;

        private Bitmap mBitmap;
        private float mAspect; // 宽/高，0为不限
        private RectF mCrop = new RectF(); // 图片坐标
        /**
         * Bitmap-to-view mapping rebuilt on every draw; touch handling reuses the last one drawn.
         */
        private Matrix mMatrix = new Matrix();
        private Paint mDimPaint = new Paint();
        private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mDensity;
        private int mMode;
        private float mLastX, mLastY;

        public CropImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mDensity = getResources().getDisplayMetrics().density;
            mDimPaint.setColor(0x99000000);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(2 * mDensity);
        }

        public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
            mBitmap = bitmap;
            // If either side is zero or negative, the aspect is free.
            mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            // 初始为居中的最大裁剪框
            float cw = w, ch = h;
            if (mAspect > 0) {
                // An image wider than the aspect gets a frame of full height, otherwise one of
                // full width; e.g. 1000x500 at 1:1 gives 500x500 with its left edge at 250.
                if (w / h > mAspect) {
                    cw = h * mAspect;
                } else {
                    ch = w / mAspect;
                }
            }
            mCrop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
            invalidate();
        }

        public Rect getCropRect() {
            // Rounded to whole pixels and clipped to the bitmap; an empty result falls back to the
            // whole image, so createBitmap always gets a positive size.
            Rect r = new Rect(Math.round(mCrop.left), Math.round(mCrop.top), Math.round(mCrop.right), Math.round(mCrop.bottom));
            r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            if (r.width() <= 0 || r.height() <= 0) {
                r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            }
            return r;
        }

        private float getScale() {
            // The smaller ratio makes the whole bitmap fit, e.g. a 1080x1600 view and a 1000x500
            // image give min(1.08, 3.2) = 1.08.
            return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float scale = getScale();
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
            canvas.drawBitmap(mBitmap, mMatrix, null);
            RectF frame = new RectF();
            mMatrix.mapRect(frame, mCrop);
            // Four rectangles dim everything around the frame without covering it.
            canvas.drawRect(0, 0, getWidth(), frame.top, mDimPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mDimPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, mDimPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mDimPaint);
            canvas.drawRect(frame, mFramePaint);
            float handle = 8 * mDensity;
            // A small square marks the bottom-right resize handle.
            canvas.drawRect(frame.right - handle, frame.bottom - handle, frame.right, frame.bottom, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mBitmap == null) {
                return false;
            }
            float scale = getScale();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    RectF frame = new RectF();
                    mMatrix.mapRect(frame, mCrop);
                    float touchSlop = 24 * mDensity;
                    // The corner is checked first, so a touch within 24dp of it resizes even
                    // though it is also inside the frame.
                    if (Math.abs(event.getX() - frame.right) < touchSlop && Math.abs(event.getY() - frame.bottom) < touchSlop) {
                        mMode = MODE_RESIZE;
                    } else if (frame.contains(event.getX(), event.getY())) {
                        mMode = MODE_MOVE;
                    } else {
                        mMode = MODE_NONE;
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    // A touch outside the frame is not consumed, so the rest of that gesture is
                    // not delivered here.
                    return mMode != MODE_NONE;
                case MotionEvent.ACTION_MOVE:
                    // Screen deltas are divided by the scale to get bitmap pixels, e.g. 54px at
                    // scale 1.08 moves the frame 50 bitmap pixels.
                    float dx = (event.getX() - mLastX) / scale;
                    float dy = (event.getY() - mLastY) / scale;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    if (mMode == MODE_MOVE) {
                        moveBy(dx, dy);
                    } else if (mMode == MODE_RESIZE) {
                        resizeBy(dx, dy);
                    }
                    invalidate();
                    return true;
                // Up, cancel and any other action end the gesture.
                default:
                    mMode = MODE_NONE;
                    return true;
            }
        }

        private void moveBy(float dx, float dy) {
            // Clamped so the frame stays inside the bitmap; its size does not change.
            dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
            dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
            mCrop.offset(dx, dy);
        }

        private void resizeBy(float dx, float dy) {
            // A minimum side of 32dp on screen, converted into bitmap pixels.
            float min = 32 * mDensity / getScale();
            float width = Math.max(min, Math.min(mCrop.width() + dx, mBitmap.getWidth() - mCrop.left));
            float height = Math.max(min, Math.min(mCrop.height() + dy, mBitmap.getHeight() - mCrop.top));
            if (mAspect > 0) {
                // 保持宽高比，取不越界的较小者
                height = width / mAspect;
                if (mCrop.top + height > mBitmap.getHeight()) {
                    height = mBitmap.getHeight() - mCrop.top;
                    width = height * mAspect;
                }
            }
            // Left and top stay fixed; only the right and bottom edges move.
            mCrop.right = mCrop.left + width;
            mCrop.bottom = mCrop.top + height;
        }
    }
}
