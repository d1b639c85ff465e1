/*
 * Each start does one of three things: it installs a file already in the download dir, sends the
 * user to ApkDownloadUtils' activity when the system download provider is off, or enqueues a
 * DownloadManager download and records its id in downloads. The receiver registered in onCreate
 * looks each completed id up there, installs the matching file and stops the service once nothing
 * is pending. onDestroy unregisters the receiver. A start that leaves nothing pending stops the
 * service straight away.
 */
package com.cyrevo.adsdk.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.cyrevo.adsdk.constants.AdsConstants;
import com.cyrevo.adsdk.utils.ApkDownloadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads an offline apk ad's apk with the system DownloadManager and opens the package
 * installer on it. Started by Ad with the extras "pkg" and "title".
 */
public class ApkInstallService extends Service {
    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";
    /**
     * Maps each download id to its target file. Ids that are not in the map, such as other apps'
     * downloads, are ignored by the receiver. The map is touched only on the main thread, where
     * both onStartCommand and the receiver run.
     */
    private final Map<Long, File> downloads = new HashMap<>();

    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The entry is removed, so a repeated broadcast for the same id installs nothing.
            File apk = downloads.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            if (apk != null) {
                installApk(apk);
                // The service stops only when this was the last pending download.
                stopWhenIdle();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download provider is another app, so its broadcast must be let in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadCompleteReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadCompleteReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String pkg = intent == null ? null : intent.getStringExtra("pkg");
        if (pkg == null) {
            return START_NOT_STICKY;
        }
        // The file name is joined to the dir with no separator of its own; for example, pkg
        // com.example.game gives <dir>com.example.game.apk.
        File apk = new File(ApkDownloadUtils.getApkDownloadDir(this) + pkg + ".apk");
        // A file already downloaded is reused rather than fetched again.
        if (apk.exists()) {
            installApk(apk);
        } else if (!isDownloadManagerEnabled()) {
            // With the provider disabled, no download is tried and the user is sent to
            // ApkDownloadUtils' activity instead.
            ApkDownloadUtils.startDownloadActivity(this);
        } else {
            // ApkDownloadUtils' extra parameters are appended directly after the pkg value.
            String url = AdsConstants.getServerUrl() + "/v3/api/download?pkg=" + pkg
                    + ApkDownloadUtils.buildApkDownloadParams(this);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(intent.getStringExtra("title"))
                    .setDestinationUri(Uri.fromFile(apk));
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The id that enqueue returns is the key the completion broadcast carries back.
            downloads.put(downloadManager.enqueue(request), apk);
        }
        // Runs after every start: after an install or the fallback with nothing pending, the
        // service stops at once; with a download queued, it stays.
        stopWhenIdle();
        return START_NOT_STICKY;
    }

    private void stopWhenIdle() {
        if (downloads.isEmpty()) {
            stopSelf();
        }
    }

    private boolean isDownloadManagerEnabled() {
        try {
            int state = getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            // Disabled, disabled by the user and disabled until used all count as off; the default
            // and enabled states count as on.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // No download provider on this device.
            return false;
        }
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because a Service has no activity task to start into; the read grant
        // lets the installer open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(downloadCompleteReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding returns no interface.
        return null;
    }
}
