/*
 * Creates and deletes files by path for downloads. CreateFile builds any missing parent folders
 * first so that createNewFile can succeed. It then judges the result by checking the file
 * afterwards, so an existing read-only file also gives false.
 */
package com.velnotro.wayisdkui.update;

import java.io.File;
import java.io.IOException;

/**
 * 下載用的檔案處理
 */
public class UseFile {

	/**
	 * 建立檔案(含上層資料夾)，檔案存在且可寫入時回傳true
	 */
	public static boolean CreateFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return file.exists() && file.canWrite();
	}

	/**
	 * 刪除檔案，不存在時不處理
	 */
	public static void DeleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
