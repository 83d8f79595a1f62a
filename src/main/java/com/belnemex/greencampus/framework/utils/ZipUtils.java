/*
 * Static helpers over java.util.zip.ZipFile: open a file by path, look up entries by name, read an
 * entry as text or as a stream, and extract a single entry into a directory. Callers open a
 * ZipFile here, pass it to the other methods and release it with close. Most I/O failures are
 * logged under TAG and turned into null results instead of being thrown, so callers have to check
 * for null.
 */
package com.belnemex.greencampus.framework.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZipUtils - ZIP工具类
 */
public class ZipUtils {

    private static final String TAG = ZipUtils.class.getName();


    /**
     * Opens zip file
     */
    public static ZipFile open(String zipFile) {
        // Returns null if the file cannot be opened as a zip. The exception is only logged.
        ZipFile zip = null;
        try {
            zip = new ZipFile(new File(zipFile));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return zip;
    }

    /**
     * Gets input stream for specified Uri
     */
    public static InputStream getInputStream(ZipFile zip, String uri) {

        InputStream data = null;
        try {
            // A null or empty name, a missing entry or a directory entry all give null, as does an
            // I/O error.
            if (!TextUtils.isEmpty(uri)) {

                ZipEntry entry = zip.getEntry(uri);

                if (entry != null && !entry.isDirectory()) {
                    data = zip.getInputStream(entry);
                }
            }

        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return data;
    }


    /**
     * Closes zip file
     */
    public static void close(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static boolean hasEntry(ZipFile zipFile, String uri) {
        return zipFile.getEntry(uri) != null;
    }

    /**
     * 获取文本内容
     */
    public static String getTextFileContent(ZipFile zipFile, String uri) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            ZipEntry entry = zipFile.getEntry(uri);
            // Text is decoded with the platform default charset. readLine strips each terminator
            // and \n is appended instead, so \r\n endings become \n.
            reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // An entry with no lines returns null rather than "". A file holding one empty line gives
        // "\n" and is returned.
        if (sb.toString().length() > 0) {
            return sb.toString();
        }

        return null;
    }

    /**
     * 解压条目
     */
    public static String unpackEntry(ZipFile zipFile, String entryPath, String unPackDirPath,
                                     boolean overwrite) {

        String unpacked = null;
        if ((entryPath == null) || (entryPath.length() == 0)) {
            return null;
        }

        // For example, unPackDirPath "/data/out" with entryPath "a/b.txt" targets
        // /data/out/a/b.txt. An entryPath like "../x" resolves outside that directory and is
        // refused below.
        File unpackingFile = new File(unPackDirPath, entryPath);
        try {
            if (!isInsideDir(new File(unPackDirPath, ""), unpackingFile)) {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }

        // Without overwrite, an existing target counts as already unpacked. Its path is returned
        // without checking that the entry exists in the zip.
        if (unpackingFile.exists() && !overwrite) {
            return unpackingFile.getAbsolutePath();
        }

        ZipEntry entry = zipFile.getEntry(entryPath);
        if (entry == null) {
            return null;
        }
        if (entry.isDirectory()) {
            unpackingFile.mkdirs();

            unpacked = unpackingFile.getAbsolutePath();

        } else {
            InputStream is = null;
            try {
                is = zipFile.getInputStream(entry);
                // If writing throws, the exception is dropped and unpacked stays null. The stream
                // is closed in either case.
                unpacked = FileUtils.writeStreamToFile(is, unpackingFile, overwrite);

            } catch (Exception e) {
                // ignore
            } finally {
                CloseableObjectUtils.close(is);
            }
        }

        return unpacked;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as /data/outside is not taken as inside
        // /data/out. The directory itself also counts as inside.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }
}
