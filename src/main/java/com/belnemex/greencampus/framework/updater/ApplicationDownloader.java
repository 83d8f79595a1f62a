/*
 * downloadApp shows a "downloading" toast, then fetches the package's APK on a new background
 * thread into a cache-directory file named after the package. The outcome is posted back to the
 * main thread, which either shows a failure toast or opens the file with an ACTION_VIEW intent of
 * the APK MIME type. download streams the HTTP body to the file and reports success only for a 200
 * response that was copied to the end of the stream.
 */
package com.belnemex.greencampus.framework.updater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.http.data.ApplicationDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkUrlFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包，下载完成后交给系统安装程序
 */
public class ApplicationDownloader {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static void downloadApp(Context context, final ApplicationDetail detail) {
        // The application context outlives the calling screen, which may be gone when the download
        // ends.
        final Context appContext = context.getApplicationContext();
        // Toasts and startActivity must run on the main thread, so results are posted through this
        // handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        Toast.makeText(appContext, R.string.app_downloading, Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = appContext.getExternalCacheDir() != null ? appContext.getExternalCacheDir() : appContext.getCacheDir();
                // The name depends only on the package name, so a repeat download overwrites the
                // earlier file.
                final File apk = new File(dir, detail.pkgName + ".apk");
                final boolean ok = download(FrameworkUrlFactory.getDownloadingAppUrl(detail.pkgName), apk);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            Toast.makeText(appContext, R.string.notification_download_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 安装程序须能读取该文件
                        apk.setReadable(true, false);
                        // With ownerOnly false, setReadable grants read access to every user, not
                        // just the app.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    private static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 s, and each read may wait up to 30 s; a timeout throws
            // IOException, which returns false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A non-200 response returns false before the target file is opened, so no file is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            // A failed copy deletes the partial file so it is never handed to the installer.
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
