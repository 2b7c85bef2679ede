/*
 * Runs the update check end to end under Robolectric against a local HTTPS file server rooted in a
 * temporary folder. Setup copies the built signed APK into the served xj folder, gives the app
 * that APK's signatures, fixes the storage folder and deletes any earlier download. It then starts
 * the page, whose onCreate starts a silent check. Each test writes a version JSON with serve,
 * triggers or awaits a check, and polls until a toast, a callback answer or an installer intent
 * appears.
 */
package com.main.myutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.os.incremental.IncrementalManager;
import android.provider.OpenableColumns;

import com.main.xpad.BrowserActivity;
import com.main.xpad.AppTest;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

/** The update check against the replacement update server (stubs/server), hosts pointed at 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckUpdateTest.ShadowIncrementalManager.class)
public class CheckUpdateTest {
    /** Lets Robolectric's package parser read an APK's signatures. */
    @Implements(IncrementalManager.class)
    public static class ShadowIncrementalManager {
        @Implementation
        protected static boolean isIncrementalFileFd(FileDescriptor fd) {
            return true;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpsServer server;
    Application app;
    BrowserActivity web;
    File download;
    /**
     * Volatile so that a write made by the callback on another thread is seen by the polling test
     * thread.
     */
    volatile Object answer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File apk = new File(folder.newFolder("xj"), "xpad.apk");
        Files.copy(new File("target/xpad-signed.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = UpdateServer.start(folder.getRoot());
        PackageManager pm = app.getPackageManager();
        // The app gets the same signatures as the served APK, so the download counts as signed
        // with the same key; updateSignedWithAnotherKeyFails breaks this on purpose.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES).signatures;
        // one storage folder for every test: FileProvider keeps the first folder it is shown
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        download = new File(Environment.getExternalStorageDirectory(), "Download/xpos_type01_app.apk");
        // Deleted so that a file left by an earlier test can't satisfy the download assertions.
        download.delete();

        web = AppTest.startPage(AppTest.launch());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    void serve(String name, String ver, String hdkey) throws Exception {
        // For example, serve("xpad_app_ver.txt", "2", "all") writes
        // {"type01_ver":"2","type01_hdkey":"all",...}. Values are pasted in unescaped, so they
        // must not contain quotes.
        Files.write(new File(folder.getRoot(), "xj/" + name).toPath(), ("{\"type01_ver\":\"" + ver
                + "\",\"type01_hdkey\":\"" + hdkey + "\",\"type01_url\":\"https://api.vendor.example/xj/xpad.apk\"}\n").getBytes());
    }

    void check() {
        // Cleared first so that await sees only this check's answer.
        answer = null;
        new CheckUpdate().ThreadCheckUpdate(web, true, new Callback() {
            public void invoke(Object... arg) {
                answer = arg[0];
            }
        });
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 seconds, running queued main-looper work each round
        // so posted toasts and dialogs happen; the final assert fails the test on timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    void awaitInstaller() throws Exception {
        // Expects a view intent for the APK MIME type over a content URI whose reported size
        // equals the downloaded file, so the installer opens the file that was just written.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        try (Cursor apk = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(apk.moveToFirst());
            assertEquals(download.length(), apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void userCheckWithNoNewerVersionSaysLatest() throws Exception {
        // Version 1 is expected not to be newer than the running app, so a user check toasts that
        // the app is the latest and answers ok.
        serve("xpad_app_ver.txt", "1", "all");
        check();
        await(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ok", answer);
    }

    @Test
    public void silentCheckReadsAutoupFileThenDownloadsAndOpensInstaller() throws Exception {
        // There is no check call here: the silent check started in setUp must read the autoup file
        // on its own and reach the installer.
        serve("xpad_app_ver_autoup.txt", "2", "all");
        awaitInstaller();
    }

    @Test
    public void hdkeyMustBeAllOrThisDevice() throws Exception {
        // An hdkey naming another device is treated as no update, with an ok answer and nothing
        // downloaded. dev01, the ANDROID_ID that launch sets, is accepted.
        serve("xpad_app_ver.txt", "2", "other-device");
        check();
        await(() -> answer != null);
        assertEquals("ok", answer);
        assertFalse(download.exists());
        serve("xpad_app_ver.txt", "2", "dev01");
        check();
        awaitInstaller();
    }

    @Test
    public void versionFileThatIsNotJsonAnswersOk() throws Exception {
        // Both an HTML body and an empty file must end in an ok answer rather than an exception or
        // no answer.
        for (String text : new String[]{"<html>\n", ""}) {
            Files.write(new File(folder.getRoot(), "xj/xpad_app_ver.txt").toPath(), text.getBytes());
            check();
            await(() -> answer != null);
            assertEquals("ok", answer);
        }
    }

    @Test
    public void updateSignedWithAnotherKeyFails() throws Exception {
        // A signature unlike the APK's must make the download be rejected: the file stays on disk,
        // a failure toast shows, and no installer starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        serve("xpad_app_ver.txt", "2", "all");
        check();
        await(() -> "更新包下载失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(download.exists());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }
}
