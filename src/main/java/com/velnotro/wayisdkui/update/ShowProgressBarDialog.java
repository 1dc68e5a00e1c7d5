/*
 * Dialog that shows a download percentage as text and as a 0–100 progress bar half the screen
 * wide. It cannot be closed by touching outside it. Back dismisses it and notifies the listener
 * only when one is set.
 */
package com.velnotro.wayisdkui.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnotro.wayisdkui.model.MethodDef;

public class ShowProgressBarDialog extends Dialog {
	private TextView tv;
	private ProgressBar pbDownload;
	private Context context;
	private OnBackPressedCallBackListener onBackPressedCallBackListener;

	public ShowProgressBarDialog(Context context) {
		super(context);
		this.context = context;
		// Background resource is looked up by name and applied before the dialog is shown.
		getWindow().setBackgroundDrawable(MethodDef.getDrawable(context, "dialogbackgroud"));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MethodDef.getLayout(context, "show_progressbar_dialog"));

		tv = (TextView) findViewById(MethodDef.getId(context, "tv"));
		pbDownload = (ProgressBar) findViewById(MethodDef.getId(context, "pbDownload"));
		// Max of 100 matches the percent values passed to SetDownloadMessage.
		pbDownload.setMax(100);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Example: a 1080-pixel-wide display gives a 540-pixel bar.
		int width = display.getWidth();
		pbDownload.getLayoutParams().width = width / 2;

		this.setCanceledOnTouchOutside(false);// 設置點外面不能取消
	}

	/**
	 * Call only after the dialog has been created; tv and pbDownload stay null until onCreate.
	 * Example: 25 shows the download_data text followed by " 25%".
	 */
	public void SetDownloadMessage(int percent) {
		tv.setText(MethodDef.getString(context, "download_data") + " " + percent + "%");
		pbDownload.setProgress(percent);
		pbDownload.setVisibility(ProgressBar.VISIBLE);
	}

	public void setOnBackPressedCallBackListener(OnBackPressedCallBackListener onBackPressedCallBackListener) {
		this.onBackPressedCallBackListener = onBackPressedCallBackListener;
	}

	/**
	 * With no listener, Back does nothing, and outside touches are also disabled, so the dialog
	 * stays until dismissed in code.
	 */
	public void onBackPressed() {
		if (onBackPressedCallBackListener != null) {
			this.dismiss();
			onBackPressedCallBackListener.onBackPressed();
		}
	}

	public interface OnBackPressedCallBackListener {
		void onBackPressed();
	}
}
