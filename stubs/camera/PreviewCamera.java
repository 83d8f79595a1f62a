/*
 * Stand-in for the device camera that CaptureActivity scans QR codes with. A real camera hands
 * over preview frames whose first width*height bytes are the luminance (Y) plane; this one reads a
 * single grey picture from the PGM file (binary "P5") named by the system property
 * greencampus.camera.picture, and gives no frame when the property is unset or the file unreadable.
 */
package camera;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class PreviewCamera {

	public static final String PICTURE_PROPERTY = "greencampus.camera.picture";

	/** One preview frame: luminance bytes, one per pixel, row by row. */
	public static class Frame {
		public final byte[] data;
		public final int width;
		public final int height;

		Frame(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}
	}

	public static Frame grabFrame() {
		String path = System.getProperty(PICTURE_PROPERTY);
		if (path == null) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			if (!"P5".equals(token(in))) {
				return null;
			}
			int width = Integer.parseInt(token(in));
			int height = Integer.parseInt(token(in));
			token(in); // max grey value, 255
			byte[] data = new byte[width * height];
			in.readFully(data);
			return new Frame(data, width, height);
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}

	// next header word; the single white space after the last one is consumed with it
	private static String token(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '#' && sb.length() == 0) {
				while ((c = in.read()) != -1 && c != '\n') {
				}
			} else if (Character.isWhitespace(c)) {
				if (sb.length() > 0) {
					break;
				}
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
