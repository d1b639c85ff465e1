/*
 * Robolectric tests of ApkInstallService when it is started with a package name and a title. The
 * service either queues a DownloadManager request for the APK and opens the package installer once
 * the completion broadcast arrives, opens the installer at once when the APK file already exists,
 * or opens the settings page of the downloads provider when that provider is disabled. setUp
 * points the SDK at a fixed server address, installs the provider package and works out the
 * expected APK path, which every test uses.
 */
package com.cyrevo.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.cyrevo.adsdk.service.ApkInstallService;
import com.cyrevo.adsdk.utils.ApkDownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallServiceTest {
    /**
     * Package of the system downloads provider: setUp registers it as installed, and the third
     * test disables it.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";
    private final Application app = RuntimeEnvironment.getApplication();
    private File apk;

    @Before
    public void setUp() {
        // The first test expects the download URL to begin with this address.
        System.setProperty("adsdk.server", "http://127.0.0.1:8080");
        PackageInfo info = new PackageInfo();
        info.packageName = DOWNLOADS;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The expected download target is the APK folder plus "<pkg>.apk". HelpersTest shows that
        // the folder already ends with a separator, so plain concatenation gives a valid path.
        apk = new File(ApkDownloadUtils.getApkDownloadDir(app) + "com.example.game.apk");
    }

    @After
    public void tearDown() {
        // Cleared so the address does not carry over to other tests in the same JVM.
        System.clearProperty("adsdk.server");
    }

    private void start() {
        Intent intent = new Intent(app, ApkInstallService.class)
                .putExtra("pkg", "com.example.game").putExtra("title", "Game");
        // Runs onCreate and then onStartCommand (flags 0, start id 1) synchronously on the test
        // thread.
        Robolectric.buildService(ApkInstallService.class, intent).create().startCommand(0, 1);
    }

    private void assertInstallerOpened() {
        // Takes the earliest activity start still recorded. If there is none this is null, and the
        // next line fails with a NullPointerException.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Only the two required bits are checked, so other flags set by the service do not fail
        // the test.
        assertEquals(flags, installer.getFlags() & flags);
    }

    @Test
    public void downloadsTheApkAndOpensTheInstallerWhenItCompletes() {
        start();
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        // The shadow numbers downloads from 0.
        DownloadManager.Request request = downloads.getRequest(0);
        String url = shadowOf(request).getUri().toString();
        // Timestamp and other varying parameters follow lang=en, so only the prefix is compared.
        // For example, "...?pkg=com.example.game" is joined to params beginning
        // "&lang=en&timestamp=".
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/v3/api/download?pkg=com.example.game&lang=en&"));
        assertEquals("Game", shadowOf(request).getTitle());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // The id 0 matches the request that the shadow numbered 0 above.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // installer check.
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallerOpened();
    }

    @Test
    public void anApkAlreadyDownloadedIsInstalledAtOnce() throws Exception {
        apk.getParentFile().mkdirs();
        // Fails the test if the file could not be created or was already there.
        assertTrue(apk.createNewFile());
        start();
        assertInstallerOpened();
        // No request at all shows that the existing file skipped the download.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void aDisabledDownloadManagerOpensItsSettings() {
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        start();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The page is opened for the provider's own package, where it can be enabled again.
        assertEquals("package:" + DOWNLOADS, settings.getDataString());
    }
}
