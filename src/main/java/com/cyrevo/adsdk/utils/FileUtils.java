/*
 * Returns the external storage root path only when the storage state is exactly mounted; a
 * read-only mount also yields an empty string.
 */
package com.cyrevo.adsdk.utils;

import android.os.Environment;

import java.io.File;

/**
 * Description:文件工具的类,主要是提供判断SD卡状态的静态方法，获取SD卡的目录路径
 */
public class FileUtils {

    /**
     * Description 获取SD卡根目录路径，SD卡不可用时返回空字符串
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取SD卡根目录
        }
        if (sdDir == null) return "";
        return sdDir.toString();
    }
}
