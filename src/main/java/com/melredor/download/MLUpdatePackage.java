/*
 * Either starts an APK download from the given URL through the system DownloadManager, or installs
 * an APK that an earlier download already saved. It installs when the file name stored in the
 * "downloadcomplete" preferences exists in the public Download folder and is the last segment of
 * the URL. Before enqueueing, the file name is saved in preferences, and afterwards the download
 * id is saved too, so a later call can find and install the finished file. After enqueueing, a
 * DownloadObserver registered on the downloads content URI reports progress back through
 * updateProgress.
 */
package com.melredor.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class MLUpdatePackage {
	/**
	 * Registration passes notifyForDescendants true, so changes to individual download rows under
	 * this URI also notify the observer.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	private SharedPreferences prefs;
	Context context;
	Handler handler;
	public MLUpdatePackage(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
    /**
     * Id from the most recent enqueue; the same value is persisted under "refernece" because the
     * install branch reads the preference, not this field.
     */
    long downloadId;
    public void GoUpdatePackage(String apkUrl){
    	this.prefs = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);

       	 String apkname =  prefs.getString("apkname","");
    	File apkFile = new File(Environment.getExternalStorageDirectory().getPath()+"/Download", apkname);
     	Log.e("down", " :"+apkFile.exists()+"    apkFile:"+apkname);
    	// A fresh download starts unless the stored file exists and the URL ends with "/" plus its
    	// name, e.g. stored "game_2.apk" with a URL ending "/apk/game_2.apk" skips straight to
    	// installing.
    	if(apkname==null||apkname==""||!apkFile.exists()||!apkUrl.endsWith("/"+apkname)){
	    	DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	        Uri uri = Uri.parse(apkUrl);
	        DownloadManager.Request request = new DownloadManager.Request(uri);
	        // The name is everything after the final slash, so a URL ending in "/" yields an empty
	        // file name.
	        apkname = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
	        prefs.edit().putString("apkname", apkname).commit();
	        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkname); 
	        request.setDescription("新版本下载");
	        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	        request.setMimeType("application/vnd.android.package-archive");
	        request.allowScanningByMediaScanner();
	        request.setVisibleInDownloadsUi(true);
	        downloadId = downloadManager.enqueue(request);
	        // Persisted so the install branch of a later call, possibly on a new instance, can
	        // resolve the downloaded file by id.
	        prefs.edit().putLong("refernece", downloadId).commit();
	    	DownloadObserver downloadObserver = new DownloadObserver(this,handler);
	        context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
    	}else{
        	DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            Intent install = new Intent(Intent.ACTION_VIEW);  
            // Reads the stored id with 0 as the default when no download was ever recorded.
            install.setDataAndType(downloadManager.getUriForDownloadedFile(prefs.getLong("refernece",0)) ,"application/vnd.android.package-archive");  
            // Needed because context need not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            context.startActivity(install);  
    	}
    }

    /**
     * Shows the download progress in MB, creating the dialog on first use.
     */
    void updateProgress(int downloaded, int total) {
    	// Built only on the first call; later calls just update max and progress on the same
    	// dialog.
    	if (progressDialog == null) {
    		progressDialog = new ProgressDialog(context);
    		progressDialog.setTitle("正在更新");
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		progressDialog.setCancelable(false);
    		progressDialog.setCanceledOnTouchOutside(false);
    		// Shows whole megabytes, e.g. 5242880 of 20971520 bytes displays "5M/20M".
    		progressDialog.setProgressNumberFormat("%dM/%dM");
    		progressDialog.show();
    	}
    	// Integer division truncates, so a total under 1 MB gives a maximum of 0.
    	progressDialog.setMax(total / 1024 / 1024);
    	progressDialog.setProgress(downloaded / 1024 / 1024);
    	if (downloaded == total) {
    		progressDialog.dismiss();
    	}
    }
	/**
	 * Kept across calls so every progress update goes to one dialog.
	 */
	ProgressDialog progressDialog;
}
