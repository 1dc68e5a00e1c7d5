/*
 * Started service that downloads the file named by the "url" extra into an Apps folder on external
 * storage and opens the package installer when done. Progress is shown in the shared update
 * screen's dialog only when that screen shows the same URL. Both success and failure stop the
 * service, and a failure carrying the already-downloaded message still installs the file.
 */
package com.velnotro.wayisdkui.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.WayiSDKManager;

import java.io.File;

public class DownloadService extends Service {
	private String url, savePath;
	private DownloadFile downloadFile;
	private int totalSize;
	/**
	 * Cleared when stopping, so progress messages that arrive later leave the dialog alone.
	 */
	private boolean isChange = true;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Legacy start callback; a null intent is ignored, and the extras must hold "url".
	 */
	public void onStart(Intent intent, int startid) {
		if (intent != null) {
			url = intent.getExtras().getString("url");
			File sdFile = Environment.getExternalStorageDirectory();
			// Example: a URL ending in /files/game.apk is saved as <external storage>/<resource
			// name>/Apps/game.apk.
			savePath = sdFile.getPath() + File.separator + MethodDef.getStringResId(this, "wayifrees") + File.separator
					+ "Apps" + File.separator + url.substring(url.lastIndexOf("/") + 1);
			this.downloadApp();
		}
	}

	private void downloadApp() {
		downloadFile = new DownloadFile();
		downloadFile.setOnCallbackListener(new DownloadFile.OnCallbackListener() {

			public void onSuccess() {
				installApp();
				stopService();
			}

			public void onSetFileSize(int filesize) {
				totalSize = filesize;
			}

			public void onSetDownloadFileSize(int downloadFileSize) {
				// Example: 512 of 2048 bytes gives 0.25, shown as 25; totalSize is never 0 here,
				// because DownloadFile fails on sizes of 0 or less before any progress.
				double number = (double) downloadFileSize / totalSize;
				if (isChange && updateScreenShowsThisDownload())
					WayiSDKManager.updateActivity.showProgressBarDialog.SetDownloadMessage((int) (number * 100));
			}

			public void onFailure(String msg) {
				if (updateScreenShowsThisDownload())
					WayiSDKManager.updateActivity.showProgressBarDialog.dismiss();
				if (msg.equals("已下載"))
					installApp();
				stopService();
			}
		});
		// True forces a new download even when the file already exists.
		downloadFile.Download(this, url, savePath, true);
	}

	private boolean updateScreenShowsThisDownload() {
		return WayiSDKManager.updateActivity != null && WayiSDKManager.updateActivity.showProgressBarDialog != null
				&& WayiSDKManager.updateActivity.GetUrl().equals(url);
	}

	private void installApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the saved APK by file URI with the package MIME type; NEW_TASK is required when
		// starting an activity from a Service context.
		intent.setDataAndType(Uri.parse("file://" + savePath), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The update screen is closed once the installer has been launched.
		if (WayiSDKManager.updateActivity != null)
			WayiSDKManager.updateActivity.finish();
	}

	private void stopService() {
		isChange = false;
		stopSelf();// 停止服務
	}

	/**
	 * Cancel, Pause, Start and IsDownload need downloadApp to have run, since downloadFile is
	 * created there.
	 */
	public void Cancel() {
		downloadFile.Cancel();
		stopService();
	}

	public void Pause() {
		downloadFile.Pause();
	}

	public void Start() {
		downloadFile.Start();
	}

	public boolean IsDownload() {
		return downloadFile.IsDownload();
	}
}
