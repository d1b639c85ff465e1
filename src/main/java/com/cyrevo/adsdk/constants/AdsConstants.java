/*
 * Holds the apk folder name and the server base url that download requests are built on.
 */
package com.cyrevo.adsdk.constants;

import java.io.File;

public class AdsConstants {
    /** The apk sub-folder of the download dir. */
    public static final String FILE_PATH_ACTUAL_APK_DOWNLOAD = "apk" + File.separator;

    /**
     * The ad server's address: the system property adsdk.server when it is set.
     */
    public static String getServerUrl() {
        // Without the property, the fixed https default is used; ApkInstallService appends paths
        // such as /v3/api/download to it.
        return System.getProperty("adsdk.server", "https://api.adplatform.example");
    }
}
