/*
 * Drives the photo picker and the crop screen against a content provider that serves a fixed list
 * of image paths. insertImages registers that provider and inserts three paths before each test,
 * so every grid starts with three entries. The multi-choice test checks the count limit and the
 * order of returned photos. The single-choice test checks the hand-off to CropImage and that the
 * cropped file replaces the pick. The last test runs CropImage alone on a drawn bitmap to check
 * that it saves the centre square at the asked size.
 */
package com.belnemex.greencampus.framework.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.photoselector.crop.CropImage;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking photos from the device's images (publish a post, avatar, album), with the crop the avatar asks for. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorTest {
    /**
     * Holds the source PNG and the crop output for the crop test; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The device's MediaStore: rows inserted through the ContentResolver, as the gallery app does. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Inserted DATA paths in insertion order; a path's list position plus one is the row id
         * that insert hands back.
         */
        private final List<String> mPaths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, args and sortOrder are ignored, so every query returns all stored paths
            // in insertion order, with only the DATA column filled and any other requested column
            // left null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : mPaths) {
                Object[] row = new Object[projection.length];
                row[Arrays.asList(projection).indexOf(MediaStore.Images.Media.DATA)] = path;
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mPaths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Row ids start at 1: the third insert returns the URI ending in /3.
            return ContentUris.withAppendedId(uri, mPaths.size());
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void insertImages() {
        // Registers the provider under the "media" authority, the one MediaStore's external image
        // URI uses, so the picker's queries and the inserts below reach it.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            ContentValues values = new ContentValues();
            // The paths only name files and nothing is written there, so the picker works from the
            // strings alone.
            values.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/" + name);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void choosesUpToMaxCountAndReturnsThePhotos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity.class);
        // maxCount 2 with single false makes the picker multi-choice and caps the choice at two.
        intent.putExtra("maxCount", 2);
        intent.putExtra("single", false);
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_photos_ar);
        // One grid entry per inserted row, with no extra cells.
        assertEquals(3, grid.getAdapter().getCount());

        // Trace: choose 2, choose 1, unchoose 2, choose 0; the last tap on 2 is refused because 1
        // and 0 already fill maxCount, and the toast carries the limit 2.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2); // unchoose
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2); // a third one is refused
        assertEquals(activity.getString(R.string.tip_max_pic_num, 2), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_complete).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<PhotoModel> photos = (List<PhotoModel>) shadowOf(activity).getResultIntent().getExtras().getSerializable("photos");
        assertEquals(2, photos.size());
        // Returned order follows the order of choosing, not grid position: item 1 was chosen
        // before item 0, so it comes back first.
        assertEquals(((PhotoModel) grid.getAdapter().getItem(1)).getOriginalPath(), photos.get(0).getOriginalPath());
        assertEquals(((PhotoModel) grid.getAdapter().getItem(0)).getOriginalPath(), photos.get(1).getOriginalPath());
        // Fresh picks come back marked Wait in their upload state.
        assertEquals(PhotoModel.UploadImageState.Wait, photos.get(0).getUploadState());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void singleWithCropReturnsTheCroppedFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity.class);
        // With single and crop set, a tap goes straight to CropImage instead of waiting for the
        // complete button; outputX and outputY are passed on to it.
        intent.putExtra("single", true);
        intent.putExtra("crop", true);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_photos_ar);
        String chosen = ((PhotoModel) grid.getAdapter().getItem(1)).getOriginalPath();

        grid.performItemClick(null, 1, 1);
        // The crop request is started for a result; its data URI is the picked file's path, and
        // EXTRA_OUTPUT names where CropImage is to write.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(chosen, crop.getData().getPath());
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(300, crop.getIntExtra("outputY", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // An OK result with an empty intent is enough: the picker then returns the EXTRA_OUTPUT
        // path as its only photo, not the original pick.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<PhotoModel> photos = (List<PhotoModel>) shadowOf(activity).getResultIntent().getSerializableExtra("photos");
        assertEquals(1, photos.size());
        assertEquals(output.getPath(), photos.get(0).getOriginalPath());
    }

    /**
     * NATIVE graphics mode makes drawing, PNG and JPEG encoding, and decoding produce real pixels,
     * which the colour checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropWritesTheCentreAtTheAskedSize() throws Exception {
        // 400x200: red | green (the centre square) | blue
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        Paint paint = new Paint();
        // Four 100-pixel stripes with the two middle ones green give a 200x200 green square
        // centred in the 400x200 image.
        int[] colors = {Color.RED, Color.GREEN, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * 100, 0, i * 100 + 100, 200, paint);
        }
        File in = mFolder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(in);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File head = new File(mFolder.getRoot(), "head.jpg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
        intent.setDataAndType(Uri.fromFile(in), "image/*");
        // A 1:1 aspect on a 200-pixel-high image allows at most a 200x200 selection; the test
        // expects the default selection to be the centred one, scaled down to 100x100.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        // With return-data false the test reads the result only from the output file, written as
        // JPEG per outputFormat.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(head));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
        CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // Save runs the crop with the default selection, since no drag is made.
        activity.findViewById(R.id.crop_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] written = Files.readAllBytes(head.toPath());
        Bitmap result = BitmapFactory.decodeByteArray(written, 0, written.length);
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        // Samples row 50 near both edges and the middle; x 2 and 97 are green only if the crop
        // took the centre, because any shift would bring in red or blue columns. The loose
        // thresholds absorb JPEG colour error.
        for (int x : new int[]{2, 50, 97}) {
            int pixel = result.getPixel(x, 50);
            assertTrue("green at " + x, Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
        }
    }
}
