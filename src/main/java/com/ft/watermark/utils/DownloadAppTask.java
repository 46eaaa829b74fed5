/*
 * Downloads an APK in the background while a horizontal progress dialog shows the kilobytes
 * received. When done, it hands the file to PackageUtil.installApp or shows a failure message
 * dialog. execute needs a URL and a package name. onPreExecute creates the dialog that progress
 * updates and onPostExecute rely on, and an update run finishes the hosting activity after
 * install.
 */
package com.ft.watermark.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog2.MessageDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadAppTask extends AsyncTask<String, Integer, File> {

    public Context context;

    //下载显示进度对话框
    public ProgressDialog pd;

    public boolean mIsUpdate;

    /**
     * When isUpdate is true, context must be an AppCompatActivity, because onPostExecute casts it
     * in order to finish it.
     */
    public DownloadAppTask(Context context, boolean isUpdate) {
        this.context = context;

        mIsUpdate = isUpdate;
    }

    //执行下载之前执行
    @Override
    public void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("\u6b63\u5728\u4e0b\u8f7d");
        pd.setProgressNumberFormat("%1d kb/%2d kb");
        pd.setCancelable(false);
        pd.show();
        super.onPreExecute();
    }

    //下载任务
    @Override
    public File doInBackground(String... params) {

        // Callers must pass at least two parameters: the download URL, then the package name used
        // in the file name.
        String downloadUrl = params[0];
        String packageName = params[1];

        HttpURLConnection urlConnection;

        URL url = null;

        File apkFile = null;

        // Without mounted external storage nothing is downloaded and null is returned, which leads
        // to the failure dialog.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // A malformed URL leaves url null; the protocol check below then throws inside the
                // try, which is caught and yields null.
                url = new URL(downloadUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {

                // 兼容升级https，
                if (url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                    httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                    urlConnection = httpsConnection;
                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }


                urlConnection.setConnectTimeout(10000);  //设置连接超时时间
                // getContentLength returns -1 when the server sends no length, which makes the
                // dialog's max 0 after division.
                int max = urlConnection.getContentLength();

                InputStream in = urlConnection.getInputStream();
                // Saved as video_<packageName>.apk in the external storage root, overwriting any
                // earlier file with that name.
                apkFile = new File(Environment.getExternalStorageDirectory(),
                        "video_" + packageName + ".apk");  //创建一个文件

                FileOutputStream fos = new FileOutputStream(apkFile);  //实例化文件输出流
                BufferedInputStream bis = new BufferedInputStream(in);

                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // Each update carries the cumulative bytes and the total length, both
                    // converted to kilobytes in onProgressUpdate.
                    this.publishProgress(total, max);

                }
                fos.close();
                bis.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                // a broken download must not be installed
                apkFile = null;
            }
        }
        return apkFile;
    }

    //下载完成之后执行
    @Override
    public void onPostExecute(File result) {

        if (result != null) {
            PackageUtil.installApp(context, result.getPath());

            pd.dismiss();

            if (mIsUpdate) {
                ((AppCompatActivity)context).finish();
            }

        } else {
            pd.dismiss();
            final MessageDialog dialog = new MessageDialog(context);
            dialog.show();
            dialog.setMessage("\u5e94\u7528\u4e0b\u8f7d\u5931\u8d25");
        }


    }

    //更新进度条
    @Override
    public void onProgressUpdate(Integer... progress) {
        // Integer division truncates: 2,560 bytes shows as 2 kb, and any value under 1,024 bytes
        // shows as 0.
        pd.setProgress(progress[0] / 1024);
        pd.setMax(progress[1] / 1024);
        super.onProgressUpdate(progress);
    }
}
