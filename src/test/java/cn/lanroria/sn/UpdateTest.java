/*
 * Robolectric tests of the app updater against a local HTTP server from stubs.UpdateServer on port
 * 8765. The server serves a temporary APK of 200,000 seeded random bytes. The tests cover a newer
 * version that is downloaded, matched byte for byte, saved and installed once the unknown-sources
 * permission is granted; a file changed after the server started, which ends in the retry state;
 * and an equal version that shows no dialog. A manual check then reports up to date, or failure
 * once the server is stopped. Background work is awaited with until.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

public class UpdateTest extends UiTest {
    HttpServer server;
    File apk;
    byte[] bytes = new byte[200_000];

    @Before
    public void makeApk() throws Exception {
        // Seed 1 gives the same bytes on every run, so the saved file can be compared byte for
        // byte.
        new Random(1).nextBytes(bytes);
        apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), bytes);
    }

    @After
    public void stopServer() {
        // Frees the port for the next test. server is null when a test already stopped it.
        if (server != null) server.stop(0);
    }

    private View updateDialogAfterStart() throws Exception {
        server = UpdateServer.start(8765, apk, 2, "1.1.0");
        start();
        // The check runs off the main thread, so the test polls for the dialog.
        until(() -> ShadowDialog.getLatestDialog() != null);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "考神附体  v1.1.0"));
        return root;
    }

    @Test
    public void newerVersionDownloadsVerifiesSavesAndAsksToInstall() throws Exception {
        View root = updateDialogAfterStart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(root, "立即更新").performClick();
        // Installing first requires the unknown-sources settings screen, because the package
        // manager does not yet allow installs.
        until(() -> !dialog.isShowing());
        Intent permission = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.getAction());
        Uri saved = activity.appUpdater.pendingUri;
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // After the permission is granted, pausing and resuming must send a view intent for the
        // saved uri and clear awaitingPermission.
        controller.pause().resume();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(saved, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(activity.appUpdater.awaitingPermission);
    }

    @Test
    public void bytesNotMatchingManifestShowRetry() throws Exception {
        View root = updateDialogAfterStart();
        // Flips one bit after the server started. The download must then fail its check, show the
        // retry button, keep the dialog and start no activity.
        bytes[5] ^= 1;
        Files.write(apk.toPath(), bytes);
        find(root, "立即更新").performClick();
        until(() -> find(root, "重试下载") != null);
        assertNotNull(find(root, "下载或校验失败"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void equalVersionStaysSilentAndManualCheckTellsLatestOrFailure() throws Exception {
        server = UpdateServer.start(8765, apk, 1, "1.0");
        start();
        // Waits for the startup check to finish before asserting that no dialog appeared.
        until(() -> !activity.appUpdater.checking.get());
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
        click("检查更新");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已经是最新版本"));
        // With the server stopped and the last toast cleared, the second manual check must fail
        // and show only its own message.
        server.stop(0);
        server = null;
        ShadowToast.reset();
        click("检查更新");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("检查更新失败"));
    }
}
