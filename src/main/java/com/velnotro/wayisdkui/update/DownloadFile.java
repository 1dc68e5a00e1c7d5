/*
 * Downloads a URL into a file on a background thread and reports size, progress, success and
 * failure to an optional listener through a Handler. The worker thread writes fileSize and
 * downLoadFileSize and posts empty messages. The Handler reads those fields when it handles each
 * message, so the progress reported is the count at handling time. Pause and Start flip
 * isDownload, which the read loop polls, and Cancel sets isCancel and deletes the file.
 * setOnCallbackListener must be called before Download for early failures to be reported.
 */
package com.velnotro.wayisdkui.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velnotro.wayisdkui.model.MethodDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/*
 *	使用thread以及handler達到下載檔案的需求 
 *	<br/><br/>
 *	new DownloadFile().Download(context, download_url, savePath, isReDownload);	
 *	<br/><br/>
 *	若設Cancel會刪掉不完整的檔案<br/><br/>
 *	若設Pause會停在那時間點<br/><br/>
 *	若設Start會在Pause的時間點繼續下載<br/><br/>
 */
@SuppressLint("HandlerLeak")
public class DownloadFile {
	/**
	 * Volatile because the caller's thread writes these flags while the loader thread's loop reads
	 * them.
	 */
	private volatile boolean isCancel = false, isDownload = true;
	private int fileSize, downLoadFileSize;
	private InputStream is;
	private FileOutputStream fos;
	private byte[] buf;
	private String savePath, download_url;
	private OnCallbackListener onCallbackListener;

	/**
	 * Message codes posted by the loader thread and mapped to listener calls by the handler.
	 */
	final private int TAG_FileSize = 0;
	final private int TAG_DownloadFileSize = 1;
	final private int TAG_Success = 2;
	final private int TAG_SDError = 3;
	final private int TAG_Error = 4;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so that
	 * thread must have one, such as the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case TAG_FileSize:
					if (onCallbackListener != null)
						onCallbackListener.onSetFileSize(fileSize);
					break;
				case TAG_DownloadFileSize:
					if (onCallbackListener != null) {
						onCallbackListener.onSetDownloadFileSize(downLoadFileSize);
					}
					break;
				case TAG_Success:
					if (onCallbackListener != null)
						onCallbackListener.onSuccess();
					break;
				case TAG_SDError:
					if (onCallbackListener != null)
						onCallbackListener.onFailure("請確認是否可使用SD卡");
					break;
				case TAG_Error:
					if (onCallbackListener != null)
						onCallbackListener.onFailure("下載失敗,此檔案錯誤!");
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * An existing file with isReDownload false is reported as a failure carrying the
	 * already-downloaded message; DownloadService installs on that message.
	 */
	public void Download(Context context, String download_url, String savePath, boolean isReDownload) {
		this.download_url = download_url;
		this.savePath = savePath;
		// savePath is the full file path, not a folder.
		File dirFile = new File(savePath);
		if (dirFile.exists() && !isReDownload) {
			if (onCallbackListener != null)
				onCallbackListener.onFailure("已下載");
		} else if (MethodDef.checkNetwork(context)) {
			// The network is checked once, before the thread starts.
			new LoadThread().start();
		} else {
			if (onCallbackListener != null) {
				onCallbackListener.onFailure("您目前的網路品質不佳，請稍後再試");
			}
		}
	}

	/**
	 * The file is deleted right away; the loop also deletes it again after it ends on cancel.
	 */
	public void Cancel() {
		isCancel = true;
		UseFile.DeleteFile(savePath);
	}

	/**
	 * While paused the loop keeps checking the flags without reading, until Start or Cancel.
	 */
	public void Pause() {
		isDownload = false;
	}

	public void Start() {
		isDownload = true;
	}

	public boolean IsDownload() {
		return isDownload;
	}

	private class LoadThread extends Thread {

		public void run() {
			try {
				URL myURL = new URL(download_url);
				URLConnection conn = myURL.openConnection();

				is = conn.getInputStream();
				// getContentLength returns -1 when the length is unknown, which leads to the error
				// path.
				fileSize = conn.getContentLength();
				if (fileSize <= 0)
					throw new RuntimeException("無法獲知文件大小 ");
				if (is == null)
					throw new RuntimeException("stream is null");

				// A false result from CreateFile is reported as the storage error.
				if (UseFile.CreateFile(savePath)) {
					buf = new byte[1024];
					fos = new FileOutputStream(savePath);
					downLoadFileSize = 0;
					// Size is posted before the first read so the listener can turn counts into
					// percentages.
					handler.sendEmptyMessage(TAG_FileSize);

					// The loop ends on end of stream (-1) or when cancelled.
					do {
						if (isDownload) {
							int numread = is.read(buf);
							if (numread == -1)
								break;
							fos.write(buf, 0, numread);
							downLoadFileSize += numread;
							handler.sendEmptyMessage(TAG_DownloadFileSize);
						}
					} while (!isCancel);
					fos.close();

					// Success is posted only if not cancelled and not paused at this moment; a
					// cancel deletes the partial file.
					if (!isCancel && isDownload)
						handler.sendEmptyMessage(TAG_Success);
					else if (isCancel)
						UseFile.DeleteFile(savePath);

					try {
						is.close();
					} catch (Exception ex) {
					}
					// This last progress message is queued after success, so a listener that stops
					// on success may never see it.
					handler.sendEmptyMessage(TAG_DownloadFileSize);
				} else
					handler.sendEmptyMessage(TAG_SDError);
			} catch (Exception e) {
				// Any exception, such as a bad URL, unknown size or I/O error, posts the generic
				// error and closes whichever streams were opened.
				handler.sendEmptyMessage(TAG_Error);
				e.printStackTrace();
				try {
					if (fos != null)
						fos.close();
				} catch (Exception ex) {
				}
				try {
					if (is != null)
						is.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	public void setOnCallbackListener(OnCallbackListener onCallbackListener) {
		this.onCallbackListener = onCallbackListener;
	}

	public interface OnCallbackListener {
		void onSuccess();

		void onSetFileSize(int filesize);

		void onSetDownloadFileSize(int downloadFileSize);

		void onFailure(String msg);
	}

}
