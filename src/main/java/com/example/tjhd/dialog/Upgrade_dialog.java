/*
 * Builds the dialog from the version and description texts, then wires its two buttons. Update
 * queues the URL with the system DownloadManager, saving the APK in the app's external Downloads
 * directory. force is checked against "1" twice: once to hide close and once to keep the dialog up
 * after update. The listener learns which button was pressed but not how the download ends.
 */
package com.example.tjhd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.tjhd.R;

/**
 * Offers a newer version. 更新 starts the download of url and answers 0; 关闭 answers 1. A forced
 * version ("1") has no 关闭 and stays open while it downloads.
 */
public class Upgrade_dialog extends Dialog {
    private Activity act;
    private String force, url, content, version;
    /**
     * There is a single listener; setting a new one replaces the old.
     */
    private OndismissClickListener listener;

    public Upgrade_dialog(Activity act, String force, String url, String content, String version) {
        super(act);
        this.act = act;
        this.force = force;
        this.url = url;
        this.content = content;
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog);
        ((TextView) findViewById(R.id.upgrade_dialog_version)).setText("发现新版本 " + version);
        ((TextView) findViewById(R.id.upgrade_dialog_content)).setText(content);
        Button close = findViewById(R.id.upgrade_dialog_close);
        // Only the exact string "1" forces the update. Any other value shows close, and a null
        // force throws NullPointerException here.
        close.setVisibility(force.equals("1") ? View.GONE : View.VISIBLE);
        close.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.ondismissClick(1);
        });
        findViewById(R.id.upgrade_dialog_update).setOnClickListener(v -> {
            // DownloadManager.Request throws IllegalArgumentException for a URL that is not http
            // or https.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle("新版本 " + version);
            // The file name embeds the version, so each version downloads to its own file. The
            // app-specific directory needs no storage permission.
            request.setDestinationInExternalFilesDir(act, Environment.DIRECTORY_DOWNLOADS, "tjhd_" + version + ".apk");
            ((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            // A forced update leaves the dialog showing while the queued download runs.
            if (!force.equals("1")) dismiss();
            // The listener hears 0 in both modes, right after the download is queued, not when it
            // finishes.
            if (listener != null) listener.ondismissClick(0);
        });
    }

    public void setOndismissClickListener(OndismissClickListener listener) {
        this.listener = listener;
    }

    public interface OndismissClickListener {
        void ondismissClick(int isClick);
    }
}
