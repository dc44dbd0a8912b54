/*
 * Covers AboutActivity: the version label and the agreement links, the upgrade check against the
 * stub server's "about" data, leaving before the check is answered, and the static compareVersion
 * helper. The server field is initialised per test, because JUnit builds a new instance of the
 * class for each test method.
 */
package com.example.tjhd.my_activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.stub.StubServer;
import com.example.tjhd.R;
import com.example.tjhd.dialog.Upgrade_dialog;
import com.example.tjhd.panorama.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final StubServer server = TestSupport.server();
    private ActivityController<AboutActivity> controller;

    private AboutActivity start() {
        TestSupport.signIn(server, "13800000001");
        controller = Robolectric.buildActivity(AboutActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // The controller may be null, because the leaving test destroys the screen itself and
        // clears the field.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void showsVersionAndOpensAgreements() {
        AboutActivity act = start();
        assertEquals("版本号  5.58.0", ((TextView) act.findViewById(R.id.act_about_code)).getText().toString());
        act.findViewById(R.id.act_bangzhu_text2).performClick();
        assertEquals("https://portal.example/#/privacypolicy", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        act.findViewById(R.id.act_bangzhu_text1).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://portal.example/#/agreement", intent.getStringExtra("url"));
    }

    @Test
    public void newerServerVersionOffersUpgradeOtherwiseNone() {
        AboutActivity act = start();
        act.findViewById(R.id.chek_newest_version).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof Upgrade_dialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server reports version 5590, which is newer than the installed 5.58.0, so the
        // upgrade dialog appears.
        assertTrue(((TextView) dialog.findViewById(R.id.upgrade_dialog_version)).getText().toString().contains("5590"));
        dialog.findViewById(R.id.upgrade_dialog_update).performClick();
        assertEquals("文件下载中...", ShadowToast.getTextOfLatestToast());
        // Tapping update queues exactly one DownloadManager request and dismisses the dialog.
        assertEquals(1, shadowOf((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertFalse(dialog.isShowing());

        // A server version of 5580 equals the installed 5.58.0, so the second check shows the
        // 当前没有新版本 toast instead of a dialog.
        server.data("about").getAsJsonObject("android").addProperty("version", "5580");
        act.findViewById(R.id.chek_newest_version).performClick();
        TestSupport.idleUntil(() -> "当前没有新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is still the upgrade dialog dismissed earlier, so no new one was
        // shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingBeforeTheAnswerShowsNoUpgrade() {
        AboutActivity act = start();
        act.findViewById(R.id.chek_newest_version).performClick();
        act.finish();
        // The screen is destroyed before the check is answered. Setting controller to null keeps
        // tearDown from destroying it a second time.
        controller.pause().stop().destroy();
        controller = null;
        TestSupport.idleUntilAnswered();
        // Once the answer arrives, nothing is shown for the destroyed screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void compareVersionBySegments() {
        // Segments are compared as numbers rather than text: 10 > 9, so "1.10" is newer than
        // "1.9".
        assertEquals(1, AboutActivity.compareVersion("1.10", "1.9"));
        assertEquals(-1, AboutActivity.compareVersion("1.9", "1.10"));
        // A missing segment counts as zero, so "1.2" equals "1.2.0" but is older than "1.2.1".
        assertEquals(0, AboutActivity.compareVersion("1.2.0", "1.2"));
        assertEquals(1, AboutActivity.compareVersion("1.2.1", "1.2"));
        assertEquals(-1, AboutActivity.compareVersion("1.2", "1.2.1"));
    }
}
