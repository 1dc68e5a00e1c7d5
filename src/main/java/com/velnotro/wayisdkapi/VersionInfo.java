/*
 * Supplies the SDK version string returned by WayiLibManager.getVersion.
 */
package com.velnotro.wayisdkapi;

public class VersionInfo {

    /**
     * 取得SDK版本號碼
     *
     * @return
     */
    public static String getVersion() {
        return "1.0.2";
    }

}
