/*
 * Checks that ShowQRCodeActivity shows the registered user's nickname and a QR image that decodes
 * back to the user's id. The bitmap is taken from the ImageView's BitmapDrawable, flattened into
 * ARGB ints row by row and decoded with the ZXing QRCodeReader. The test fails if the drawable is
 * not a bitmap or the image doesn't decode.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.activitys.ShowQRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** My QR code holds my user id. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

	@Test
	public void showsMyUserIdAsQrCode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserDetail me = TestServer.registerUser(app);
		Activity show = Robolectric.buildActivity(ShowQRCodeActivity.class).setup().get();
		assertEquals(me.nickName, ((TextView) show.findViewById(R.id.persion_name_text)).getText().toString());

		Bitmap qr = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.rwm)).getDrawable()).getBitmap();
		// A stride equal to the width packs the rows with no gaps, which is the layout
		// RGBLuminanceSource reads: a 200 by 200 image gives 40000 ints.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertEquals(me.userId, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}
}
