/*
 * Downloads a file into the app's external Downloads directory on a background thread. Back on the
 * main thread, it then opens the system package installer for that file.
 */
package cn.selrorio.xabapp.util.UpdateApkUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import antelope.app.util.HttpConnection;

/**
 * 下载新版本的安装包，下载完成后交给系统安装。
 */
public class DownloadAppUtils {

    public static void downloadForAutoInstall(final Context context, final String url, final String fileName, final String title) {
        // The toast shows at once, before the download starts, and nothing reports progress after
        // it.
        Toast.makeText(context, title + "正在下载", Toast.LENGTH_SHORT).show();
        // Bound to the main looper, so the installer intent is started from the UI thread once the
        // worker thread finishes.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A file already there with the same name is overwritten by the copy.
                    final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                    FileUtils.copyInputStreamToFile(HttpConnection.get(url), file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //下载完成，打开安装界面
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // NEW_TASK is needed because the given context need not be an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                } catch (IOException e) {
                    // On an I/O failure, the stack trace is printed and the installer is never
                    // started.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
