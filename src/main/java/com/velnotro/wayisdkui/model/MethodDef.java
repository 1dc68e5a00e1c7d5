/*
 * Static helpers shared by the SDK screens. Every resource helper goes through getResId, which
 * looks the name up in the app's own package. Scaling pairs getDisplayScale with setDisplayScale:
 * sizes written for a 480-pixel-wide design are multiplied by the screen's width ratio. The rest
 * are independent helpers for alerts, the network check, blank tests, hiding the keyboard,
 * full-width conversion and the terms link text.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 共用方法: 以名稱取得資源、依螢幕寬度縮放元件、對話框、網路檢查與字串處理。
 * 資源一律以名稱查詢，找不到時回傳0。
 */
public class MethodDef {
	/**
	 * 畫面設計時的寬度(像素)，各畫面傳入的尺寸都以此寬度為準。
	 */
	private static final float DESIGN_WIDTH = 480f;

	/**
	 * 螢幕寬度與設計寬度的比例
	 */
	public static class DisplayScale {
		/**
		 * Screen width in pixels divided by 480; for example, a 1080-pixel-wide screen gives 2.25.
		 */
		public float scaleWidth;
	}

	// ---------- 資源 ----------

	public static int getLayout(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getDrawableResId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getStringResId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getColor(Context context, String name) {
		return getResId(context, name, "color");
	}

	public static int getStyle(Context context, String name) {
		return getResId(context, name, "style");
	}

	private static int getResId(Context context, String name, String type) {
		// getIdentifier searches this app's package and returns 0 when no resource of that type
		// and name exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getStringResId(context, name));
	}

	/**
	 * 取得字串並以args格式化(%1$s, %2$s...)
	 */
	public static String getString(Context context, String name, Object... args) {
		return context.getString(getStringResId(context, name), args);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, String name) {
		// getDrawable(int) without a theme is deprecated, hence the suppression.
		return context.getResources().getDrawable(getDrawableResId(context, name));
	}

	// ---------- 解析度 ----------

	/**
	 * 取得螢幕寬度對設計寬度(480)的比例
	 */
	public static DisplayScale getDisplayScale(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// widthPixels is the current width, so the ratio follows the current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		DisplayScale displayScale = new DisplayScale();
		displayScale.scaleWidth = dm.widthPixels / DESIGN_WIDTH;
		return displayScale;
	}

	/**
	 * 依比例設定元件寬高(設計尺寸)，元件沒有LayoutParams時不處理
	 */
	public static void setDisplayScale(float width, float height, View view, DisplayScale scale) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			// Height is also scaled by the width ratio so the design's proportions hold; for
			// example, 200 x 50 at 2.25 becomes 450 x 112, because the cast drops the .5.
			params.width = (int) (width * scale.scaleWidth);
			params.height = (int) (height * scale.scaleWidth);
			// setLayoutParams makes the view lay out again with the new size.
			view.setLayoutParams(params);
		}
	}

	/**
	 * 依比例設定元件寬度(設計尺寸)，元件沒有LayoutParams時不處理
	 */
	public static void setDisplayScale(float width, View view, DisplayScale scale) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = (int) (width * scale.scaleWidth);
			view.setLayoutParams(params);
		}
	}

	// ---------- 對話框 ----------

	/**
	 * 單一按鈕的提示對話框，listener可為null(按下只關閉)
	 */
	public static void displayAlert(Activity activity, String title, String message, String button,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button, listener)
				.show();
	}

	/**
	 * 兩個按鈕的提示對話框，button1為確認鍵、button2為取消鍵，listener可為null
	 */
	public static void displayAlert(Activity activity, String title, String message, String button1,
			DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button1, listener1)
				.setNegativeButton(button2, listener2)
				.show();
	}

	// ---------- 網路 ----------

	/**
	 * 有連線中的網路時回傳true，否則以Toast提示使用者並回傳false
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like no connection, so the user still gets the
		// toast.
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		// The toast text is the string resource named network_error, looked up by name like every
		// resource here.
		Toast.makeText(context, getString(context, "network_error"), Toast.LENGTH_SHORT).show();
		return false;
	}

	// ---------- 字串 ----------

	/**
	 * null、空字串或只有空白都算空
	 */
	public static boolean isEmptyString(String s) {
		// trim() strips characters up to U+0020, so "  " counts as empty here but not in
		// isNullOrEmpty.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * null或空字串
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 隱藏editText的軟鍵盤
	 */
	public static void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 全形轉半形: 全形空白(U+3000)轉為空白，U+FF01~U+FF5E減去0xFEE0
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// The block U+FF01–U+FF5E lines up with ASCII 0x21–0x7E, so subtracting 0xFEE0
				// maps U+FF21 to U+0041 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		// toCharArray works on a copy, so input itself is unchanged.
		return new String(c);
	}

	/**
	 * 將全形的括號、引號及標點換成半形，其他字元不變(不去除空白)
	 */
	public static String stringFilter(String str) {
		// Each replace returns a new string, so the chain applies one mapping after another;
		// characters not listed, such as U+3000, stay as they are.
		return str.replace('【', '[').replace('】', ']')
				.replace('〔', '[').replace('〕', ']')
				.replace('「', '"').replace('」', '"')
				.replace('『', '"').replace('』', '"')
				.replace('“', '"').replace('”', '"')
				.replace('‘', '\'').replace('’', '\'')
				.replace('！', '!').replace('：', ':');
	}

	/**
	 * 「同意會員條款」文字，兩個連結: 1 個人資料保護，2 會員服務條款
	 */
	public static SpannableStringBuilder getHyperlinksStyle(Activity activity) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(getString(activity, "agree_read"));

		// start is taken before appending, so the span covers exactly the appended link text.
		int start = style.length();
		style.append(getString(activity, "personal_info_protection"));
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended right after the link, such as agree_and,
		// out of it.
		style.setSpan(new NoLineClickSpan(activity, 1), start, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		style.append(getString(activity, "agree_and"));

		start = style.length();
		style.append(getString(activity, "membership_consent"));
		style.setSpan(new NoLineClickSpan(activity, 2), start, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}
}
