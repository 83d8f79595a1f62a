/*
 * File helpers built on java.io: moving a file with a copy-and-delete fallback, recursive
 * deletion, picking an unused random file name, and copying a stream into a file. renameFile's
 * fallback goes through writeStreamToFile, and both methods create missing parent folders first.
 */
package com.belnemex.greencampus.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 文件操作
 */
public class FileUtils {

	/** 把 src 移到 dest（需要时建好目录）；dest 已存在且不覆盖时返回 false */
	public static boolean renameFile(File src, File dest, boolean overwrite) {
		if (!src.exists()) {
			return false;
		}
		if (dest.exists()) {
			if (!overwrite) {
				return false;
			}
			dest.delete();
		}
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		if (src.renameTo(dest)) {
			return true;
		}
		// 不同分区时 renameTo 会失败，改为复制后删除
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			// Overwrite is true because dest was already cleared above. A null result means the
			// copy failed and the partial file was removed.
			if (writeStreamToFile(in, dest, true) == null) {
				return false;
			}
		} catch (IOException e) {
			return false;
		} finally {
			CloseableObjectUtils.close(in);
		}
		// src is deleted only after a complete copy; the result of that delete is not checked.
		src.delete();
		return true;
	}

	/** 删除文件，或连同内容删除目录 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles returns null for a plain file, so files skip the loop. Folders are emptied
		// depth-first because delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/** dir 下一个新的随机文件名（带扩展名 ext，如 ".jpg"），返回绝对路径 */
	public static String generateRandomFile(String dir, String ext) {
		File directory = new File(dir);
		directory.mkdirs();
		File file;
		do {
			file = new File(directory, UUID.randomUUID().toString().replace("-", "") + ext);
		} while (file.exists());
		return file.getAbsolutePath();
	}

	/** 把流写进文件，返回文件的绝对路径，失败时为 null；文件已存在且不覆盖时不写 */
	public static String writeStreamToFile(InputStream in, File file, boolean overwrite) {
		if (file.exists() && !overwrite) {
			// The existing file is kept and in is not read.
			return file.getAbsolutePath();
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = null;
		// The input stream is not closed here; the caller owns it, as renameFile's finally shows.
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			CloseableObjectUtils.close(out);
			out = null;
			// On a read or write error the partly written file is removed, so no truncated file
			// remains.
			file.delete();
			return null;
		} finally {
			CloseableObjectUtils.close(out);
		}
	}
}
