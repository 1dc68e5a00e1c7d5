/*
 * Appends timestamped lines to WayiSDK/sdk_log.txt on external storage. writeLog creates the
 * folder when needed, opens the file in append mode for each line and closes it in finally.
 * Because the method is static synchronized, calls from several threads write one whole line at a
 * time.
 */
package com.velnotro.wayisdkapi.object;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 將SDK的Log附加到外部儲存空間的檔案
 */
public class FileLogger {

    public static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory(), "WayiSDK" + File.separator + "sdk_log.txt");
    }

    /**
     * 寫入一行帶時間的Log，失敗時不拋出例外
     */
    public static synchronized void writeLog(String message) {
        try {
            File file = getLogFile();
            file.getParentFile().mkdirs();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(time + " " + message + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // 無法寫入時略過
        }
    }
}
