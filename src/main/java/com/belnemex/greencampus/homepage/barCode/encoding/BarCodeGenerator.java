/*
 * Encodes text as a square QR code bitmap. QRCodeWriter produces a bit matrix for the requested
 * side length, and each module is copied into an ARGB_8888 bitmap, black where set and white
 * elsewhere. Null or empty content fails early with WriterException before any encoding.
 */
package com.belnemex.greencampus.homepage.barCode.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class BarCodeGenerator {

	/**
	 * 把内容编成边长 px 像素的黑白二维码；内容为空时抛出 WriterException
	 */
	public static Bitmap generateQRCode(String content, int px) throws WriterException {
		if (content == null || content.length() == 0) {
			throw new WriterException("empty content");
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Declares UTF-8 so characters outside the writer's default charset, such as Chinese text,
		// are encoded correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, px, px, hints);
		// Dimensions are taken from the matrix rather than px, because the writer can return a
		// larger matrix when the code does not fit in px.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: module (x, y) goes to y*width+x, the layout setPixels reads
				// with a stride of width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// ARGB_8888 takes the packed ARGB ints from the pixel array directly.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
